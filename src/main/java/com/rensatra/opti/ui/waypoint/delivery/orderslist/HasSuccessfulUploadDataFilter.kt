/*
 * Passes a resource only when its status is SUCCESS and its data is non-null; an ERROR or any
 * empty resource is rejected.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import io.reactivex.functions.Predicate

object HasSuccessfulUploadDataFilter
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
