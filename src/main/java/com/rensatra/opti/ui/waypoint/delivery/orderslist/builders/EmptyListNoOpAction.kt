package com.rensatra.opti.ui.waypoint.delivery.orderslist.builders

// No op action for EmptyList
object EmptyListNoOpAction: () -> Unit {
    /**
     * Retry action for the empty-list model, whose error view is hidden.
     */
    override fun invoke() { }
}
