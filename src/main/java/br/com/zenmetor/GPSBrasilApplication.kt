/*
 * Sets up the process on every start: crash reporting, the ThreeTen date-time backport and a
 * Dagger component that fills the three dispatching injectors below. Android's Dagger support then
 * asks the application for those injectors to inject activities, support fragments and services.
 * The injectors are lateinit, so they must be filled by inject(this) in onCreate before any such
 * component asks for them.
 */
package br.com.zenmetor

import android.app.Activity
import android.app.Application
import android.app.Service
import androidx.fragment.app.Fragment
import br.com.zenmetor.common.api.Environment
import br.com.zenmetor.common.di.DaggerApplicationComponent
import com.crashlytics.android.Crashlytics
import com.jakewharton.threetenabp.AndroidThreeTen
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector
import dagger.android.HasServiceInjector
import dagger.android.support.HasSupportFragmentInjector
import io.fabric.sdk.android.Fabric
import javax.inject.Inject

class GPSBrasilApplication : Application(),
    HasActivityInjector,
    HasSupportFragmentInjector,
    HasServiceInjector {
    @Inject
    internal lateinit var activityInjector: DispatchingAndroidInjector<Activity>
    @Inject
    internal lateinit var supportFragmentInjector: DispatchingAndroidInjector<Fragment>
    @Inject
    internal lateinit var serviceInjector: DispatchingAndroidInjector<Service>
    override fun onCreate() {
        super.onCreate()

        Fabric.with(this, Crashlytics())

        AndroidThreeTen.init(this)

        // The component is built with Environment.production(), so the backend address comes from
        // system properties or their defaults.
        DaggerApplicationComponent.builder()
            .environment(Environment.production())
            .application(this)
            .build()
            .inject(this)

    }

    override fun activityInjector(): AndroidInjector<Activity> = activityInjector

    override fun supportFragmentInjector(): AndroidInjector<Fragment> = supportFragmentInjector

    override fun serviceInjector(): AndroidInjector<Service> = serviceInjector
}
