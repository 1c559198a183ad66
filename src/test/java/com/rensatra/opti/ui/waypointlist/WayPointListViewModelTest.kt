/*
 * Checks that the waypoint list view model turns stops seeded in the database into list rows, a
 * driver name, and splash and loading states. Each test gets a new view model from its factory,
 * built over the base class's application and repository. Data is written in one updateChildren
 * call, the streams are subscribed, and the recorded values are compared only after idle(). The
 * last test skips the database and passes single items straight to buildWayPointUiModel through
 * row().
 */
package com.rensatra.opti.ui.waypointlist

import androidx.core.content.ContextCompat
import com.rensatra.core.driver.data.source.RepositoryTestBase
import com.rensatra.core.driver.extensions.toHHmmString
import com.rensatra.opti.R
import com.rensatra.opti.ui.waypointlist.items.CustomerLocationDeliveryWayPointListItem
import com.rensatra.opti.ui.waypointlist.items.PickupWayPointListItem
import com.rensatra.opti.ui.waypointlist.items.WayPointListItem
import com.rensatra.opti.ui.waypointlist.items.WayPointListItemUiModel
import com.rensatra.opti.ui.waypointlist.pickupstatus.buildWayPointUiModel
import dagger.internal.InstanceFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
class WayPointListViewModelTest : RepositoryTestBase() {
    private lateinit var viewModel: WayPointListViewModel

    @Before
    fun buildViewModel() {
        // Rebuilt before every test, so each test subscribes to a view model with no earlier
        // emissions. The factory takes the application wrapped in a dagger InstanceFactory and the
        // repository wrapped in a javax Provider.
        viewModel = WayPointListViewModelFactory(InstanceFactory.create(application), Provider { repository }).get() as WayPointListViewModel
    }

    private fun color(id: Int) = ContextCompat.getColor(application, id)
    /**
     * Builds the UI model of one item and waits for it, so single rows can be checked without
     * seeding the database.
     */
    private fun row(item: WayPointListItem) = viewModel.buildWayPointUiModel(item).await()

    @Test
    fun everyStopIsListedWithItsTitleOrdersTimeAndPickupStateUnderTheDriversName() {
        // There are four stops: an untyped pickup of o1, pickups typed 1 and 3, and a type-4 stop
        // that names only its related order. The expected tints are orange for o2 and o4, whose
        // driverStatus is 30, and gray for o1, which has none, and for o3, which has 10.
        db.reference.updateChildren(mapOf("drivers/d7/name" to "Omar",
                "scopes/s1/pickupLocations/p5" to mapOf("name" to "Burger Place", "phoneNumber" to "966500000009"),
                "$orders/o1" to order("#1"), "$orders/o2" to order("#2", "driverStatus" to "30"),
                "$orders/o3" to order("#3", "driverStatus" to "10", "customerName" to "Huda"), "$orders/o4" to order("#4", "driverStatus" to "30"),
                "$wayPoints/1" to pickup("p5", "o1"), "$wayPoints/2" to pickup("p5", "o2") + ("type" to "1"),
                "$wayPoints/3" to pickup("p5", "o3") + ("type" to "3"), "$wayPoints/4" to mapOf("type" to "4", "relatedOrders" to listOf("o4"))))
        // Subscribed before idle() so the first emissions are recorded too, such as the splash
        // starting visible before it turns off.
        val name = viewModel.driverName.test()
        val splash = viewModel.splashVisible.test()
        val rows = viewModel.wayPointItems.test()
        idle()

        val time = Date(100L).toHHmmString()
        val orange = color(R.color.orange)
        val gray = color(R.color.gray)
        assertEquals(listOf("Omar"), name.values())
        assertEquals(listOf(true, false), splash.values())
        // The fourth stop, seeded with only its type and relatedOrders, expects "-" for its time;
        // the other rows expect Date(100L) formatted as HH:mm. Sara in rows two and four is not
        // written here, so it comes from the order helper, while o3 sets Huda itself. Only the
        // last emission is compared, as it must hold every row.
        assertEquals(listOf(
                WayPointListItemUiModel(R.drawable.ic_store, "Burger Place", application.getString(R.string.pickup_orders, "#1"), time, R.color.gray, gray),
                WayPointListItemUiModel(R.drawable.ic_customer, "Sara", application.getString(R.string.deliver_orders, "#2"), time, R.color.orange, orange),
                WayPointListItemUiModel(R.drawable.ic_customer, "Huda", application.getString(R.string.deliver_orders, "#3"), time, R.color.gray, gray),
                WayPointListItemUiModel(R.drawable.ic_customer, "Sara", application.getString(R.string.deliver_orders, "#4"), "-", R.color.orange, orange)),
                rows.values().last())
    }

    @Test
    fun withNoStopsTheDriverIsToldNoOrdersAreAssigned() {
        val panel = viewModel.initializationUiModelFlowable.test()
        idle()
        // Each emission is reduced to the text it shows: the loading text first, then the
        // no-orders error.
        assertEquals(listOf(application.getString(R.string.loading_waypoints), application.getString(R.string.no_orders_assigned)),
                panel.values().map { if (it.loadingVisible) it.loadingText else it.errorText })
        // The splash stays visible when there is nothing to list.
        assertTrue(panel.values().last().splashVisible)
    }

    @Test
    fun aPickupShowsTheWaitForNewOrdersUntilItsTimeThenItsOrdersAndACustomerOnlyOnce() {
        // The fourth argument lies ten minutes ahead (600_000 ms), so the wait-for-new-orders text
        // is expected, tinted orange.
        val waiting = row(PickupWayPointListItem("Burger Place", listOf("#1", "#2"), 100L, Date().time + 600_000))
        // Formatting with an empty argument leaves only the fixed text before the placeholder, and
        // only that start is compared because this test does not fix the filled-in part.
        assertTrue(waiting.detailsText.startsWith(application.getString(R.string.waypoint_list_wait_for_new_orders, "")))
        assertEquals(color(R.color.orange), waiting.textTintColor)
        // With null in that argument, the orders are joined as "#1, #2" into the pickup text,
        // tinted gray.
        val due = row(PickupWayPointListItem("Burger Place", listOf("#1", "#2"), 100L, null))
        assertEquals(application.getString(R.string.pickup_orders, "#1, #2") to color(R.color.gray), due.detailsText to due.textTintColor)
        // Two identical customer names give one title, Sara, rather than a joined list.
        assertEquals("Sara", row(CustomerLocationDeliveryWayPointListItem(listOf("Sara", "Sara"), listOf("#1", "#2"), 100L, false)).titleText)
    }
}
