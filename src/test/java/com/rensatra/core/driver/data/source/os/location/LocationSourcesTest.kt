/*
 * Checks the location sources against Robolectric's LocationManager. LocationUpdates emits fixes
 * simulated on the GPS provider, starting with the last known fix, and stops once disposed.
 * GpsProviderMonitor emits LOADING, then SUCCESS or ERROR for whether GPS is enabled, and checks
 * again on locationRetrySubject or a providers-changed broadcast. It unregisters its receiver on
 * dispose, and StatusComparer drops a repeated error but keeps one with a different cause.
 */
package com.rensatra.core.driver.data.source.os.location

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import com.rensatra.core.driver.data.source.os.location.exception.GpsProviderNotEnabledException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationSourcesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Only the latitude varies between fixes, so assertions can tell them apart.
     */
    private fun fix(latitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        longitude = 46.67
        time = System.currentTimeMillis()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun locationsFedToTheLocationManagerArriveUntilTheSubscriberLeaves() {
        // Permission and an enabled provider are set before subscribing, so the updates can start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val locations = LocationUpdates(app).locationUpdates.test()
        shadowOf(locationManager).simulateLocation(fix(24.71))
        idle()
        locations.assertValue { it.latitude == 24.71 }

        locations.dispose()
        shadowOf(locationManager).simulateLocation(fix(24.72))
        idle()
        // The fix at 24.72 arrives after dispose and is not delivered, so the count stays at 1.
        locations.assertValueCount(1)
    }

    @Test
    fun theLastKnownFixComesFirst() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Simulated before subscribing, this becomes the last known fix and is expected as the
        // first value.
        shadowOf(locationManager).simulateLocation(fix(21.5))
        val locations = LocationUpdates(app).locationUpdates.test()
        idle()
        locations.assertValue { it.latitude == 21.5 }
    }

    @Test
    fun aDisabledGpsIsAnErrorAndRetryChecksAgain() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val monitor = GpsProviderMonitor(app)
        val states = monitor.gpsProviderStates.test()
        // Both statuses are present straight after subscribing, without idle, so the first check
        // runs at subscription.
        states.assertValues(Resource.loading(), Resource.error(GpsProviderNotEnabledException))

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        monitor.locationRetrySubject.onNext(true)
        // The retry adds a new LOADING before SUCCESS, giving four statuses.
        assertEquals(listOf(Status.LOADING, Status.ERROR, Status.LOADING, Status.SUCCESS), states.values().map { it.status })
    }

    @Test
    fun providerChangesAreFollowedAndRepeatsDropped() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val states = GpsProviderMonitor(app).gpsProviderStates.test()
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        idle()
        app.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
        idle()
        // Enabling GPS alone changes nothing until the broadcast arrives, and the broadcast path
        // adds SUCCESS with no second LOADING, three statuses where the retry gives four.
        assertEquals(listOf(Status.LOADING, Status.ERROR, Status.SUCCESS), states.values().map { it.status })

        states.dispose()
        // Disposing the stream must unregister its ProviderChangeReceiver.
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver is ProviderChangeReceiver })

        // a repeated error is dropped, an error of another cause is not
        assertTrue(StatusComparer.test(Resource.error(GpsProviderNotEnabledException), Resource.error(GpsProviderNotEnabledException)))
        assertFalse(StatusComparer.test(Resource.error(GpsProviderNotEnabledException), Resource.error(SecurityException("no location permission"))))
    }
}
