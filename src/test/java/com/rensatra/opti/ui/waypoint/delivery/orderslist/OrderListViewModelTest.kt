/*
 * Exercises the delivery order-list view model and its activity over waypoint 5, whose two orders
 * sit at location L1: o1 is named "#2" and needs code "1234", and o2 is named "#1". Confirming
 * walks through a chain of prompts: a failure cause when some orders are unticked, then the
 * order's code, then a camera proof photo. Only after that are statuses written and the waypoint
 * removed. Each prompt is answered by calling back into the view model or the repository.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import android.Manifest
import androidx.work.Configuration
import androidx.work.WorkManager
import com.rensatra.core.driver.data.delivery.DeliveryResult
import com.rensatra.core.driver.data.source.RepositoryTestBase
import com.rensatra.opti.App
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListIdleState
import dagger.internal.InstanceFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class OrderListViewModelTest : RepositoryTestBase() {

    private val viewModel by lazy {
        OrderListViewModelFactory(InstanceFactory.create(application), Provider { repository }).get() as OrderListViewModel
    }

    /**
     * The argument sets the waypoint type, with "1" and "4" both used below; everything else is
     * seeded the same.
     */
    private fun seed(wayPointType: String) = db.reference.updateChildren(mapOf(
            "$wayPoints/5" to mapOf("type" to wayPointType, "location" to mapOf("lat" to 24.2, "lng" to 46.2),
                    "plannedTime" to mapOf("start" to 100L, "end" to 200L), "relatedOrders" to listOf("o1", "o2")),
            "$orders/o1" to order("#2", "deliveryLocationId" to "L1", "otp" to "1234"),
            "$orders/o2" to order("#1", "deliveryLocationId" to "L1"),
            "scopes/s1/deliveryLocations/L1" to mapOf("verified" to false)))

    @Test
    fun theOrdersAreListedByNameAndARowTogglesItsCheckBox() {
        seed("1")
        val list = viewModel.uiModelFlowable.test()
        idle()
        computation.triggerActions()
        val rows = list.values().last().orderList
        // Rows are sorted by name, so o2 ("#1") comes first and o1 ("#2") is rows[1].
        assertEquals(listOf("Order #1", "Order #2"), rows.map { it.nameText })
        val checked = rows[1].checkBoxChecked.test()
        rows[1].checkBoxAction()
        rows[1].checkBoxAction()
        // The tick stream starts unchecked and each tap flips it, so two taps give false, true,
        // false.
        checked.assertValues(false, true, false)
    }

    @Test
    fun aRecreatedScreenShowsOneList() {
        seed("1")
        val screen = Robolectric.buildActivity(DeliveryOrderListActivity::class.java).setup().recreate()
        idle()
        // After the activity is recreated, exactly one list fragment must be attached.
        assertEquals(1, screen.get().supportFragmentManager.fragments.count { it is OrderListFragment })
    }

    @Test
    fun confirmingMarksTheSelectedOrdersDeliveredAndTheOthersFailedAfterCodeAndProofPhoto() {
        seed("1")
        val askCause = viewModel.failureCauseRequested.test()
        val askCode = viewModel.deliveryCode.test()
        val askCamera = viewModel.codeVerified.test()
        val camera = viewModel.photoUri.test()
        val done = viewModel.confirmationEvents.test()
        val list = viewModel.uiModelFlowable.test()
        idle()
        computation.triggerActions()
        // Only o1 is ticked, so o2 is left to fail and a cause is asked for. The code asked for is
        // o1's "1234".
        val order1 = list.values().last().orderList[1]
        order1.checkBoxChecked.test()
        order1.checkBoxAction()
        viewModel.requestSubject.onNext(DeliveryOrderListIdleState)
        drive(location(24.2, 46.2, 0f))
        askCause.assertValueCount(1)
        askCode.assertValue("1234")
        viewModel.selectedFailedStatus(DeliveryResult.FAILED_CUSTOMER_REJECTED_LATE_ORDER)
        viewModel.postVerificationResult(true)
        idle()
        askCamera.assertValueCount(1)
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        repository.requestCameraPermission()
        idle()
        // With CAMERA granted, the proof photo is offered as a content Uri, and the photo retry
        // step completes the confirmation.
        assertEquals("content", camera.values().single().scheme)
        viewModel.photoRetrySubject.onNext(Unit)
        idle()
        done.assertValueCount(1)
        // o1 is written as delivered ("70"), o2 as failed with the late-order cause ("81"), and
        // waypoint 5 is deleted.
        assertEquals(listOf("70", "81"), listOf(read("$orders/o1/driverStatus"), read("$orders/o2/driverStatus")))
        assertNull(read("$wayPoints/5"))
    }

    @Test
    fun cancellingTheFailureCauseReturnsToTheListWithTheSelectionKept() {
        seed("4")
        val handled = viewModel.requestHandled.test()
        val locked = viewModel.lockVisible.test()
        val askCause = viewModel.failureCauseRequested.test()
        val confirmable = viewModel.confirmButtonVisible.test()
        viewModel.confirmationEvents.test()
        idle()
        // The confirm button turns visible only once the orders have loaded.
        confirmable.assertValues(false, true)
        viewModel.requestSubject.onNext(DeliveryOrderListIdleState)
        idle()
        askCause.assertValueCount(1)
        viewModel.clearSelection()
        idle()
        // Clearing the selection after the cause prompt releases the lock and counts as a second
        // handled request, returning to the list.
        locked.assertValues(false, true, false)
        handled.assertValueCount(2)

        // the next attempt, with every order failed, is written once its code is answered
        viewModel.requestSubject.onNext(DeliveryOrderListIdleState)
        viewModel.selectedFailedStatus(DeliveryResult.FAILED_CUSTOMER_NOT_AVAILABLE)
        drive(location(24.2, 46.2, 0f))
        // After the clear no order is ticked, so the not-available cause reaches o1 too. Its
        // status stays empty before verification, then reads "80" with otpConfirmed set to true.
        assertNull(read("$orders/o1/driverStatus"))
        viewModel.postVerificationResult(true)
        idle()
        assertEquals(listOf("80", true), listOf(read("$orders/o1/driverStatus"), read("$orders/o1/otpConfirmed")))
    }
}
