package com.rensatra.opti.ui.waypoint.delivery.orderslist.builders

// No op action for OrderList
object OrderListNoOpAction: () -> Unit {
    /**
     * Retry action for the populated list, whose error view is hidden.
     */
    override fun invoke() { }
}
