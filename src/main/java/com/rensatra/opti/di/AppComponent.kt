/*
 * Declares the app-level injection graph. A single factory method builds it from the Application,
 * and it exposes the driver core's subcomponent factory. It also lists a members-injection method
 * for every activity, fragment and dialog of the login, route, settings, splash, waypoint-list,
 * pickup and delivery screens. The pickup and delivery flows each have an initialization fragment,
 * an order list and their own dialogs, and every one of these calls the overload for its own type
 * before it uses its injected fields.
 */
package com.rensatra.opti.di

import android.app.Application
import com.rensatra.core.driver.di.CoreComponent
import com.rensatra.opti.ui.login.LoginActivity
import com.rensatra.opti.ui.route.RouteActivity
import com.rensatra.opti.ui.route.RouteInitializationFragment
import com.rensatra.opti.ui.settings.main.SettingsActivity
import com.rensatra.opti.ui.settings.main.SettingsFragment
import com.rensatra.opti.ui.settings.main.SettingsInitializationFragment
import com.rensatra.opti.ui.splash.SplashActivity
import com.rensatra.opti.ui.waypoint.delivery.DeliveryActivity
import com.rensatra.opti.ui.waypoint.delivery.DeliveryInitializationFragment
import com.rensatra.opti.ui.waypoint.delivery.dialog.DeliveryErrorDialogFragment
import com.rensatra.opti.ui.waypoint.delivery.dialog.DeliveryFailureCauseDialogFragment
import com.rensatra.opti.ui.waypoint.delivery.orderslist.DeliveryOrderListActivity
import com.rensatra.opti.ui.waypoint.delivery.orderslist.OrderListFragment
import com.rensatra.opti.ui.waypoint.delivery.orderslist.dialog.ConfirmationDialogFragment
import com.rensatra.opti.ui.waypoint.delivery.orderslist.dialog.FailureCauseDialogFragment
import com.rensatra.opti.ui.waypoint.pickup.PickupActivity
import com.rensatra.opti.ui.waypoint.pickup.PickupInitializationFragment
import com.rensatra.opti.ui.waypoint.pickup.barcodedetection.PickupOrderBarcodeScanningActivity
import com.rensatra.opti.ui.waypoint.pickup.orderslist.PickupOrderListActivity
import com.rensatra.opti.ui.waypoint.pickup.orderslist.dialogs.PickupActualStateDialog
import com.rensatra.opti.ui.waypoint.pickup.orderslist.dialogs.PickupAllOrdersDialog
import com.rensatra.opti.ui.waypoint.pickup.orderslist.dialogs.UnknownErrorDialog
import com.rensatra.opti.ui.waypointlist.WayPointListActivity
import com.rensatra.opti.ui.waypointlist.WayPointListInitializationFragment

/**
 * Each screen or dialog that needs its fields filled gets its own inject overload. Overloads are
 * chosen by the argument's static type, so a subclass without its own entry resolves to the
 * nearest declared supertype.
 */
interface AppComponent {
    /**
     * App builds the graph with AppComponentImpl.builder().create(this) inside a lazy property, so
     * it is built once per App instance.
     */
    interface Factory {
        /**
         * The whole graph is built from the Application, so nothing here should hold an Activity
         * context.
         */
        fun create(application: Application): AppComponent
    }

    /**
     * Exposed so callers can build CoreComponent instances from this component.
     */
    val subcomponentFactory: CoreComponent.Factory

    /**
     * Adding a screen means adding an overload here. A screen whose type and supertypes all lack
     * an entry does not compile when it calls inject, rather than being skipped silently.
     */
    fun inject(loginActivity: LoginActivity)
    fun inject(deliveryActivity: DeliveryActivity)
    fun inject(deliveryErrorDialogFragment: DeliveryErrorDialogFragment)
    fun inject(deliveryFailureCauseDialogFragment: DeliveryFailureCauseDialogFragment)
    fun inject(deliveryOrderListActivity: DeliveryOrderListActivity)
    fun inject(waypointListActivity: WayPointListActivity)
    fun inject(routeActivity: RouteActivity)
    fun inject(settingsActivity: SettingsActivity)
    fun inject(splashActivity: SplashActivity)
    /**
     * The initialization fragments have entries separate from their activities. Injecting an
     * activity fills only that activity's own fields, so each fragment must call its own overload.
     */
    fun inject(deliveryInitializationFragment: DeliveryInitializationFragment)
    fun inject(routeInitializationFragment: RouteInitializationFragment)
    fun inject(settingsInitializationFragment: SettingsInitializationFragment)

    fun inject(wayPointListInitializationFragment: WayPointListInitializationFragment)
    fun inject(pickupActivity: PickupActivity)
    fun inject(pickupInitializationFragment: PickupInitializationFragment)
    fun inject(pickupOrderListActivity: PickupOrderListActivity)
    fun inject(pickupOrderBarcodeActivity: PickupOrderBarcodeScanningActivity)
    /**
     * The parameter names do not matter; only the parameter type selects the overload.
     */
    fun inject(fragment: SettingsFragment)
    /**
     * The pickup dialogs are fragments as well, and each one is injected on its own, apart from
     * the order list.
     */
    fun inject(unknownErrorDialog: UnknownErrorDialog)
    fun inject(pickupAllOrdersDialog: PickupAllOrdersDialog)
    fun inject(pickupActualStateDialog: PickupActualStateDialog)
    /**
     * Fully qualified because the imported OrderListFragment is the delivery one. The two classes
     * share a simple name, and these overloads differ only by parameter type.
     */
    fun inject(pickupOrderListFragment: com.rensatra.opti.ui.waypoint.pickup.orderslist.OrderListFragment)
    fun inject(confirmationDialogFragment: ConfirmationDialogFragment)
    fun inject(failureCauseDialogFragment: FailureCauseDialogFragment)
    /**
     * This is the delivery OrderListFragment from the import, not the pickup one declared above.
     */
    fun inject(orderListFragment: OrderListFragment)

}
