/*
 * Tests RouteViewModel against RepositoryTestBase's database; the view model is built lazily by
 * its factory, so a test can seed data first. Helpers build orders and delivery way points as raw
 * maps written under the base class's $wayPoints and $orders paths, alongside its pickup, order,
 * location and drive helpers. Tests subscribe to the view model's flowables, change the data, run
 * idle() and assert what was emitted, or call the builders and filters directly with way point
 * objects. Some tests drive the real RouteActivity to check intents, logs and the map camera.
 */
package com.rensatra.opti.ui.route

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.location.LocationManager
import android.net.Uri
import android.view.View
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.FirebaseAuth
import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.DeliveryOrder
import com.rensatra.core.driver.data.delivery.TimeInterval
import com.rensatra.core.driver.data.source.RepositoryTestBase
import com.rensatra.opti.R
import com.rensatra.opti.ui.route.builder.buildContactCustomerUiModel
import com.rensatra.opti.ui.route.builder.buildWayPointUiModel
import com.rensatra.opti.ui.route.waypoint.RouteAcceptedPickupWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteCustomerLocationDeliveryWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteDriverBaseWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteHomeWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteNeigborhoodLocationDeliveryWayPoint
import com.rensatra.opti.ui.route.waypoint.RoutePendingPickupWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteUnspecifiedLocationDeliveryWayPoint
import com.rensatra.opti.ui.route.waypoint.RouteWayPoint
import dagger.internal.InstanceFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
class RouteViewModelTest : RepositoryTestBase() {
    /**
     * lazy, so tests that write to the database first create the view model afterwards.
     */
    private val vm by lazy { RouteViewModelFactory(InstanceFactory.create(application), Provider { repository }).get() as RouteViewModel }
    private val here = Coordinate(24.2, 46.2)
    /**
     * Matches the plannedTime of 100 to 200 that delivery() writes.
     */
    private val time = TimeInterval(100, 200)

    /**
     * The name fills two positional arguments, the customer and phone follow the two status
     * values, and the remaining fields are zero or null.
     */
    private fun deliveryOrder(name: String, customer: String, phone: String = "966500000001") = DeliveryOrder(name, DeliveryOrder.OrderStatus.NEW,
            DeliveryOrder.DriverStatus.IDLE, customer, phone, name, "", 0, 0, 0, 0, 0, null, null, null)

    /**
     * A delivery way point as the database stores it: a type code, the fixed location 24.2/46.2,
     * planned time 100 to 200 and the related order ids.
     */
    private fun delivery(type: String, vararg orderIds: String) = mapOf("type" to type, "location" to mapOf("lat" to 24.2, "lng" to 46.2),
            "plannedTime" to mapOf("start" to 100L, "end" to 200L), "relatedOrders" to orderIds.toList())

    /**
     * An order whose brand has both an English and an Arabic name, used by the contact tests.
     */
    private fun brandedOrder(name: String) = order(name, "customerPhoneNumber" to "966500000001",
            "brandName" to mapOf("englishName" to "Burger", "arabicName" to "برجر"))

    @Test
    fun eachWayPointKindGetsItsCard() {
        val orders = listOf(deliveryOrder("A-1", "Sara"), deliveryOrder("A-2", "Sara"), deliveryOrder("A-3", " "))
        val opened = vm.openWayPointDetailsFlowable.test()
        // Calls detailsAction on each card, so the opened-details stream records which way points
        // can be opened.
        fun card(wayPoint: RouteWayPoint) = vm.buildWayPointUiModel(wayPoint).blockingGet().run {
            detailsAction()
            listOf(typeText, titleText, descriptionText, "$imageVisible/$detailsButtonVisible")
        }
        val accepted = RouteAcceptedPickupWayPoint("1", listOf("1"), 3, "Store One", here, time)
        val customer = RouteCustomerLocationDeliveryWayPoint("2", orders, here, time)
        // A pending pickup yields an empty card, with no image and no details button.
        assertEquals(listOf("", "", "", "false/false"), card(RoutePendingPickupWayPoint("0", here, listOf("o1"))))
        // "3 orders" comes from the count 3 passed to the accepted pickup, not from its single
        // related id.
        assertEquals(listOf("Pickup", "3 orders", "Store One", "true/true"), card(accepted))
        // The order names are joined with ", ", and the description is Sara even though A-3's
        // customer name is blank.
        assertEquals(listOf("Delivery", "Orders: A-1, A-2, A-3", "Sara", "true/true"), card(customer))
        // Neighbourhood and unspecified deliveries get the same card as a customer-location
        // delivery.
        assertEquals(card(customer), card(RouteNeigborhoodLocationDeliveryWayPoint("3", orders, here, time)))
        assertEquals(card(customer), card(RouteUnspecifiedLocationDeliveryWayPoint("4", orders)))
        val home = listOf("Home base", "Home base", "Return to the home base", "true/false")
        assertEquals(home, card(RouteHomeWayPoint("5", here, time)))
        // The driver base, with its empty id, renders exactly like the home base.
        assertEquals(home, card(RouteDriverBaseWayPoint("", here)))
        // Opens in call order: "2" appears three times because card(customer) runs at each of the
        // three comparisons. The pending pickup, the home and the driver base open nothing.
        assertEquals(listOf("1", "2", "2", "3", "2", "4"), opened.values().map { it.id })
    }

    @Test
    fun contactModelCallsAndMessagesTheCustomerWithAPlusPrefix() {
        // The title uses the order's customer name.
        val model = vm.buildContactCustomerUiModel(deliveryOrder("A-1", "Sara"), "Burger", "برجر").blockingGet()
        assertEquals("Contact Sara to get directions.", model.title)
        val opened = vm.openUriFlowable.test()
        model.messageClickListener()
        // The message text is in Arabic, then English, with the brand names filled in, and it is
        // URL-encoded into the link.
        val text = "مرحباً، أنا سائق برجر. هل يمكنك مشاركة موقعك لتوصيل طلبك؟\nHello, this is your driver. Could you share your location for Burger’s order?"
        // The phone number gets a "+" before it in the link.
        assertEquals(Uri.parse("https://api.whatsapp.com/send?phone=+966500000001&text=" + Uri.encode(text)), opened.values().single())

        val dialed = vm.dialPhoneFlowable.test()
        val permissionAsked = vm.requestCallPermissionFlowable.test()
        // Without CALL_PHONE, each of the two taps asks for the permission and dials nothing.
        repeat(2) { model.callClickListener() }
        permissionAsked.assertValues(true, true)
        shadowOf(application).grantPermissions(Manifest.permission.CALL_PHONE)
        // After the grant, acknowledgeError lets the pending call go through, and exactly one dial
        // is emitted.
        vm.phoneCallViewModel.acknowledgeError()
        dialed.assertValue(Uri.parse("tel:+966500000001"))

        // A null order makes the builder's Single fail with IllegalArgumentException instead of
        // building a model.
        vm.buildContactCustomerUiModel(null, "Burger", "برجر").test().assertError(IllegalArgumentException::class.java)
    }

    @Test
    fun startingTheTripOfAPendingPickupShowsTheAcceptedPickup() {
        db.reference.updateChildren(mapOf("$wayPoints/1" to pickup("p1", "o1"), "$orders/o1" to order("A-1", "driverStatus" to "0"),
                "scopes/s1/pickupLocations/p1/englishName" to "Store One"))
        val cards = vm.wayPointUiModel.test()
        val startTrip = vm.showStartTripFlowable.test()
        val hidden = vm.hideStartTripFlowable.test()
        val splash = vm.splashVisibleFlowable.test()
        vm.acceptOrdersFlowable.test()
        idle()
        // Before the trip, the pending pickup shows the empty card.
        assertEquals("", cards.values().last().typeText)
        val hiddenBefore = hidden.valueCount()

        startTrip.values().single().startTripClickListener()
        // The trip is started and a fix at 24.5/46.5 is delivered; the order's driverStatus then
        // reads "10", and the card becomes an accepted pickup with one order.
        drive(location(24.5, 46.5, 10f))
        assertEquals("10", read("$orders/o1/driverStatus"))
        assertEquals(listOf("Pickup", "1 order", "Store One"), cards.values().last().run { listOf(typeText, titleText, descriptionText) })
        assertEquals(hiddenBefore + 1, hidden.valueCount())
        // The splash was visible and then hidden; distinct() drops the repeated values.
        assertEquals(listOf(true, false), splash.values().distinct())

        // the pickup is done, and a new one follows: only the current way point drives the card
        db.reference.updateChildren(mapOf("$wayPoints/1" to null, "$orders/o1" to null, "$orders/o2" to order("A-2", "driverStatus" to "0"), "$wayPoints/2" to pickup("p1", "o2")))
        idle()
        assertEquals(2, startTrip.valueCount())
        startTrip.values().last().startTripClickListener()
        drive(location(24.5, 46.5, 10f))
        assertEquals(listOf(null, "10"), listOf(read("$orders/o1"), read("$orders/o2/driverStatus")))
    }

    @Test
    fun directionsOpenNavigationToTheDestinationCurrentAtTheTapAndLogTheRequest() {
        db.reference.updateChildren(mapOf("$wayPoints/1" to mapOf("type" to "4", "relatedOrders" to listOf("o1")), "$orders/o1" to brandedOrder("A-1")))
        val controller = Robolectric.buildActivity(RouteActivity::class.java).setup()
        val route = controller.get()
        idle()
        // This tap comes while the way point has no location; the location arrives afterwards, and
        // the earlier tap still starts no navigation.
        route.findViewById<View>(R.id.directionsButton).performClick()
        db.getReference("$wayPoints/1").setValue(delivery("1", "o1"))
        idle()
        assertNull("a tap without a destination does nothing", shadowOf(route).nextStartedActivity)
        route.findViewById<View>(R.id.directionsButton).performClick()
        idle()
        // The second tap navigates to the location current at that moment.
        assertEquals(Uri.parse("google.navigation:q=24.2,46.2"), shadowOf(route).nextStartedActivity.data)
        // Each navigation request is logged with type "100" and the destination coordinate;
        // single() requires exactly one such entry.
        assertEquals(mapOf("type" to "100", "coordinate" to mapOf("lat" to 24.2, "lng" to 46.2)),
                (read("logs/d7") as Map<*, *>).values.single { (it as Map<*, *>)["type"] == "100" })

        // the map follows the next destination too
        db.getReference("$wayPoints/1").setValue(delivery("1", "o1") + ("location" to mapOf("lat" to 24.3, "lng" to 46.3)))
        idle()
        var target: LatLng? = null
        (route.supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment).getMapAsync { target = it.cameraPosition.target }
        idle()
        assertEquals(LatLng(24.3, 46.3), target)
        // Tears the activity down so its subscriptions end with the test.
        controller.pause().stop().destroy()
    }

    @Test
    fun unspecifiedAndNeighborhoodDeliveriesGetTheContactOverlayAndBanner() {
        db.reference.updateChildren(mapOf("$wayPoints/1" to mapOf("type" to "4", "relatedOrders" to listOf("o1")), "$orders/o1" to brandedOrder("A-1")))
        val overlay = vm.showContactCustomerOverlayFlowable.test()
        val hideOverlay = vm.hideContactCustomerOverlayFlowable.test()
        val banner = vm.showContactCustomerWarningFlowable.test()
        val hideBanner = vm.hideContactCustomerWarningFlowable.test()
        idle()
        // The overlay's title uses the customer name from the order.
        assertEquals("Contact Sara to get directions.", overlay.values().single().title)
        val (overlayHidden, bannerHidden) = hideOverlay.valueCount() to hideBanner.valueCount()

        // Switching the way point to type "3" hides the overlay once and shows the banner, without
        // hiding the banner.
        db.getReference("$wayPoints/1").setValue(delivery("3", "o1"))
        idle()
        assertEquals(overlayHidden + 1, hideOverlay.valueCount())
        assertEquals("Contact Sara to get directions.", banner.values().single().title)
        assertEquals(bannerHidden, hideBanner.valueCount())
    }

    @Test
    fun initializationShowsPermissionAndGpsErrorsWithTheirActions() {
        // Subscribing to the way points starts initialization, so its errors are produced.
        vm.wayPointUiModel.test()
        val askPermission = vm.fineLocationNotGrantedFlowable.test()
        shadowOf(application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // With the permission denied, initialization stops at the permission error, shown over the
        // splash.
        repository.requestLocationPermission()
        idle()
        var state = vm.initializationUiModels.test().values().single()
        assertEquals(listOf(true, "The app needs access to your location.", "Grant access"), listOf(state.splashVisible, state.errorText, state.errorButtonText))
        askPermission.assertValue(true)

        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val openSettings = vm.openLocationSettingsFlowable.test()
        // The permission is granted and GPS is turned off before the button reruns initialization,
        // which now stops at the GPS step.
        state.errorButtonClickListener()
        idle()
        state = vm.initializationUiModels.test().values().single()
        assertEquals(listOf("Turn on GPS to continue.", "Enable"), listOf(state.errorText, state.errorButtonText))
        // In the GPS error state, the button asks to open the location settings.
        state.errorButtonClickListener()
        openSettings.assertValue(true)
    }

    @Test
    fun fixingAvailabilitySetsTheDriverAvailable() {
        // The driver starts unavailable, so the banner shows first.
        db.getReference("drivers/d7/available").setValue(false)
        val banner = vm.availabilityBannerVisibleFlowable.test()
        val message = vm.availabilityMessageFlowable.test()
        idle()
        // Setting the driver available writes true, hides the banner and emits one confirmation
        // message.
        vm.setAvailabilitySubject.onNext(true)
        idle()
        assertEquals(true, read("drivers/d7/available"))
        assertEquals(listOf(true, false), banner.values())
        message.assertValue("You are now available for new orders.")
    }

    @Test
    fun doneWithTheWhitelistGuideDeletesTheProcessRecordsAndSignOutLeavesTheRoute() {
        db.getReference("drivers/d7/pids").setValue(mapOf("1" to mapOf("pid" to 5L, "timestamp" to 1000L)))
        // Finishing the whitelist guide deletes the stored pids; requestRefresh and idle() let the
        // deletion complete before the read.
        vm.finishAddingToWhitelistCompletable().test()
        vm.requestRefresh()
        idle()
        assertNull(read("drivers/d7/pids"))

        val signedOut = vm.userSignedOutFlowable.test()
        FirebaseAuth.getInstance().signOut()
        idle()
        // Sign-out emits Unit exactly once.
        signedOut.assertValue(Unit)
    }

    @Test
    fun aNewDestinationAndANewPickupAreNotified() {
        val notifications = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A lambda, so each call reads the notifications present at that moment.
        val channels = { shadowOf(notifications).allNotifications.map { it.channelId } }
        db.reference.updateChildren(mapOf("$wayPoints/ab01" to delivery("1", "o1"), "$orders/o1" to order("A-1"), "$orders/o2" to order("A-2", "driverStatus" to "0")))
        // Both completables are subscribed, so changes and transitions are both being watched.
        vm.wayPointChangesCompletable().test()
        vm.wayPointTransitionsCompletable().test()
        idle()
        // The first way point is only the starting state, so nothing is notified.
        assertEquals(emptyList<String>(), channels())
        // A way point with another id and a location 0.1 degree away counts as a changed
        // destination and notifies on the waypoint_changed channel.
        db.reference.updateChildren(mapOf("$wayPoints/ab01" to null, "$wayPoints/cd01" to delivery("1", "o1") + ("location" to mapOf("lat" to 24.3, "lng" to 46.3))))
        idle()
        assertEquals(listOf("waypoint_changed"), channels())

        notifications.cancelAll()
        // cancelAll clears the earlier notification, so only the pending pickup that follows the
        // delivery is counted, on the new_order channel.
        db.reference.updateChildren(mapOf("$wayPoints/cd01" to null, "$wayPoints/ef01" to pickup("p1", "o2")))
        idle()
        assertEquals(listOf("new_order"), channels())
    }

    @Test
    fun destinationChangesNeedAnotherBrandAndAMoveAndTransitionsAPendingPickup() {
        // Both filters take the previous and the next way point as a pair; the cases below trace
        // their rules.
        val change = RouteViewModel.WayPointChangeFilter(vm)
        fun at(id: String, lat: Double) = RouteDriverBaseWayPoint(id, Coordinate(lat, 46.0))
        // Ids with different prefixes and a move of 0.00002 degree count as a change.
        assertTrue(change.apply(at("X-01", 24.70000) to at("Y-01", 24.70002)))
        // The same "X" prefix is no change, even after a move of 0.1 degree.
        assertFalse(change.apply(at("X-01", 24.70000) to at("X-02", 24.8)))
        // A move of 0.000005 degree is too small to count as a change.
        assertFalse(change.apply(at("X-01", 24.70000) to at("Y-01", 24.700005)))
        // Going from an unspecified delivery, which has no location, to a located way point
        // counts; the reverse does not.
        assertTrue(change.apply(RouteUnspecifiedLocationDeliveryWayPoint("X-01", emptyList()) to at("Y-01", 24.7)))
        assertFalse(change.apply(at("X-01", 24.7) to RouteUnspecifiedLocationDeliveryWayPoint("Y-01", emptyList())))
        assertTrue("the driver base has an empty id", change.apply(at("X-01", 24.7) to at("", 24.8)))

        val pending = RoutePendingPickupWayPoint("P-01", here, listOf("o1"))
        val transition = RouteViewModel.WayPointTransitionFilter
        // True when the next way point is a pending pickup and the previous one is not; pending to
        // pending and pending to base are both false.
        assertTrue(transition.apply(at("X-01", 24.7) to pending))
        assertFalse(transition.apply(pending to pending))
        assertFalse(transition.apply(pending to at("X-01", 24.7)))
    }
}
