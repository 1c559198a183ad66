/*
 * Passes only SUCCESS resources with non-null data, so DeliveryStatusExtractor's cast after it in
 * UnselectedOrdersHandler sees a value.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import io.reactivex.functions.Predicate

object HasSuccessfulUpdateDataFilter
    :
    Predicate<Resource<Any?>>
{
    override fun test(
        t: Resource<Any?>
    ): Boolean {
        return t.status == Status.SUCCESS
                &&
                t.data != null
    }
}
