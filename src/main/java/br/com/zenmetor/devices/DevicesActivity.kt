/*
 * The main screen after login. It shows DeviceListFragment, keeps DeviceService running and offers
 * the alert history, settings and logout. Logout clears the session, stops the service and
 * replaces this screen with the login screen.
 */
package br.com.zenmetor.devices

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import br.com.zenmetor.R
import br.com.zenmetor.common.authentication.AuthenticationManager
import br.com.zenmetor.devices.domain.DeviceService
import br.com.zenmetor.devices.list.DeviceListFragment
import br.com.zenmetor.history.DeviceHistoryActivity
import br.com.zenmetor.login.LoginActivity
import br.com.zenmetor.settings.SettingsActivity
import dagger.android.AndroidInjection
import javax.inject.Inject

/**
 * Hosts the devices list and starts the background sync while it is open.
 */
class DevicesActivity : AppCompatActivity() {

    companion object {
        fun newIntent(context: Context) = Intent(context, DevicesActivity::class.java)
    }

    @Inject
    internal lateinit var authenticationManager: AuthenticationManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so authenticationManager is set before anything
        // restored during it can run.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)

        // This runs only on a fresh start. After recreation the fragment manager restores the
        // existing list, and adding another would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, DeviceListFragment())
                .commit()
        }
        // This runs on every creation, rotation included. DeviceService keeps its running sync
        // loop instead of starting another.
        startService(Intent(this, DeviceService::class.java))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_devices_activity, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.history -> startActivity(DeviceHistoryActivity.newIntent(this))
            R.id.settings -> startActivity(Intent(this, SettingsActivity::class.java))
            R.id.logout -> {
                // With the session cleared, a sync loop that is still running also exits at its
                // next authentication check.
                authenticationManager.clearAuthentication()
                stopService(Intent(this, DeviceService::class.java))
                startActivity(Intent(this, LoginActivity::class.java))
                // Finishing means Back from the login screen does not return to the device list.
                finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
