package com.rensatra.core.driver.data.source

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.rensatra.core.driver.data.source.catalyst.CatalystSourceFactory
import com.rensatra.core.driver.data.source.firebase.FirebaseListenerFactory
import com.rensatra.core.driver.data.source.firebase.FirebaseNotifierFactory
import com.rensatra.core.driver.data.source.firebase.FirebaseStoreFactory
import com.rensatra.core.driver.data.source.firebase.FirebaseTestBase
import com.rensatra.core.driver.data.source.os.ContextSourceFactory
import com.rensatra.core.driver.data.source.os.PermissionSourceFactory
import com.rensatra.core.driver.data.source.os.SensorSourceFactory
import com.rensatra.core.driver.data.source.os.SourceImplFactory
import com.rensatra.core.driver.data.source.os.location.LocationSourceFactory
import com.rensatra.core.driver.data.source.os.location.LocationTrackerFactory
import com.rensatra.core.driver.data.source.os.notification.IntentSource
import com.rensatra.core.driver.di.module.ApplicationModule
import com.rensatra.core.driver.di.module.BroadcastModule
import com.rensatra.core.driver.di.module.CatalystModule
import com.rensatra.core.driver.di.module.DriverModule
import dagger.internal.InstanceFactory
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import javax.inject.Provider

/**
 * The repository of driver d7, built from the providers the way the app's component builds it,
 * with the location permission granted and GPS on. Timers run on [computation].
 */
abstract class RepositoryTestBase : FirebaseTestBase() {
    val application: Application = RuntimeEnvironment.getApplication()
    val computation = TestScheduler()
    lateinit var repository: AppRepository

    @Before
    fun buildRepository() {
        RxJavaPlugins.setComputationSchedulerHandler { computation }
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val app = InstanceFactory.create(application)
        val intents = object : IntentSource {
            override fun getDefaultIntent() = Intent()
            override fun getNewOrderIntent() = Intent()
        }
        repository = DataSourceFactory(app, ApplicationModule(DriverModule()), SourceImplFactory.Holder.instance(),
                PermissionSourceFactory(app), ContextSourceFactory(app), LocationTrackerFactory(app), LocationSourceFactory(app),
                SensorSourceFactory.Holder.instance(), BroadcastModule(DriverModule(), app, Provider { intents }),
                provider(CatalystSourceFactory(CatalystModule(DriverModule()))), provider(FirebaseStoreFactory.Holder.instance()),
                provider(FirebaseListenerFactory.Holder.instance()), Provider { source }, provider(FirebaseNotifierFactory.Holder.instance())).get() as AppRepository
        idle()
    }

    /** The repository lives as long as the app; the next test's app has its own. */
    @After
    fun stopRepository() = (AppRepository::class.java.getDeclaredField("disposables")
            .apply { isAccessible = true }.get(repository) as CompositeDisposable).dispose()

    @Suppress("UNCHECKED_CAST")
    private fun <T> provider(factory: Provider<*>) = factory as Provider<T>

    fun location(latitude: Double, longitude: Double, speed: Float) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        this.speed = speed
    }

    /** The driver's next fix, as the GPS reports it once the update interval has passed. */
    fun drive(location: Location) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        location.time = System.currentTimeMillis()
        location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        shadowOf(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
        idle()
    }
}
