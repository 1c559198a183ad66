/*
 * Checks the parsing and write rules of the Firebase source. Each bad field of an order or way
 * point ends the load with its own exception object, and an empty way-point list reads as the
 * driver base. Writes are refused while offline or for statuses a driver may not set. orderError
 * and wayPoints store a node, run the matching loader over pathsSingle, idle the main looper, and
 * return the error or the test observer.
 */
package com.rensatra.core.driver.data.source.firebase

import android.net.Uri
import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.CustomerLocationDeliveryWayPoint
import com.rensatra.core.driver.data.delivery.DeliveryOrder
import com.rensatra.core.driver.data.delivery.DriverBaseWayPoint
import com.rensatra.core.driver.data.delivery.LogOrdersPickupConfirmation
import com.rensatra.core.driver.data.delivery.TimeInterval
import com.rensatra.core.driver.data.delivery.UnspecifiedLocationDeliveryWayPoint
import com.rensatra.core.driver.data.source.firebase.exception.FirebaseOutdatedPickupException
import com.rensatra.core.driver.data.source.firebase.exception.InvalidFileNameException
import com.rensatra.core.driver.data.source.firebase.exception.ParseCoordinateInvalidSyntaxException
import com.rensatra.core.driver.data.source.firebase.exception.ParseDeliveryLocationInvalidVerifiedException
import com.rensatra.core.driver.data.source.firebase.exception.ParseOrderInvalidCustomerNameException
import com.rensatra.core.driver.data.source.firebase.exception.ParseOrderInvalidDriverStatusException
import com.rensatra.core.driver.data.source.firebase.exception.ParsePickupWayPointInvalidLocationIdException
import com.rensatra.core.driver.data.source.firebase.exception.ParseWayPointInvalidOrderIdsException
import com.rensatra.core.driver.data.source.firebase.exception.ParseWayPointInvalidTypeException
import io.reactivex.Completable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirebaseParserRulesTest : FirebaseTestBase() {

    private fun orderError(vararg fields: Pair<String, Any?>): Throwable {
        db.getReference("$orders/o1").setValue(order("#1", *fields))
        // errors().single() requires exactly one error, so a load that succeeds or fails twice
        // breaks the check.
        return source.pathsSingle().flatMap(OrdersLoader(source, listOf("o1"))).test().also { idle() }.errors().single()
    }

    /**
     * Replaces the whole way-point node with the given pairs, and with none it stores an empty
     * map, which the list test expects to read as the driver base.
     */
    private fun wayPoints(vararg wayPoints: Pair<String, Any?>) =
            db.getReference(this.wayPoints).setValue(mapOf(*wayPoints))
                    .let { source.pathsSingle().flatMapPublisher(WayPointsFlowable(source)).test().also { idle() } }

    @Test
    fun anOrderFailsOnItsFirstBadFieldAndOnAnUnknownDriverStatus() {
        // Both the blank name and the empty phone are bad, and the name's error is expected, so
        // the name is checked before the phone.
        assertEquals(ParseOrderInvalidCustomerNameException, orderError("customerName" to " ", "customerPhoneNumber" to ""))
        // 99 is not one of the driver status codes the parser knows.
        assertEquals(ParseOrderInvalidDriverStatusException, orderError("driverStatus" to "99"))
    }

    @Test
    fun theWayPointListParsesEachKindInKeyOrderAndIsTheDriverBaseWhenEmpty() {
        // The planned time is stored with start 200 and end 100 and expected back as
        // TimeInterval(100, 200).
        val customer = pickup("p5", "o1") + mapOf("type" to "1", "plannedTime" to mapOf("start" to 200L, "end" to 100L))
        // Key 2 is written before key 1, yet way point 1 comes first, and type 4 with only related
        // orders becomes a way point without a location.
        wayPoints("2" to mapOf("type" to "4", "relatedOrders" to listOf("o2")), "1" to customer)
                .assertValue(listOf(CustomerLocationDeliveryWayPoint("1", Coordinate(24.1, 46.1), TimeInterval(100, 200), listOf("o1")),
                        UnspecifiedLocationDeliveryWayPoint("2", listOf("o2"))))
        wayPoints().assertValue(listOf(DriverBaseWayPoint(Coordinate(24.5, 46.5))))
    }

    @Test
    fun aWayPointIsRejectedForAWholeNumberPositionAMissingLocationIdNoOrdersOrAnUnknownType() {
        // A latitude of 24.0 is rejected while the 24.1 of every other pickup is accepted.
        wayPoints("1" to pickup("p5", "o1") + ("location" to mapOf("lat" to 24.0, "lng" to 46.1))).assertError(ParseCoordinateInvalidSyntaxException)
        // Removing relatedLocationId from an otherwise valid pickup is enough to reject it.
        wayPoints("1" to pickup("p5", "o1") - "relatedLocationId").assertError(ParsePickupWayPointInvalidLocationIdException)
        // A pickup with no order ids gives an empty relatedOrders list, which is rejected.
        wayPoints("1" to pickup("p5")).assertError(ParseWayPointInvalidOrderIdsException)
        wayPoints("1" to pickup("p5", "o1") + ("type" to "9")).assertError(ParseWayPointInvalidTypeException)
    }

    @Test
    fun aPickupIsRefusedAndNothingWrittenWhileOffline() {
        db.getReference("$orders/o1").setValue(order("#1"))
        db.goOffline()
        val log = LogOrdersPickupConfirmation(null, null, null, null, listOf("o1"), true)
        // The update fails with FirebaseOutdatedPickupException while offline, and the reads below
        // show that neither the status nor a log reached the database.
        source.pathsSingle().flatMapCompletable(PickupUpdate(source, log, listOf("o1"), emptyList())).test().also { idle() }
                .assertError(FirebaseOutdatedPickupException)
        assertEquals(listOf(null, null), listOf(read("$orders/o1/driverStatus"), read("logs/d7")))
    }

    @Test
    fun aDriverStatusIsWrittenByItsCodeButADeliveryResultIsNot() {
        db.getReference("$orders/o1").setValue(order("#1"))
        // DRIVING_TO_PICKUP_LOCATION is stored as its code 10.
        source.pathsSingle().flatMapCompletable(DriverOrderStatusCompletable(source, "o1" to DeliveryOrder.DriverStatus.DRIVING_TO_PICKUP_LOCATION)).test()
        idle()
        assertEquals("10", read("$orders/o1/driverStatus"))
        // DELIVERED is refused with an error, and the stored status stays at 10.
        source.pathsSingle().flatMapCompletable(DriverOrderStatusCompletable(source, "o1" to DeliveryOrder.DriverStatus.DELIVERED)).test()
                .also { idle() }.assertError(RuntimeException::class.java)
        assertEquals("10", read("$orders/o1/driverStatus"))
    }

    @Test
    fun aDeliveryLocationIsVerifiedOnlyByABoolean() {
        db.getReference("scopes/s1/deliveryLocations/l1/verified").setValue(true)
        assertEquals(true, source.pathsSingle().flatMap(FirebaseDataSource.DeliveryLocationVerifiedLoader(source, "l1")).await())
        db.getReference("scopes/s1/deliveryLocations/l1/verified").setValue("yes")
        // The string yes in place of a boolean fails with
        // ParseDeliveryLocationInvalidVerifiedException.
        source.pathsSingle().flatMap(FirebaseDataSource.DeliveryLocationVerifiedLoader(source, "l1")).test().also { idle() }
                .assertError(ParseDeliveryLocationInvalidVerifiedException)
    }

    @Test
    fun aPhotoWithoutAFileNameIsNotUploaded() {
        // No idle is needed: the missing file name fails at subscription, before anything is
        // uploaded.
        Completable.create(StorageSource.ImageUploader(Uri.parse("content://photos"))).test().assertError(InvalidFileNameException)
    }
}
