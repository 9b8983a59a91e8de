/*
 * One coroutine per service instance repeats a cycle: fetch, log any failure, then wait. It stops
 * the service once the session is no longer Authenticated. syncJob is the only state, and
 * onDestroy cancels it.
 */
package br.com.zenmetor.devices.domain

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import br.com.zenmetor.common.authentication.Authenticated
import br.com.zenmetor.common.authentication.AuthenticationManager
import dagger.android.AndroidInjection
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Syncs the devices every sync interval while a user is logged in.
 */
class DeviceService : Service() {

    @Inject
    internal lateinit var deviceManager: DeviceManager

    @Inject
    internal lateinit var authenticationManager: AuthenticationManager

    private var syncJob: Job? = null

    override fun onCreate() {
        AndroidInjection.inject(this)
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Later starts, such as each DevicesActivity creation, keep the running loop instead of
        // launching a second one.
        if (syncJob?.isActive != true) {
            syncJob = GlobalScope.launch {
                while (authenticationManager.currentAuthentication() is Authenticated) {
                    try {
                        deviceManager.fetchDevices()
                    } catch (e: Exception) {
                        // A failed fetch is only logged, so one bad request does not end the loop;
                        // the next try waits the normal interval.
                        Log.w("DeviceService", "Sync failed", e)
                    }
                    // syncIntervalMillis multiplies the setting by 1000, so a setting of 30 means
                    // 30000 ms from the end of one fetch to the start of the next.
                    delay(deviceManager.syncIntervalMillis())
                }
                // Cancellation throws out of delay, so this is reached when the authentication
                // check fails.
                stopSelf()
            }
        }
        // START_STICKY asks the system to recreate the service after killing it. onStartCommand
        // then runs again with a null intent and relaunches the loop.
        return START_STICKY
    }

    override fun onDestroy() {
        syncJob?.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
