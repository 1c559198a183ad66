/*
 * Pairs each order id given at construction with the one failure status passed in, keeping list
 * order; an empty id list yields an empty list.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.core.driver.data.delivery.DeliveryResult
import io.reactivex.functions.Function

class FailedStatusMapper(private val unselectedOrderIds: List<String>)
    :
    Function<DeliveryResult, List<Pair<String, DeliveryResult>>>
{
    override fun apply(
        failedStatus: DeliveryResult
    ): List<Pair<String, DeliveryResult>> {
        // Example: ids [a, b] with status s give [(a, s), (b, s)].
        return unselectedOrderIds.map({
            Pair(
                    first = it,
                    second = failedStatus
            )
        })
    }
}
