/*
 * Maps the driver status code stored in a Firebase DataSnapshot to the coarser
 * DeliveryOrder.DriverStatus and emits it through a Single. The snapshot is taken at construction
 * and read whenever the Single is subscribed. Every FAILED_TO_DELIVER_* variant collapses into the
 * single FAILED_TO_DELIVER value, while each other status maps one to one.
 */
package com.rensatra.core.driver.data.source.firebase.parser

import com.rensatra.core.driver.data.delivery.DeliveryOrder
import com.rensatra.core.driver.data.source.firebase.DriverStatus
import com.rensatra.core.driver.data.source.firebase.exception.ParseOrderInvalidDriverStatusException
import com.google.firebase.database.DataSnapshot
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class DriverStatusReader(
    private val snapshot: DataSnapshot
) : SingleOnSubscribe<DeliveryOrder.DriverStatus> {
    override fun subscribe(emitter: SingleEmitter<DeliveryOrder.DriverStatus>) {
        try {
            // Parsing failures are reported as ParseOrderInvalidDriverStatusException,
            // a failure while emitting is passed on as it is.
            val status = try {
                // The as? cast turns a missing or non-String value into null. That value falls to
                // the IDLE branch below rather than failing.
                val statusCode = snapshot.value as? String
                when {
                    statusCode != null -> {
                        // This when is exhaustive over DriverStatus, so a constant added there
                        // stops compilation until it is mapped here. Any exception fromCode throws
                        // becomes ParseOrderInvalidDriverStatusException.
                        when (DriverStatus.fromCode(statusCode)) {
                            DriverStatus.IDLE -> DeliveryOrder.DriverStatus.IDLE
                            DriverStatus.DRIVING_TO_PICKUP_LOCATION -> DeliveryOrder.DriverStatus.DRIVING_TO_PICKUP_LOCATION
                            DriverStatus.ARRIVED_AT_PICKUP_LOCATION -> DeliveryOrder.DriverStatus.ARRIVED_AT_PICKUP_LOCATION
                            DriverStatus.PICKED_UP -> DeliveryOrder.DriverStatus.PICKED_UP
                            DriverStatus.DRIVING_TO_DELIVERY_LOCATION -> DeliveryOrder.DriverStatus.DRIVING_TO_DELIVERY_LOCATION
                            DriverStatus.ARRIVED_AT_DELIVERY_LOCATION -> DeliveryOrder.DriverStatus.ARRIVED_AT_DELIVERY_LOCATION
                            DriverStatus.DELIVERED -> DeliveryOrder.DriverStatus.DELIVERED
                            DriverStatus.FAILED_TO_DELIVER_CUSTOMER_REJECTED_LATE_ORDER, DriverStatus.FAILED_TO_DELIVER_CUSTOMER_REJECTED_WRONG_ORDER, DriverStatus.FAILED_TO_DELIVER_CUSTOMER_DENIED_ORDERING, DriverStatus.FAILED_TO_DELIVER_CUSTOMER_NOT_AVAILABLE, DriverStatus.FAILED_TO_DELIVER_CAR_TROUBLE -> DeliveryOrder.DriverStatus.FAILED_TO_DELIVER
                        }
                    }
                    else -> {
                        // Example: a snapshot with no data has a null value, so it yields IDLE.
                        DeliveryOrder.DriverStatus.IDLE
                    }
                }
            } catch (ignore: Exception) {
                throw ParseOrderInvalidDriverStatusException
            }
            emitter.onSuccess(status)
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
