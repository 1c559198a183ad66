/*
 * RxJava mapper from order-list states to a Boolean idle flag.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListBaseState
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListIdleState
import io.reactivex.functions.Function

// Maps each request to whether it is an idle-state request
object IsIdleStateMapper
    :
    Function<DeliveryOrderListBaseState, Boolean>
{
    // This is a Function, not a Predicate: it maps each state to true or false and drops none.
    override fun apply(
        t: DeliveryOrderListBaseState
    ): Boolean {
        // An is-check, so subclasses of DeliveryOrderListIdleState also give true, and every other
        // state gives false.
        return t is DeliveryOrderListIdleState
    }
}
