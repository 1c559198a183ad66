/*
 * Drops a resource and yields Unit, turning the stream into a bare trigger.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.core.driver.data.delivery.Resource
import io.reactivex.functions.Function

object ToUnitFromResourceMapper
    :
    Function<Resource<Any?>, Unit>
{
    override fun apply(
        t: Resource<Any?>
    ) {

    }
}
