/*
 * Order ids split into selected and unselected lists, compared by content.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist.model

data class DeliveryOrderListSelection(
    val selectedOrderIds: List<String>,
    val unselectedOrderIds: List<String>
)
