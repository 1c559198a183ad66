/*
 * A single-instance case of the pickup order list state that carries no data.
 */
package com.rensatra.opti.ui.waypoint.pickup.orderslist.model

object Empty : PickupOrderListState()
