/*
 * Checks that PermissionChecks reports each permission as a stream of Resource statuses that
 * starts with LOADING and settles on SUCCESS or ERROR. A check runs again each time true is pushed
 * into the matching requests subject. Granting a permission alone emits nothing, and the new state
 * appears only after that recheck.
 */
package com.rensatra.core.driver.data.source.os

import android.Manifest
import com.rensatra.core.driver.data.delivery.Status
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionChecksTest {
    private val app = RuntimeEnvironment.getApplication()
    private val checks = PermissionChecks(app)

    @Test
    fun locationPermissionMovesToSuccessWhenGrantedAndRechecked() {
        val states = checks.accessFineLocationPermission.test()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        checks.locationRequests.onNext(true)
        // Four statuses for one grant and one recheck: the grant alone adds none, and the recheck
        // adds LOADING then SUCCESS.
        assertEquals(listOf(Status.LOADING, Status.ERROR, Status.LOADING, Status.SUCCESS), states.values().map { it.status })
    }

    @Test
    fun cameraAndCallPhoneEachCheckTheirOwnPermission() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = checks.cameraPermission.test()
        val callPhone = checks.callPhonePermission.test()
        // Camera was granted before subscribing and succeeds at once, while call phone was not and
        // errors, so each stream checks its own permission.
        assertEquals(listOf(Status.LOADING, Status.SUCCESS), camera.values().map { it.status })
        assertEquals(listOf(Status.LOADING, Status.ERROR), callPhone.values().map { it.status })

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        checks.callPhoneRequests.onNext(true)
        assertEquals(Status.SUCCESS, callPhone.values().last().status)
    }
}
