package br.com.zenmetor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import br.com.zenmetor.common.authentication.AuthenticationDetails
import br.com.zenmetor.common.authentication.AuthenticationManager
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The backend and the Directions service, played by one mock server that the app's address
 * settings point at. Tests set the answer for each path.
 */
object Backend {
    val answers = ConcurrentHashMap<String, String>()
    val server = MockWebServer().apply {
        setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val answer = answers[request.path.substringBefore('?')] ?: return MockResponse().setResponseCode(404)
                return if (answer.startsWith("HTTP ")) MockResponse().setResponseCode(answer.substring(5).toInt())
                else MockResponse().setBody(answer)
            }
        })
        start()
        System.setProperty("zenmetor.baseUrl", url("/api/v1/").toString())
        System.setProperty("zenmetor.directionsUrl", url("/directions/").toString())
    }

    fun reset() {
        answers.clear()
        while (server.takeRequest(0, TimeUnit.SECONDS) != null) Unit
    }

    fun takeRequest(): RecordedRequest = server.takeRequest(10, TimeUnit.SECONDS) ?: throw AssertionError("no request")
}

val app get() = RuntimeEnvironment.getApplication()

fun login(remember: Boolean = true, expiration: Date = Date(System.currentTimeMillis() + 86_400_000)) {
    AuthenticationManager(app).saveCredentials(AuthenticationDetails("key-1", expiration, "secret"), remember)
}

/**
 * Runs the main looper until condition holds; the app's coroutines run on other threads.
 */
fun waitUntil(condition: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(50)
    }
    fail("condition not met")
}

fun Activity.awaitStartedActivity(): Intent {
    var intent: Intent? = null
    waitUntil { shadowOf(this).nextStartedActivity?.also { intent = it } != null }
    return intent!!
}
