/*
 * Emits the id of a waypoint when subscribed, reading it from whichever of three delivery waypoint
 * types the value is. Any other type fails the Single with the shared invalid-waypoint exception.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist.builders

import com.rensatra.core.driver.data.delivery.CustomerLocationDeliveryWayPoint
import com.rensatra.core.driver.data.delivery.NeighborhoodLocationDeliveryWayPoint
import com.rensatra.core.driver.data.delivery.UnspecifiedLocationDeliveryWayPoint
import com.rensatra.core.driver.data.delivery.WayPoint
import com.rensatra.opti.ui.waypoint.delivery.orderslist.exception.DeliveryOrderListInvalidWayPointException
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/*
    Retrieves the WayPoint Identifier from the WayPoint object.
 */
class WayPointIdSource(
    private val wayPoint: WayPoint
) : SingleOnSubscribe<String> {
    override fun subscribe(emitter: SingleEmitter<String>) {
        try {
            // Determine the Identifier based on the WayPoint type
            val id =
                when (wayPoint) {
                    is CustomerLocationDeliveryWayPoint -> wayPoint.id
                    is UnspecifiedLocationDeliveryWayPoint -> wayPoint.id
                    is NeighborhoodLocationDeliveryWayPoint -> wayPoint.id
                    else -> throw RuntimeException()
                }

            // Notify subscribers
            emitter.onSuccess(id)
        } catch (e: Exception) {
            // Every failure, including the unsupported-type branch, maps to this same singleton
            // exception, so the error alone does not show which cause occurred.
            emitter.onError(DeliveryOrderListInvalidWayPointException.INSTANCE)
        }
    }
}
