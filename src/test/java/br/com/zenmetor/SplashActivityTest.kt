/*
 * Checks where the splash leads for each stored session state: none, remembered, saved without
 * remembering, and remembered but expired. login saves key-1 with the password secret, expiring
 * one day (86 400 000 ms) after now unless told otherwise; only the remembered, unexpired case
 * reaches the devices list.
 */
package br.com.zenmetor

import br.com.zenmetor.devices.DevicesActivity
import br.com.zenmetor.login.LoginActivity
import br.com.zenmetor.splash.SplashActivity
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * awaitStartedActivity idles the main looper until the splash starts another activity, failing
     * after 200 rounds.
     */
    private fun screenAfterSplash(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        return splash.awaitStartedActivity().component?.className
    }

    @Test
    fun withoutSessionLeadsToLogin() {
        assertEquals(LoginActivity::class.java.name, screenAfterSplash())
    }

    @Test
    fun rememberedSessionLeadsToDevices() {
        login(remember = true)
        assertEquals(DevicesActivity::class.java.name, screenAfterSplash())
    }

    @Test
    fun sessionNotRememberedLeadsToLogin() {
        login(remember = false)
        assertEquals(LoginActivity::class.java.name, screenAfterSplash())
    }

    @Test
    fun expiredSessionLeadsToLogin() {
        login(remember = true, expiration = Date(System.currentTimeMillis() - 86_400_000))
        assertEquals(LoginActivity::class.java.name, screenAfterSplash())
    }
}
