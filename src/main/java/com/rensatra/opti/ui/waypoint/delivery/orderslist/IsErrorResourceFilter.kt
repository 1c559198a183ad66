/*
 * Passes a resource only when its status is ERROR; the data field is not checked and may be null.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import io.reactivex.functions.Predicate

object IsErrorResourceFilter
    :
    Predicate<Resource<Any?>>
{
    override fun test(
        t: Resource<Any?>
    ): Boolean {
        return t.status == Status.ERROR
    }
}
