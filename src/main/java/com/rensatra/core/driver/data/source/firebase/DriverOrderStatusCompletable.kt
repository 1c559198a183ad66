/*
 * Writes an order's driver status as a Completable. The status from the delivery model is mapped
 * onto this package's DriverStatus code, and the code is stored under the order's driver-status
 * path, which comes from the DatabasePaths passed to apply. Completable.create defers everything,
 * so no write happens until the result is subscribed.
 */
package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.DeliveryOrder
import io.reactivex.Completable
import io.reactivex.functions.Function

/**
 * statusUpdate pairs an order id with the status stored under orderDriverStatusPath(orderId).
 */
class DriverOrderStatusCompletable(private val source: FirebaseDataSource, private val statusUpdate: Pair<String, DeliveryOrder.DriverStatus>): Function<DatabasePaths, Completable> {
    override fun apply(input: DatabasePaths): Completable {
        return Completable.create {
            try {
                val orderId = statusUpdate.first
                val status = statusUpdate.second
                // Each of the six listed model statuses maps to the DriverStatus code of the same
                // name. Any other value throws, and the catch below reports it through onError
                // without writing.
                val value = when (status) {
                    DeliveryOrder.DriverStatus.IDLE -> DriverStatus.IDLE.code
                    DeliveryOrder.DriverStatus.DRIVING_TO_PICKUP_LOCATION -> DriverStatus.DRIVING_TO_PICKUP_LOCATION.code
                    DeliveryOrder.DriverStatus.ARRIVED_AT_PICKUP_LOCATION -> DriverStatus.ARRIVED_AT_PICKUP_LOCATION.code
                    DeliveryOrder.DriverStatus.PICKED_UP -> DriverStatus.PICKED_UP.code
                    DeliveryOrder.DriverStatus.DRIVING_TO_DELIVERY_LOCATION -> DriverStatus.DRIVING_TO_DELIVERY_LOCATION.code
                    DeliveryOrder.DriverStatus.ARRIVED_AT_DELIVERY_LOCATION -> DriverStatus.ARRIVED_AT_DELIVERY_LOCATION.code
                    else -> throw RuntimeException()
                }
                // Stores the status code of the driver for the given order
                val reference = source.reference
                val orderRef = reference.child(input.orderDriverStatusPath(orderId))
                orderRef.setValue(value)
                // Completion is signalled right after setValue is called; the Task it returns is
                // not observed.
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }

        }
    }
}
