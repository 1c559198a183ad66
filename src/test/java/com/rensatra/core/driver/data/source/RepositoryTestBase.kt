/*
 * Shared setup for repository tests. Before each test it builds the app's AppRepository from the
 * App component and points source at that repository's database service. It also gives helpers for
 * building GPS locations and for advancing to the driver's next fix.
 */
package com.rensatra.core.driver.data.source

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.rensatra.core.driver.data.source.firebase.FirebaseTestBase
import com.rensatra.opti.App
import com.rensatra.opti.di.repository
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's repository, with driver d7 signed in, the location permission granted and GPS on.
 * Timers run on [computation].
 */
abstract class RepositoryTestBase : FirebaseTestBase() {
    val application: Application = RuntimeEnvironment.getApplication()
    /**
     * Nothing scheduled on it runs until a test advances it.
     */
    val computation = TestScheduler()
    lateinit var repository: AppRepository

    init {
        // before the app's first broadcast builds the repository
        RxJavaPlugins.setComputationSchedulerHandler { computation }
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @Before
    fun buildRepository() {
        repository = (application as App).component.repository()
        // Points source, from FirebaseTestBase, at the repository's
        // firebaseRealtimeDatabaseService.
        source = repository.firebaseRealtimeDatabaseService
        idle()
    }

    /**
     * Builds a GPS Location with no time set; drive stamps the time before simulating it.
     */
    fun location(latitude: Double, longitude: Double, speed: Float) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        this.speed = speed
    }

    /** The driver's next fix, as the GPS reports it once the update interval has passed. */
    fun drive(location: Location) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // Stamped after the clock has moved, so the fix carries the advanced times instead of
        // zero.
        location.time = System.currentTimeMillis()
        location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // The fix goes to LocationManager listeners, and idle() then runs the work it set off.
        shadowOf(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
        idle()
    }
}
