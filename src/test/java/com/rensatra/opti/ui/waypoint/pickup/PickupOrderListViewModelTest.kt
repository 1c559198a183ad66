/*
 * Tests the pickup order-list view model and its activity. It covers the rows built from the
 * stop's orders and which orders may be ticked. It also covers the confirmation path through
 * incomplete-selection and outdated-state prompts before the orders are marked picked up, and the
 * unknown error when the stop is not a pickup. All tests share one list subscriber, created
 * lazily, which rows() starts, settles and reads from.
 */
package com.rensatra.opti.ui.waypoint.pickup

import com.rensatra.core.driver.data.source.RepositoryTestBase
import com.rensatra.opti.ui.waypoint.pickup.orderslist.OrderListFragment
import com.rensatra.opti.ui.waypoint.pickup.orderslist.PickupOrderListActivity
import com.rensatra.opti.ui.waypoint.pickup.orderslist.PickupOrderListViewModel
import com.rensatra.opti.ui.waypoint.pickup.orderslist.PickupOrderListViewModelFactory
import com.rensatra.opti.ui.waypoint.pickup.orderslist.model.Confirmation
import com.rensatra.opti.ui.waypoint.pickup.orderslist.model.PickupOrderListItemUiModel
import dagger.internal.InstanceFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
class PickupOrderListViewModelTest : RepositoryTestBase() {
    private val viewModel by lazy {
        PickupOrderListViewModelFactory(InstanceFactory.create(application), Provider { repository }).get() as PickupOrderListViewModel
    }
    /**
     * Lazy, so the view model and its subscription are created only after a test seeds its data.
     * It is shared, so rows() and later reads see the same recorded values.
     */
    private val lists by lazy { viewModel.orderListUiFlowable.test() }

    /** The list as the fragment shows it once the stop has loaded. */
    private fun rows(): List<PickupOrderListItemUiModel> {
        // Touching lists subscribes before idling, so the loaded list is recorded. triggerActions
        // then runs the work queued on the computation scheduler.
        lists
        idle()
        computation.triggerActions()
        return lists.values().last().orderList
    }

    @Test
    fun rowsShowEachOrdersReadinessAndPricesInNameOrderAndOnlyReadyOnesCanBeTicked() {
        // 95 seconds ahead shows as "01:35", and the pattern allows down to "01:30" for time spent
        // before the row is built.
        val waitUntil = System.currentTimeMillis() + 95_000
        // Sorted by name, the rows are o2 ("#1", status "10", in progress), o3 ("#2", waiting) and
        // o1 ("#3", ready).
        db.reference.updateChildren(mapOf("$wayPoints/1" to pickup("p5", "o1", "o2", "o3"), "$orders/o1" to order("#3"),
                "$orders/o2" to order("#1", "orderStatus" to "10"), "$orders/o3" to order("#2", "waitUntil" to waitUntil)))
        val rows = rows()
        assertEquals(listOf("Order #1", "Order #2", "Order #3"), rows.map { it.nameText })
        assertEquals("In progress", rows[0].readinessText)
        assertTrue(rows[1].readinessText, rows[1].readinessText.matches(Regex("Wait for new orders: 01:3[0-5]")))
        assertEquals("Ready", rows[2].readinessText)
        assertEquals(listOf("Total: 50", "Delivery: 10", "Pay store: 40", "Collect from customer: 60"),
                rows[2].run { listOf(totalPriceText, deliveryChargeText, payStoreText, collectFromCustomerText) })
        // Rows that are not ready are dimmed to 0.7 alpha and cannot be ticked. The ready row
        // ticks on the first tap and unticks on the second.
        assertEquals(listOf(0.7f, 0.7f, 1.0f), rows.map { it.backgroundAlpha })

        val ticks = rows.map { it.checkBoxFlowable.test() }
        rows.forEach { it.checkBoxAction() }
        assertEquals(listOf(false, false, true), ticks.map { it.values().last() })
        rows[2].checkBoxAction()
        assertEquals(false, ticks[2].values().last())
    }

    @Test
    fun aRecreatedScreenShowsOneList() {
        db.reference.updateChildren(mapOf("$wayPoints/1" to pickup("p5", "o1"), "$orders/o1" to order("#1")))
        val screen = Robolectric.buildActivity(PickupOrderListActivity::class.java).setup().recreate()
        idle()
        // After recreation, exactly one list fragment must be attached.
        assertEquals(1, screen.get().supportFragmentManager.fragments.count { it is OrderListFragment })
    }

    @Test
    fun confirmingAsksForAllOrdersThenForTheActualStateWhenOfflineThenPicksTheOrdersUp() {
        db.reference.updateChildren(mapOf("$wayPoints/1" to pickup("p5", "o1", "o2"), "$orders/o1" to order("#1"), "$orders/o2" to order("#2")))
        val allOrders = viewModel.incompleteSelectionFlowable.test()
        val actualState = viewModel.outdatedPickupFlowable.test()
        val unknownError = viewModel.confirmationErrorFlowable.test()
        val done = viewModel.retryOrConfirmFlowable.test()
        val rows = rows()
        rows.forEach { it.checkBoxFlowable.test() }

        rows[0].checkBoxAction()
        viewModel.requestSubject.onNext(Confirmation)
        idle()
        // With only o1 ticked, confirming raises the incomplete-selection prompt and nothing else.
        assertEquals(listOf(1, 0, 0), listOf(allOrders, actualState, done).map { it.valueCount() })

        viewModel.refresh()
        rows[1].checkBoxAction()
        db.goOffline()
        viewModel.requestSubject.onNext(Confirmation)
        drive(location(24.1, 46.1, 0f))
        // The selection survives refresh, so both orders are ticked now. While offline, the
        // confirmation reports an outdated pickup, and o1's orderStatus still reads "20".
        assertEquals(listOf(1, 1, 0), listOf(allOrders, actualState, done).map { it.valueCount() })
        assertEquals("20", read("$orders/o1/orderStatus"))

        viewModel.refresh()
        db.goOnline()
        viewModel.requestSubject.onNext(Confirmation)
        drive(location(24.1, 46.1, 0f))
        // Back online, the same confirmation succeeds: both orders get driverStatus "30" and all
        // waypoints are removed, with no unknown error.
        assertEquals(listOf(1, 1, 1, 0), listOf(allOrders, actualState, done, unknownError).map { it.valueCount() })
        assertEquals(listOf("30", "30"), listOf(read("$orders/o1/driverStatus"), read("$orders/o2/driverStatus")))
        assertNull(read(wayPoints))
    }

    @Test
    fun aStopThatIsNoPickupShowsTheErrorWithRetryAndItsConfirmationTheUnknownError() {
        val unknownError = viewModel.confirmationErrorFlowable.test()
        val retries = viewModel.retryOrConfirmFlowable.test()
        rows()
        val model = lists.values().last()
        // With nothing seeded, the list and loader are hidden and the generic error is shown.
        // Confirming here emits the unknown error, and the error button emits a retry.
        assertEquals(listOf(false, false, true), listOf(model.orderListVisible, model.loadingVisible, model.errorVisible))
        assertEquals("An unknown error occurred.", model.errorTitleText)

        viewModel.requestSubject.onNext(Confirmation)
        idle()
        unknownError.assertValueCount(1)
        model.errorButtonAction()
        retries.assertValueCount(1)
    }
}
