/*
 * Sealed parent of order-list states, such as the empty and idle objects.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist.model

sealed class DeliveryOrderListBaseState
