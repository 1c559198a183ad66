/*
 * Module-internal singleton for the empty state, with no fields.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist.model

internal object DeliveryOrderListEmptyState : DeliveryOrderListBaseState()
