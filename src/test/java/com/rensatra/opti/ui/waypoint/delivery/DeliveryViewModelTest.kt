/*
 * Drives the delivery view model over a seeded waypoint 5 whose orders o1 and o2 share location
 * L1. It checks what the screen shows, which stream each action fires and what is written when a
 * delivery fails. The view model is built lazily, so every test seeds the database before first
 * touching it. Waypoint type "1" carries coordinates and a planned window, type "4" has no
 * location and leads to the contact banner, and a pickup waypoint gives an error splash.
 */
package com.rensatra.opti.ui.waypoint.delivery

import android.net.Uri
import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.DeliveryResult
import com.rensatra.core.driver.data.source.RepositoryTestBase
import com.rensatra.opti.R
import dagger.internal.InstanceFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
class DeliveryViewModelTest : RepositoryTestBase() {

    private val viewModel by lazy {
        DeliveryViewModelFactory(InstanceFactory.create(application), Provider { repository }).get() as DeliveryViewModel
    }

    /**
     * Both orders get the same extra fields, so a brand name or phone passed here applies to the
     * whole waypoint. The location record is unverified and carries the details text expected as
     * "Gate 3".
     */
    private fun seed(wayPoint: Map<String, Any>, vararg fields: Pair<String, Any?>) = db.reference.updateChildren(mapOf(
            "$wayPoints/5" to wayPoint,
            "$orders/o1" to order("#1", "deliveryLocationId" to "L1", *fields),
            "$orders/o2" to order("#2", "deliveryLocationId" to "L1", *fields),
            "scopes/s1/deliveryLocations/L1" to mapOf("verified" to false, "locationDetails" to "Gate 3")))

    private val customerWayPoint = mapOf("type" to "1", "location" to mapOf("lat" to 24.2, "lng" to 46.2),
            "plannedTime" to mapOf("start" to 100L, "end" to 200L), "relatedOrders" to listOf("o1", "o2"))

    @Test
    fun aCustomerDeliveryShowsItsOrdersMapAndPhotoAndDeliverOpensTheOrderList() {
        seed(customerWayPoint)
        // The photo is placed at the path keyed by location id L1, and the photo stream is
        // expected to emit this very file's Uri.
        val photo = File(application.filesDir, "firebase-storage/locationImages/location_L1.jpg").apply { parentFile!!.mkdirs(); writeText("jpg") }
        val splash = viewModel.splashVisibleFlowable.test()
        val model = viewModel.deliveryUiModelFlowable.test()
        val coordinate = viewModel.coordinateFlowable.test()
        val photoUri = viewModel.locationUriFlowable.test()
        idle()
        splash.assertValues(true, false)
        coordinate.assertValue(Coordinate(24.2, 46.2))
        photoUri.assertValue(Uri.fromFile(photo))
        with(model.values().single()) {
            // The two orders' numbers are joined as "#1, #2" after an "Orders:" label.
            assertEquals(listOf("Sara", "Orders: #1, #2", "Total: 100", "Gate 3", "+966500000000"),
                    listOf(customerNameText, orderNumbersText, totalPriceText, locationDetailsText, customerPhoneNumber))
            val deliver = viewModel.deliverActionFlowable.test()
            val preview = viewModel.photoPreviewUriFlowable.test()
            // Deliver fires its own stream once and leaves the preview stream untouched. Only the
            // photo action emits the preview Uri.
            deliverAction()
            deliver.assertValueCount(1)
            preview.assertNoValues()
            showPhotoPreviewAction()
            preview.assertValue(Uri.fromFile(photo))
        }
    }

    @Test
    fun failingTheDeliveryOffersEachFailureCauseAndWritesTheChosenOneForEveryOrder() {
        seed(customerWayPoint)
        val lock = viewModel.lockFlowable.test()
        val askCause = viewModel.processingConfirmationFlowable.test()
        val done = viewModel.refreshOrConfirmFlowable.test()
        val model = viewModel.deliveryUiModelFlowable.test()
        idle()
        // The five failure causes are offered in this fixed order.
        assertEquals(listOf(R.string.failure_cause_title_customer_not_available, R.string.failure_cause_title_customer_rejected_late_order,
                R.string.failure_cause_title_customer_rejected_wrong_order, R.string.failure_cause_title_customer_denied_ordering,
                R.string.failure_cause_title_car_trouble), viewModel.deliveryStatusesSingle.blockingGet().map { it.titleResId })

        model.values().single().failureAction()
        askCause.assertValueCount(1)
        viewModel.refresh()
        model.values().single().failureAction()
        drive(location(24.2, 46.2, 0f))
        viewModel.selectedFailedStatusSubject.onNext(DeliveryResult.FAILED_CUSTOMER_NOT_AVAILABLE)
        idle()
        // The lock rises with each failure tap and drops on refresh, giving false, true, false,
        // true. The cause is chosen while the driver is placed at the waypoint's own coordinates.
        // FAILED_CUSTOMER_NOT_AVAILABLE is then written as "80" on both orders, and the waypoint
        // is removed.
        lock.assertValues(false, true, false, true)
        done.assertValueCount(1)
        assertEquals(listOf("80", "80"), listOf(read("$orders/o1/driverStatus"), read("$orders/o2/driverStatus")))
        assertNull(read("$wayPoints/5"))
    }

    @Test
    fun anUnspecifiedLocationShowsTheContactBannerWithTheStoresNames() {
        seed(mapOf("type" to "4", "relatedOrders" to listOf("o1", "o2")),
                "brandName" to mapOf("englishName" to "Burger Hub", "arabicName" to "برجر هب"), "customerPhoneNumber" to "966500000000")
        val banner = viewModel.contactCustomerUiModelFlowable.test()
        val coordinate = viewModel.coordinateFlowable.test()
        val message = viewModel.startMessengerFlowable.test()
        idle()
        // With no location, no coordinate is emitted and the banner names the customer instead.
        coordinate.assertNoValues()
        with(banner.values().single()) {
            assertEquals("Contact Sara to get directions.", title)
            messageClickListener()
        }
        val uri = message.values().single()
        // The messenger link targets the customer's number with a plus added, and its text holds
        // both the Arabic and the English brand name.
        assertTrue(uri.toString().startsWith("https://api.whatsapp.com/send?phone=+966500000000&text="))
        assertTrue(uri.getQueryParameter("text")!!.contains("سائق برجر هب.") && uri.getQueryParameter("text")!!.contains("Burger Hub’s order"))
    }

    @Test
    fun aWayPointThatIsNoDeliveryShowsTheErrorWhoseRetryReturnsToTheRoute() {
        db.reference.updateChildren(mapOf("$wayPoints/5" to pickup("p5", "o1"), "$orders/o1" to order("#1")))
        val splash = viewModel.uiModelsFlowable.test()
        val route = viewModel.refreshOrConfirmFlowable.test()
        idle()
        with(splash.values().last()) {
            // A pickup stop at this waypoint shows the splash with the error and no loading
            // indicator. The error button then emits once on the route stream.
            assertTrue(splashVisible && errorVisible && !loadingVisible)
            errorButtonClickListener()
        }
        route.assertValueCount(1)
    }
}
