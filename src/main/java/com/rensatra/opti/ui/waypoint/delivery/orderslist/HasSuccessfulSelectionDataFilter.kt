/*
 * Passes only resources whose status is SUCCESS and whose data is non-null, so
 * SelectionExtractor's cast after it sees a value.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import io.reactivex.functions.Predicate

object HasSuccessfulSelectionDataFilter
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
