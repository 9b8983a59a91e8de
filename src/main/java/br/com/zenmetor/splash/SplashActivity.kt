package br.com.zenmetor.splash

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import br.com.zenmetor.R
import br.com.zenmetor.common.authentication.Authenticated
import br.com.zenmetor.common.authentication.AuthenticationManager
import br.com.zenmetor.devices.DevicesActivity
import br.com.zenmetor.login.LoginActivity

import dagger.android.AndroidInjection

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {

    @Inject
    internal lateinit var authenticationManager: AuthenticationManager

    private var delayJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before targetIntent() reads authenticationManager in this method.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        proceedDelayed(targetIntent())
    }

    /**
     * Target intent for the next screen, we check if user is already logged
     * and choose the right screen to redirect
     */
    private fun targetIntent(): Intent {
        val authentication = authenticationManager.currentAuthentication()
        // Only a remembered Authenticated session skips login; every other state goes to
        // LoginActivity.
        return if (authentication is Authenticated && authentication.remember) {
            DevicesActivity.newIntent(this)
        } else {
            Intent(this, LoginActivity::class.java)
        }
    }

    override fun onDestroy() {
        delayJob?.cancel()
        super.onDestroy()
    }

    /**
     * We launch with coroutines making sure we will stop the job if
     * onDestroy splash activity is called
     */
    private fun proceedDelayed(target: Intent) {
        // GlobalScope is not tied to this activity, so onDestroy must cancel delayJob by hand.
        delayJob = GlobalScope.launch {
            // Cancellation takes effect here, so leaving within the 2000 ms stops the navigation.
            delay(2000L)
            startActivity(target)
            finish()
        }
    }

}
