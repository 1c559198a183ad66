/*
 * Module-internal singleton for the idle state, which holds no data.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist.model

internal object DeliveryOrderListIdleState : DeliveryOrderListBaseState()
