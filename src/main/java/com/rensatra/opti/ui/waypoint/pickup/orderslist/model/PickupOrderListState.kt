/*
 * Sealed root of the list states, so its subclasses stay in this package.
 */
package com.rensatra.opti.ui.waypoint.pickup.orderslist.model

sealed class PickupOrderListState
