package com.rensatra.opti.ui.waypoint.delivery.orderslist.builders

// No op action
object NoOpAction : () -> Unit {
    /**
     * Intentionally empty, for places that need a () -> Unit that does nothing.
     */
    override fun invoke() { }
}
