/*
 * RxJava filter over pickup order-list states.
 */
package com.rensatra.opti.ui.waypoint.pickup.orderslist

import com.rensatra.opti.ui.waypoint.pickup.orderslist.model.Confirmation
import com.rensatra.opti.ui.waypoint.pickup.orderslist.model.PickupOrderListState
import io.reactivex.functions.Predicate

/**
 * Passes every request but a running confirmation, so the screen is not left while it confirms.
 */
object ConfirmRequestFilter : Predicate<PickupOrderListState> {
    /**
     * False only for Confirmation, which is a single object; every other PickupOrderListState
     * gives true.
     */
    override fun test(request: PickupOrderListState) = request !is Confirmation
}
