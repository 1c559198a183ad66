/*
 * Marks every given order id as SUCCEEDED, keeping order; e.g. [a, b] becomes [(a, SUCCEEDED), (b,
 * SUCCEEDED)], and an empty list stays empty.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.core.driver.data.delivery.DeliveryResult
import io.reactivex.functions.Function

object SucceededStatusMapper
    :
    Function<List<String>, List<Pair<String, DeliveryResult>>>
{
    override fun apply(
        t: List<String>
    ): List<Pair<String, DeliveryResult>> {
        return t.map({
            Pair(
                    first = it,
                    second = DeliveryResult.SUCCEEDED
            )
        })
    }
}
