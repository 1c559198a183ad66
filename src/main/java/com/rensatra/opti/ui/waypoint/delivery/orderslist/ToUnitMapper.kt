/*
 * Drops a resource and yields Unit, so only the arrival of a value matters.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.core.driver.data.delivery.Resource
import io.reactivex.functions.Function

object ToUnitMapper
    :
    Function<Resource<Any?>, Unit>
{
    override fun apply(
        t: Resource<Any?>
    ) {

    }
}
