/*
 * Adapts a resource into the repository's delivery confirmation: when applied it passes the
 * location, waypoint id, per-order statuses and coordinate fixed at construction, plus the
 * resource's data cast to a nullable Boolean, and returns the resulting Completable. Data of
 * another type makes the cast throw; null data is passed on as null.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import android.location.Location
import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.DeliveryResult
import com.rensatra.core.driver.data.delivery.Resource
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

class UpdateOrderStatusCall(private val viewModel: OrderListViewModel,
                            private val wayPointId: String,
                            private val wayPointOrderDeliveryStatuses: List<Pair<String, DeliveryResult>>,
                            private val coordinate: Coordinate?,
                            private val location: Location)
    :
    Function<Resource<Any?>, CompletableSource>
{
    override fun apply(
        t: Resource<Any?>
    ): CompletableSource {
        return viewModel.appRepository.confirmDelivery(
                location,
                wayPointId,
                wayPointOrderDeliveryStatuses,
                coordinate,
                t.data as Boolean?
        )
    }
}
