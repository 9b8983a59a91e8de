package br.com.zenmetor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.room.Room
import br.com.zenmetor.common.authentication.AuthenticationDetails
import br.com.zenmetor.common.authentication.AuthenticationManager
import br.com.zenmetor.common.database.AppDatabase
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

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

    fun takeRequest(): RecordedRequest {
        var request: RecordedRequest? = null
        waitUntil { server.takeRequest(0, TimeUnit.SECONDS)?.also { request = it } != null }
        return request!!
    }
}

/**
 * Base of the tests that talk to the backend: it starts before Robolectric creates the application
 * (which reads the address then), and forgets the answers and requests of the test before.
 */
abstract class WithBackend {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = Backend.reset()
    }

    @Before
    fun resetBackend() = Backend.reset()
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
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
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

fun latestDialogMessage(): String? =
    ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/**
 * A second handle on the app's database file, for a test to store or read rows on the main thread.
 */
fun database(): AppDatabase =
    Room.databaseBuilder(app, AppDatabase::class.java, "zenmetor.db").allowMainThreadQueries().build()

fun historyTitles(): List<String> = database().query("SELECT title FROM device_history ORDER BY id", null).use {
    generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList()
}
