/*
 * Discards a state and returns Unit, so a stream of states becomes a plain trigger signal.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListBaseState
import io.reactivex.functions.Function

object ToUnitFromActionMapper
    :
    Function<DeliveryOrderListBaseState, Unit>
{
    override fun apply(
        t: DeliveryOrderListBaseState
    ) {

    }
}
