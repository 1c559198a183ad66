/*
 * Passes only SUCCESS resources with non-null data; in OrderSelectionHandler it picks the first
 * usable failure-status choice.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import io.reactivex.functions.Predicate

object IsSuccessfulWithDataFilter
    :
    Predicate<Resource<Any?>>
{
    override fun test(
        r: Resource<Any?>
    ): Boolean {
        return r.status == Status.SUCCESS
                &&
                r.data != null
    }
}
