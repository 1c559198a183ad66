/*
 * Exercises FirebaseDataSource and its loaders and update functions against the database prepared
 * by FirebaseTestBase, where driver d7 of scope s1 is signed in. Most tests start from
 * pathsSingle, which resolves the driver's scoped paths, and flatMap it into a loader or writer
 * built with the source. They then call idle so queued database callbacks run on the main looper
 * before asserting. Writes are checked by reading the stored values back, and streams by the last
 * value a test observer holds. The auth, FCM and storage sources are covered in the same way.
 */
package com.rensatra.core.driver.data.source.firebase

import android.net.Uri
import android.os.Looper
import com.rensatra.core.driver.data.delivery.CarTroubleDeliveryFailed
import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.DeliveryOrder
import com.rensatra.core.driver.data.delivery.DeliveryResult
import com.rensatra.core.driver.data.delivery.DriverBaseWayPoint
import com.rensatra.core.driver.data.delivery.Guid
import com.rensatra.core.driver.data.delivery.LogOrdersDeliverySucceeded
import com.rensatra.core.driver.data.delivery.LogOrdersPickupConfirmation
import com.rensatra.core.driver.data.delivery.NotificationReceived
import com.rensatra.core.driver.data.delivery.PickupWayPoint
import com.rensatra.core.driver.data.delivery.ProcessRecord
import com.rensatra.core.driver.data.delivery.TimeInterval
import com.rensatra.core.driver.data.source.firebase.exception.NotAuthorizedAccessException
import com.google.firebase.storage.FirebaseStorage
import io.reactivex.Completable
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FirebaseDataSourceTest : FirebaseTestBase() {

    @Test
    fun pathsFollowTheSignedInDriverAndItsScope() {
        // The scope comes from drivers/d7/scopeId, so changing it to s2 moves every path the next
        // pathsSingle returns.
        assertEquals("scopes/s1/drivers/d7/orders", source.pathsSingle().await().ordersPath)
        db.getReference("drivers/d7/scopeId").setValue("s2")
        idle()
        assertEquals("scopes/s2/drivers/d7/waypoints", source.pathsSingle().await().waypointsPath)
        // The sign-out reaches source.authSubject through the subscription made in the base class,
        // which is why the next pathsSingle fails with NotAuthorizedAccessException.
        FirebaseAuthSource.signOut().test()
        idle()
        source.pathsSingle().test().also { idle() }.assertError(NotAuthorizedAccessException)
    }

    @Test
    fun ordersAreParsedInKeyOrderAndFollowChanges() {
        // o2 is written before o1, yet o1 is expected first, so the list follows key order, not
        // write order.
        db.reference.updateChildren(mapOf("$orders/o2" to order("#2"), "$orders/o1" to order("#1", "driverStatus" to "10", "otp" to "1234")))
        val observer = source.pathsSingle().flatMapPublisher(OrderListFlowable(source)).test().also { idle() }
        // The stored amounts 50, 10.5, 40 and 60 are expected back as 50, 10, 40 and 60, and
        // driver status code 10 maps to DRIVING_TO_PICKUP_LOCATION.
        assertEquals(DeliveryOrder("o1", DeliveryOrder.OrderStatus.READY_FOR_PICK_UP, DeliveryOrder.DriverStatus.DRIVING_TO_PICKUP_LOCATION,
                "Sara", "+966500000000", "#1", "", 1000L, 50, 10, 40, 60, null, null, "1234"), observer.values().last()[0])
        assertEquals(listOf("o1", "o2"), observer.values().last().map { it.id })
        // The observer stays subscribed, so removing o1 yields a new list holding only o2.
        db.getReference("$orders/o1").setValue(null)
        idle()
        assertEquals(listOf("o2"), observer.values().last().map { it.id })
    }

    @Test
    fun currentWayPointMergesLeadingPickupsAtOneLocationThenFallsBackToTheDriverBase() {
        // Way points 1 and 2 share location p5 and are expected to merge into one pickup with ids
        // 1, 2 and orders o1, o2, while 10 at p7 stays out because it does not lead.
        db.reference.updateChildren(mapOf("$wayPoints/1" to pickup("p5", "o1"), "$wayPoints/2" to pickup("p5", "o2"), "$wayPoints/10" to pickup("p7", "o3")))
        val observer = source.pathsSingle().flatMapPublisher(FirebaseDataSource.CurrentWayPointLoader(source)).test().also { idle() }
        assertEquals(PickupWayPoint(listOf("1", "2"), Coordinate(24.1, 46.1), TimeInterval(100, 200), "p5", listOf("o1", "o2")), observer.values().last())
        db.getReference(wayPoints).setValue(null)
        idle()
        // With no way points, the expected value is the driver base at the home base 24.5, 46.5
        // that the base class stores.
        assertEquals(DriverBaseWayPoint(Coordinate(24.5, 46.5)), observer.values().last())
    }

    @Test
    fun confirmingAPickupWritesStatusesTimeAndLogAndRemovesTheWayPoints() {
        db.reference.updateChildren(mapOf("$wayPoints/1" to pickup("p5", "o1", "o2"), "$orders/o1" to order("#1"), "$orders/o2" to order("#2")))
        val log = LogOrdersPickupConfirmation(null, 3.5, null, null, listOf("o1", "o2"), true)
        // The update gets the order ids o1, o2 and way point id 1, and completes only after idle
        // lets the database confirm the writes.
        source.pathsSingle().flatMapCompletable(PickupUpdate(source, log, listOf("o1", "o2"), listOf("1"))).test().also { idle() }.assertComplete()
        assertEquals("30", read("$orders/o2/driverStatus"))
        // the app's own route logs may stand beside it
        val pickupLog = (read("logs/d7") as Map<*, *>).entries.single { (it.value as Map<*, *>)["type"] == "40" }
        // The log's key equals the stored timeOfPickup, so both come from one timestamp.
        assertEquals(read("$orders/o1/timeOfPickup"), pickupLog.key.toString().toLong())
        assertNull(read(wayPoints))
        // The log was built with null fields, and those are absent from the stored map: only type
        // 40, orderIds, speed and withinLocation are written.
        assertEquals(mapOf("type" to "40", "orderIds" to listOf("o1", "o2"), "speed" to 3.5, "withinLocation" to true), pickupLog.value)
    }

    @Test
    fun confirmingADeliveryWritesResultsCompletionTimeOtpAndLogsAndRemovesTheWayPoint() {
        db.reference.updateChildren(mapOf("$wayPoints/1" to pickup("p5", "o1"), "$wayPoints/2" to pickup("p6", "o3"),
                "$orders/o1" to order("#1"), "$orders/o2" to order("#2")))
        val logs = listOf(LogOrdersDeliverySucceeded(null, null, null, null, listOf("o1"), true),
                CarTroubleDeliveryFailed(null, null, null, null, listOf("o2"), false))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        source.pathsSingle().flatMapCompletable(ConfirmDeliveryFunction(source,
                listOf("o1" to DeliveryResult.SUCCEEDED, "o2" to DeliveryResult.FAILED_CAR_TROUBLE), logs, true, "1")).test().also { idle() }.assertComplete()
        assertEquals(listOf("70", "84"), listOf(read("$orders/o1/driverStatus"), read("$orders/o2/driverStatus")))
        // Both orders are expected to share one completion time.
        assertEquals(read("$orders/o1/timeOfCompletion"), read("$orders/o2/timeOfCompletion"))
        assertEquals(true, read("$orders/o2/otpConfirmed"))
        // Only the delivered way point 1 is removed, and 2 at p6 stays.
        assertEquals(setOf("2"), (read(wayPoints) as Map<*, *>).keys)
        // Type 5 is filtered out, and the remaining entries are expected in the same order as the
        // logs list, 50 then 57.
        assertEquals(listOf("50", "57"), db.getReference("logs/d7").observeValueEvent.firstOrError().await().children.map { (it.value as Map<*, *>)["type"] }.filter { it != "5" }) // beside the app's own route log
    }

    @Test
    fun connectionFlagFollowsTheDatabaseConnection() {
        // The base class calls goOnline, so the flag starts true, and goOffline then adds false.
        val observer = source.pathsSingle().flatMapPublisher(ConnectedLoader(source)).test().also { idle() }
        db.goOffline()
        idle()
        observer.assertValues(true, false)
    }

    @Test
    fun aLogIsWrittenUnderTheDriverWithItsEventType() {
        source.submitLog(NotificationReceived("o9")).test().also { idle() }.assertComplete()
        // The event is expected as the only entry under logs/d7, holding its type code 90 and its
        // orderId.
        assertEquals(mapOf("type" to "90", "orderId" to "o9"), (read("logs/d7") as Map<*, *>).values.single())
    }

    @Test
    fun loginWritesAvailabilityTokenAndGuidThatTheGuidLoadersReadAndLogoutRemoves() {
        // Signing in as available writes drivers/d7/available, fcmTokens/d7 and guids/d7, and
        // RemoteGuidLoader then reads the Guid back.
        source.setDriverAvailability(true, "fcm1", Guid("g1", "Pixel", 5L)).test().also { idle() }.assertComplete()
        assertEquals(listOf(true, "fcm1"), listOf(read("drivers/d7/available"), read("fcmTokens/d7")))
        source.pathsFlowable.switchMap(RemoteGuidLoader(source)).test().also { idle() }.assertValue(Guid("g1", "Pixel", 5L))
        source.setDriverAvailability(false, null, null).test().also { idle() }
        // Passing false with null token and Guid sets available to false and removes the token and
        // the Guid.
        assertEquals(listOf(false, null, null), listOf(read("drivers/d7/available"), read("fcmTokens/d7"), read("guids/d7")))
        // take(1) ends the paths stream, so the switchMap can complete, and assertResult expects
        // completion with no Guid.
        source.pathsFlowable.take(1).switchMap(WorkspaceGuidLoader(source)).test().also { idle() }.assertResult()
    }

    @Test
    fun processIdsAreRecordedReadAndDeleted() {
        // The record written here is expected under drivers/d7/pids, the node that
        // DeletePidsCompletable then removes.
        source.pathsSingle().flatMapCompletable(ProcessLogUpdate(source, false, ProcessRecord(1600000000000, "4242"))).test()
        idle()
        assertEquals(listOf(ProcessRecord(1600000000000, "4242")), source.fetchProcessRecords().await())
        source.pathsSingle().flatMapCompletable(FirebaseDataSource.DeletePidsCompletable(source)).test().also { idle() }.assertComplete()
        assertNull(read("drivers/d7/pids"))
    }

    @Test
    fun theFcmTokenStaysTheSame() {
        // Two separate subscriptions to FcmTokenOnSubscribe are expected to yield the same token.
        val token = Single.create(FcmSource.FcmTokenOnSubscribe).await()
        assertEquals(token, Single.create(FcmSource.FcmTokenOnSubscribe).await())
    }

    @Test
    fun aProofPhotoIsUploadedUnderItsFileName() {
        val photo = File.createTempFile("proof", ".jpg").apply { writeText("jpeg") }
        Completable.create(StorageSource.ImageUploader(Uri.fromFile(photo))).test().also { idle() }.assertComplete()
        // The upload stores the file under upload/ plus the temp file's own name, and the download
        // URL's path is read as a local file that must hold the uploaded text.
        val url = FirebaseStorage.getInstance().reference.child("upload/${photo.name}").downloadUrl.result
        assertEquals("jpeg", File(url!!.path!!).readText())
    }
}
