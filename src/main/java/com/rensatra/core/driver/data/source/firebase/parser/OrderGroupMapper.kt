package com.rensatra.core.driver.data.source.firebase.parser

import com.rensatra.core.driver.data.delivery.UnspecifiedLocationDeliveryWayPoint
import io.reactivex.functions.Function

/**
 * Wraps the order ids with this way point id without filtering, so an empty list still yields a way
 * point.
 */
class OrderGroupMapper(
    private val waypointId: String
) : Function<List<String>, UnspecifiedLocationDeliveryWayPoint> {

    override fun apply(orderIds: List<String>): UnspecifiedLocationDeliveryWayPoint {
        return UnspecifiedLocationDeliveryWayPoint(waypointId, orderIds)
    }
}
