/*
 * Reads a snapshot whose value is a single order status code and emits DeliveryOrder's matching
 * status, or fails with ParseOrderInvalidOrderStatusException.
 */
package com.rensatra.core.driver.data.source.firebase.parser

import com.rensatra.core.driver.data.delivery.DeliveryOrder
import com.rensatra.core.driver.data.source.firebase.OrderStatus
import com.rensatra.core.driver.data.source.firebase.exception.ParseOrderInvalidOrderStatusException
import com.google.firebase.database.DataSnapshot
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class OrderStatusParser(
    private val snapshot: DataSnapshot
) : SingleOnSubscribe<DeliveryOrder.OrderStatus> {

    override fun subscribe(emitter: SingleEmitter<DeliveryOrder.OrderStatus>) {
        // A null value, non-text value or code for which fromCode throws all end in the same
        // error, using the same three-case translation as OrderMapper.
        val newStatus: DeliveryOrder.OrderStatus = try {
            snapshot.value.let { it as String }.let { OrderStatus.fromCode(it) }.let {
                when (it) {
                    OrderStatus.NEW -> DeliveryOrder.OrderStatus.NEW
                    OrderStatus.READY_FOR_PICK_UP -> DeliveryOrder.OrderStatus.READY_FOR_PICK_UP
                    OrderStatus.CANCELLED -> DeliveryOrder.OrderStatus.CANCELLED
                }
            }
        } catch (e: Exception) {
            emitter.onError(ParseOrderInvalidOrderStatusException)

            // Returning here keeps the success path from running after onError.
            return
        }

        try {
            emitter.onSuccess(newStatus)
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }

}
