/*
 * Given a waypoint id, builds the order-list waypoint for the held waypoint in sequence. It reads
 * the order ids from the waypoint, loads those orders through the repository, checks that they
 * share exactly one delivery location id, maps them to list orders, then builds the result. A
 * customer-location waypoint also looks up, through the realtime database service, whether its
 * delivery location is verified. The unspecified and neighborhood types both yield an
 * unspecified-location model. Each check fails the Single with a singleton exception, and a
 * failure at any step skips every later step.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist.builders

import com.rensatra.core.driver.data.delivery.CustomerLocationDeliveryWayPoint
import com.rensatra.core.driver.data.delivery.NeighborhoodLocationDeliveryWayPoint
import com.rensatra.core.driver.data.delivery.UnspecifiedLocationDeliveryWayPoint
import com.rensatra.core.driver.data.delivery.WayPoint
import com.rensatra.core.driver.data.source.firebase.FirebaseDataSource.DeliveryLocationVerifiedLoader
import com.rensatra.opti.ui.waypoint.delivery.orderslist.OrderListViewModel
import com.rensatra.opti.ui.waypoint.delivery.orderslist.exception.DeliveryOrderListInvalidDeliveryLocationSetException
import com.rensatra.opti.ui.waypoint.delivery.orderslist.exception.DeliveryOrderListInvalidWayPointException
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListOrder
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListSpecifiedLocationWayPoint
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListUnspecifiedLocationWayPoint
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListWayPoint
import io.reactivex.Single
import io.reactivex.functions.Function

/*
    Loads all of the Orders associated with the given WayPoint. It then attempts to map the Orders to
    a Business Logic Layer WayPoint.
 */
class WayPointOrdersLoader(
    private val viewModel: OrderListViewModel,
    private val wayPoint: WayPoint
) : Function<String, Single<DeliveryOrderListWayPoint>> {
    /**
     * wayPointId is the value emitted upstream by WayPointIdSource in
     * buildDeliveryOrderListWayPointSingle. It is only copied into the resulting model and plays
     * no part in loading.
     */
    override fun apply(wayPointId: String): Single<DeliveryOrderListWayPoint> =
        Single.create<List<String>> {
            try {
                // Extract the list of Order identifiers from the WayPoint
                val orderIds =
                    when (wayPoint) {
                        is CustomerLocationDeliveryWayPoint -> wayPoint.orderIds
                        is UnspecifiedLocationDeliveryWayPoint -> wayPoint.orderIds
                        is NeighborhoodLocationDeliveryWayPoint -> wayPoint.orderIds
                        else -> throw RuntimeException()
                    }

                // Ensure the list isn't empty
                if (orderIds.isEmpty()) {
                    // An empty id list is treated like an unsupported waypoint type: nothing is
                    // loaded.
                    throw RuntimeException()
                }

                // The ids go unchanged to the next flatMap, which passes them to getOrders as one
                // batch.
                it.onSuccess(orderIds)
            } catch (e: Exception) {
                // Both the unsupported-type case and the empty-list case end here with the same
                // invalid-waypoint exception.
                it.onError(DeliveryOrderListInvalidWayPointException.INSTANCE)
            }
        }
            // Load Orders from the Data Layer
            .flatMap { wayPointOrderIds ->

                // Load Orders from the Data Layer
                viewModel.appRepository.getOrders(wayPointOrderIds)
                    .flatMap { orders ->
                        // There should only be one "delivery-location-id" defined among all of the Orders
                        Single.create<String> {
                            try {
                                // Collapsing the ids into a set removes duplicates. Location ids
                                // [A, A, A] give a set of size 1 and pass, while [A, B] gives a
                                // set of size 2.
                                val deliveryLocationIds =
                                    orders
                                        .map { it.deliveryLocationId }
                                        .toSet()

                                // The check needs exactly one distinct id. An empty order list
                                // from the repository gives size 0 and fails here too.
                                if (deliveryLocationIds.size != 1) {
                                    throw RuntimeException()
                                }

                                // With the set size exactly 1, first() returns the one id that all
                                // the orders share.
                                it.onSuccess(deliveryLocationIds.first())
                            } catch (e: Exception) {
                                // Any failure in this step surfaces as the
                                // invalid-delivery-location-set exception, not the
                                // invalid-waypoint one, so callers can tell a location mismatch
                                // from a bad waypoint.
                                it.onError(DeliveryOrderListInvalidDeliveryLocationSetException.INSTANCE)
                            }
                        }
                            .flatMap { deliveryLocationId ->

                                // Now map the Orders from the Data Layer to the Business Logic Layer
                                val uiModelOrders =
                                    orders
                                        .map {
                                            // The fields are passed by position, so their order
                                            // must match the DeliveryOrderListOrder constructor.
                                            // The list keeps the count and sequence returned by
                                            // the repository, since no sorting is done here.
                                            DeliveryOrderListOrder(
                                                it.id,
                                                it.name,
                                                it.totalPrice,
                                                it.deliveryPrice,
                                                it.payStore,
                                                it.collectFromCustomer,
                                                it.otp
                                            )
                                        }

                                // Now build the Business Logic Layer WayPoint
                                when (wayPoint) {

                                    is CustomerLocationDeliveryWayPoint ->
                                        viewModel.appRepository.firebaseRealtimeDatabaseService.run {
                                            // Only a customer-location WayPoint needs the extra
                                            // verified-location lookup. NeighborhoodLocationDeliveryWayPoint builds
                                            // the same unspecified-location model as
                                            // UnspecifiedLocationDeliveryWayPoint. Other types
                                            // were already rejected in the first step, so the
                                            // Single.never() branch is not reached.
                                            pathsSingle()
                                                .flatMap(DeliveryLocationVerifiedLoader(this, deliveryLocationId))
                                                .map {
                                                    // isDeliveryLocationVerified is the value emitted by
                                                    // DeliveryLocationVerifiedLoader for the shared
                                                    // delivery location id once pathsSingle() has
                                                    // emitted. googleMapsInfo comes from the waypoint's
                                                    // coordinate.
                                                    DeliveryOrderListSpecifiedLocationWayPoint(
                                                        wayPointId = wayPointId,
                                                        orders = uiModelOrders,
                                                        deliveryLocationId = deliveryLocationId,
                                                        googleMapsInfo = wayPoint.coordinate,
                                                        isDeliveryLocationVerified = it
                                                    )
                                                }
                                        }

                                    is UnspecifiedLocationDeliveryWayPoint ->
                                        Single.just(
                                            DeliveryOrderListUnspecifiedLocationWayPoint(
                                                wayPointId = wayPointId,
                                                orders = uiModelOrders,
                                                deliveryLocationId = deliveryLocationId
                                            )
                                        )

                                    is NeighborhoodLocationDeliveryWayPoint ->
                                        Single.just(
                                            DeliveryOrderListUnspecifiedLocationWayPoint(
                                                wayPointId = wayPointId,
                                                orders = uiModelOrders,
                                                deliveryLocationId = deliveryLocationId
                                            )
                                        )

                                    else -> Single.never()
                                }
                            }
                    }
            }
}
