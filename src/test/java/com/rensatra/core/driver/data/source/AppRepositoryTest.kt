/*
 * Exercises AppRepository against the database behind db, with one test each for logout, sign-in
 * with device GUIDs, trip start, delivery confirmation and pickup confirmation. Each test seeds
 * data with updateChildren or setValue, runs the call through test() and calls idle() before
 * asserting. It then checks the stored values with read, comparing strings exactly as stored.
 */
package com.rensatra.core.driver.data.source

import com.google.firebase.auth.FirebaseAuth
import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.DeliveryResult
import com.rensatra.core.driver.data.delivery.Guid
import com.rensatra.core.driver.data.source.exception.LogoutWithActiveOrdersException
import android.os.Looper
import io.reactivex.Completable
import io.reactivex.Maybe
import loginserver.LoginServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppRepositoryTest : RepositoryTestBase() {

    /**
     * Gives the type of each stored log under logs/d7, in the map's value order; the cast throws
     * if no logs exist.
     */
    private fun logTypes() = (read("logs/d7") as Map<*, *>).values.map { (it as Map<*, *>)["type"] }

    @Test
    fun logoutIsRefusedWhileOrdersAreActiveAndOtherwiseSetsUnavailableAndSignsOut() {
        db.reference.updateChildren(mapOf("drivers/d7/available" to true, "$orders/o1" to order("#1")))
        // With o1 still stored, logout must fail and leave drivers/d7/available untouched.
        repository.logout().test().also { idle() }.assertError(LogoutWithActiveOrdersException)
        assertEquals(true, read("drivers/d7/available"))

        // Removing every order lets the second logout complete, set availability to false and sign
        // the user out.
        db.getReference(orders).setValue(null)
        repository.logout().test().also { idle() }.assertComplete()
        assertEquals(false, read("drivers/d7/available"))
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun signInWritesAvailabilityTokenAndGuidAndReportsAnotherDevicesGuid() {
        fun signIn() = Maybe.wrap(WorkspaceSignInFunction(repository).apply(LoginServer.customToken("d7"))).test().also { idle() }
        // Asserted without idle(), so this save must complete at once; it stores this device's
        // GUID with timestamp 2000.
        Completable.wrap(GuidSaveFunction(repository).apply(Guid("this-device", "Pixel", 2000))).test().assertComplete()

        // With its own GUID stored, sign-in emits nothing; it sets availability, keeps the GUID
        // and stores a non-blank token, and a second call behaves the same.
        signIn().assertNoErrors().assertComplete().assertNoValues()
        assertEquals(true, read("drivers/d7/available"))
        assertEquals(mapOf("id" to "this-device", "deviceName" to "Pixel", "timestamp" to 2000L), read("guids/d7"))
        assertEquals(true, (read("fcmTokens/d7") as String).isNotBlank())

        signIn().assertNoErrors().assertComplete().assertNoValues()

        // Another device's GUID, with timestamp 1000, is emitted by sign-in, and the stored id
        // goes back to this device.
        db.getReference("guids/d7").setValue(mapOf("id" to "other-device", "deviceName" to "Galaxy", "timestamp" to 1000L))
        signIn().assertValue(Guid("other-device", "Galaxy", 1000))
        assertEquals("this-device", (read("guids/d7") as Map<*, *>)["id"])

        // Now the other timestamp is 3000, later than 2000, and only idle() runs, so the sign-out
        // must come from the repository reacting to the write.
        db.getReference("guids/d7").setValue(mapOf("id" to "other-device", "deviceName" to "Galaxy", "timestamp" to 3000L))
        idle()
        assertNull("a later login on another device signs this one out", FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun startingATripMovesThePickupsOrdersOnAndLogsTheAcceptance() {
        db.reference.updateChildren(mapOf("$orders/o1" to order("#1", "driverStatus" to "0"), "$orders/o2" to order("#2", "driverStatus" to "0")))
        // Here the driver is 0.4 degrees away at speed 12; in the second call the driver is 0.0002
        // degrees, about 22 metres, away at speed 1, and the expected statuses differ.
        repository.logOrdersAcceptedCompletable(Coordinate(24.1, 46.1), listOf("o1"), location(24.5, 46.5, 12f)).test().also { idle() }.assertComplete()
        assertEquals("10", read("$orders/o1/driverStatus"))
        // Advances the main looper's clock by one second between the two calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        repository.logOrdersAcceptedCompletable(Coordinate(24.1, 46.1), listOf("o2"), location(24.1002, 46.1, 1f)).test().also { idle() }.assertComplete()
        assertEquals("20", read("$orders/o2/driverStatus"))
        // Each call adds one log of type "7"; because the types are equal, the list's order cannot
        // matter.
        assertEquals(listOf("7", "7"), logTypes())
    }

    @Test
    fun confirmingADeliveryWritesEachResultsLogAndStatus() {
        db.reference.updateChildren(mapOf("$wayPoints/3" to pickup("p5", "o1", "o2"), "$orders/o1" to order("#1"), "$orders/o2" to order("#2")))
        repository.confirmDelivery(location(24.2, 46.2, 0f), "3", listOf("o1" to DeliveryResult.SUCCEEDED, "o2" to DeliveryResult.FAILED_CAR_TROUBLE),
                Coordinate(24.2, 46.2), true).test().also { idle() }.assertComplete()
        assertEquals("70", read("$orders/o1/driverStatus"))
        assertEquals("84", read("$orders/o2/driverStatus"))
        assertNull(read("$wayPoints/3"))
        // Compared as a set, so the order in which the two logs come back does not matter.
        assertEquals(setOf("50", "57"), logTypes().toSet())
    }

    @Test
    fun confirmingAPickupLogsWhetherTheDriverStandsAtTheStore() {
        db.reference.updateChildren(mapOf("$wayPoints/1" to pickup("p5", "o1"), "$orders/o1" to order("#1", "driverStatus" to "20")))
        // The location lies 0.2 degrees, about 22 km in latitude, from the pickup coordinate, and
        // the single log must say withinLocation is false.
        repository.confirmOrdersPickup(location(24.3, 46.3, 0f), listOf("1"), Coordinate(24.1, 46.1), listOf("o1")).test().also { idle() }.assertComplete()
        assertEquals("30", read("$orders/o1/driverStatus"))
        assertEquals(false, ((read("logs/d7") as Map<*, *>).values.single() as Map<*, *>)["withinLocation"])
    }
}
