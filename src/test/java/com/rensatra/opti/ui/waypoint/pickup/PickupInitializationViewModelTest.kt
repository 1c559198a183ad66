/*
 * Checks the pickup start screen's view model. A seeded pickup stop at store p5 with orders o1 and
 * o2 yields the shown texts, a call to the store gated by the CALL_PHONE permission, and an action
 * that opens the order list. An empty database gives the error splash instead.
 */
package com.rensatra.opti.ui.waypoint.pickup

import android.Manifest
import com.rensatra.core.driver.data.source.RepositoryTestBase
import dagger.internal.InstanceFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
class PickupInitializationViewModelTest : RepositoryTestBase() {
    private val viewModel by lazy {
        PickupInitializationViewModelFactory(InstanceFactory.create(application), Provider { repository }).get() as PickupInitializationViewModel
    }

    @Test
    fun thePickupShowsItsStoreAndOrdersAndCallsTheStoreOnceCallingIsAllowed() {
        db.reference.updateChildren(mapOf("$wayPoints/1" to pickup("p5", "o1", "o2"), "$orders/o1" to order("#1"), "$orders/o2" to order("#2"),
                "scopes/s1/pickupLocations/p5" to mapOf("name" to "Burger Place", "phoneNumber" to "966500")))
        val splash = viewModel.loadingStateFlowable.test()
        val models = viewModel.pickupUiModelFlowable.test()
        val permissionAsked = viewModel.requestCallPermissionFlowable.test()
        val dialled = viewModel.phoneUriFlowable.test()
        val orderList = viewModel.pickupActionFlowable.test()
        idle()
        assertEquals(false, splash.values().last())
        val model = models.values().last()
        // The store's stored number 966500 is shown with a leading plus, and the order numbers are
        // joined after an "Orders:" label.
        assertEquals(listOf("Orders: #1, #2", "Burger Place", "+966500"), listOf(model.orderNumbersText, model.locationNameText, model.locationPhoneText))

        model.phoneCallAction()
        idle()
        permissionAsked.assertValueCount(1)
        // The first tap only asks for permission. After the grant, acknowledgeError on the call
        // helper retries, and the dial Uri is emitted once.
        dialled.assertNoValues()
        shadowOf(application).grantPermissions(Manifest.permission.CALL_PHONE)
        viewModel.phoneCallViewModel.acknowledgeError()
        idle()
        assertEquals("tel:+966500", dialled.values().single().toString())

        model.pickupAction()
        // The pickup action emits one event on the order-list stream.
        orderList.assertValueCount(1)
    }

    @Test
    fun aStopThatIsNoPickupShowsTheErrorSplashWhoseButtonRetries() {
        // Nothing is seeded here, so the stop is not a pickup and the splash shows the generic
        // error with a Retry button.
        val splash = viewModel.initializationUiModelFlowable.test()
        val retries = viewModel.retryFlowable.test()
        idle()
        val model = splash.values().last()
        assertEquals(listOf(true, true, "An unknown error occurred.", "Retry"), listOf(model.splashVisible, model.errorVisible, model.errorText, model.errorButtonText))
        model.errorButtonClickListener()
        retries.assertValueCount(1)
    }
}
