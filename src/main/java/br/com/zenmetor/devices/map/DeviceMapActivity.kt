/*
 * Opens the map for the device id carried in the intent extra and passes it on as
 * DeviceMapFragment's argument. A missing extra yields id 0.
 */
package br.com.zenmetor.devices.map

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.zenmetor.R

/**
 * Hosts DeviceMapFragment for one device; Up returns to the devices list.
 */
class DeviceMapActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_DEVICE_ID = "deviceId"

        fun newIntent(context: Context, deviceId: Int) =
            Intent(context, DeviceMapActivity::class.java).putExtra(EXTRA_DEVICE_ID, deviceId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // On recreation the fragment manager restores the fragment with its arguments, so the
        // fragment is added only on a fresh start.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, DeviceMapFragment.newInstance(intent.getIntExtra(EXTRA_DEVICE_ID, 0)))
                .commit()
        }
    }
}
