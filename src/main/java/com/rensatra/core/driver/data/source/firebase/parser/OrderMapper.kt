/*
 * Turns one order, given as its id paired with a raw field map, into a Single that emits a
 * DeliveryOrder or fails with an exception naming the first bad field. Required fields are read in
 * a fixed order, each in its own try block, so the first failure ends parsing and only its
 * exception is reported. The two status codes are translated from the storage enums onto
 * DeliveryOrder's own enums. The fields waitUntil, barcode and otp are optional and fall back to
 * null on any error.
 */
package com.rensatra.core.driver.data.source.firebase.parser

import com.rensatra.core.driver.data.delivery.DeliveryOrder
import com.rensatra.core.driver.data.source.firebase.DriverStatus
import com.rensatra.core.driver.data.source.firebase.OrderStatus
import com.rensatra.core.driver.data.source.firebase.exception.ParseOrderInvalidCollectFromCustomerException
import com.rensatra.core.driver.data.source.firebase.exception.ParseOrderInvalidCustomerNameException
import com.rensatra.core.driver.data.source.firebase.exception.ParseOrderInvalidCustomerPhoneException
import com.rensatra.core.driver.data.source.firebase.exception.ParseOrderInvalidDeliveryLocationIdException
import com.rensatra.core.driver.data.source.firebase.exception.ParseOrderInvalidDeliveryPriceException
import com.rensatra.core.driver.data.source.firebase.exception.ParseOrderInvalidDriverStatusException
import com.rensatra.core.driver.data.source.firebase.exception.ParseOrderInvalidNameException
import com.rensatra.core.driver.data.source.firebase.exception.ParseOrderInvalidOrderStatusException
import com.rensatra.core.driver.data.source.firebase.exception.ParseOrderInvalidPayToStoreException
import com.rensatra.core.driver.data.source.firebase.exception.ParseOrderInvalidPromisedTimeException
import com.rensatra.core.driver.data.source.firebase.exception.ParseOrderInvalidTotalPriceException
import com.rensatra.core.driver.extensions.getInt
import com.rensatra.core.driver.extensions.getLong
import com.rensatra.core.driver.extensions.getString
import io.reactivex.Single
import io.reactivex.functions.Function

internal object OrderMapper : Function<Pair<String, Map<String, Any?>>, Single<DeliveryOrder>> {

    /**
     * The work runs inside Single.create, so nothing is parsed until subscription, and each new
     * subscription parses the map again.
     */
    override fun apply(data: Pair<String, Map<String, Any?>>): Single<DeliveryOrder> {
        return Single.create {
            // The id comes from the pair's first element and is passed through without any check.
            val orderId: String = data.first
            val map: Map<String, Any?> = data.second
            // A missing or non-text orderStatus fails the cast, and any exception thrown by
            // fromCode is caught too; both end as ParseOrderInvalidOrderStatusException.
            val orderStatus: DeliveryOrder.OrderStatus = try {
                when (data.second["orderStatus"].let { it as String }.let { OrderStatus.fromCode(it) }) {
                    OrderStatus.NEW -> DeliveryOrder.OrderStatus.NEW
                    OrderStatus.READY_FOR_PICK_UP -> DeliveryOrder.OrderStatus.READY_FOR_PICK_UP
                    OrderStatus.CANCELLED -> DeliveryOrder.OrderStatus.CANCELLED
                }
            } catch (e: Exception) {
                // return@create leaves the create lambda, so no later field is read and onSuccess
                // is never reached after an error.
                it.onError(ParseOrderInvalidOrderStatusException)
                return@create
            }
            // A missing or non-text driver status counts as idle
            val driverStatus: DeliveryOrder.DriverStatus = try {
                (data.second["driverStatus"] as? String)?.let { DriverStatus.fromCode(it) }
                    ?.let {
                        // All five failure reasons collapse into the single FAILED_TO_DELIVER
                        // state, so the specific reason is not kept on the order.
                        when (it) {
                            DriverStatus.IDLE -> DeliveryOrder.DriverStatus.IDLE
                            DriverStatus.DRIVING_TO_PICKUP_LOCATION -> DeliveryOrder.DriverStatus.DRIVING_TO_PICKUP_LOCATION
                            DriverStatus.ARRIVED_AT_PICKUP_LOCATION -> DeliveryOrder.DriverStatus.ARRIVED_AT_PICKUP_LOCATION
                            DriverStatus.PICKED_UP -> DeliveryOrder.DriverStatus.PICKED_UP
                            DriverStatus.DRIVING_TO_DELIVERY_LOCATION -> DeliveryOrder.DriverStatus.DRIVING_TO_DELIVERY_LOCATION
                            DriverStatus.ARRIVED_AT_DELIVERY_LOCATION -> DeliveryOrder.DriverStatus.ARRIVED_AT_DELIVERY_LOCATION
                            DriverStatus.DELIVERED -> DeliveryOrder.DriverStatus.DELIVERED
                            DriverStatus.FAILED_TO_DELIVER_CUSTOMER_NOT_AVAILABLE,
                            DriverStatus.FAILED_TO_DELIVER_CUSTOMER_REJECTED_LATE_ORDER,
                            DriverStatus.FAILED_TO_DELIVER_CUSTOMER_REJECTED_WRONG_ORDER,
                            DriverStatus.FAILED_TO_DELIVER_CUSTOMER_DENIED_ORDERING,
                            DriverStatus.FAILED_TO_DELIVER_CAR_TROUBLE -> DeliveryOrder.DriverStatus.FAILED_TO_DELIVER
                        }
                    } ?: DeliveryOrder.DriverStatus.IDLE
            } catch (e: Exception) {
                // Only a text code for which fromCode throws gets here, since missing or non-text
                // values were already turned into IDLE.
                it.onError(ParseOrderInvalidDriverStatusException)
                return@create
            }
            val customerName: String = try {
                // Null, non-text and whitespace-only names are all rejected, so a value of "  "
                // fails just like a missing key.
                data.second["customerName"].let { it as String }.also { if (it.isBlank()) throw RuntimeException() }
            } catch (e: Exception) {
                it.onError(ParseOrderInvalidCustomerNameException)
                return@create
            }
            val phoneNumber: String = try {
                data.second["customerPhoneNumber"].let { it as String }.also { if (it.isBlank()) throw RuntimeException() }
            } catch (e: Exception) {
                it.onError(ParseOrderInvalidCustomerPhoneException)
                return@create
            }
            val name: String = try {
                map["name"].let { it as String }.also { if (it.isBlank()) throw RuntimeException() }
            } catch (e: Exception) {
                it.onError(ParseOrderInvalidNameException)
                return@create
            }
            val deliveryLocationId: String = try {
                // Unlike the names, this id is only cast, so an empty or blank string is accepted
                // and only a missing or non-text value fails.
                map["deliveryLocationId"].let { it as String }
            } catch (e: Exception) {
                it.onError(ParseOrderInvalidDeliveryLocationIdException)
                return@create
            }
            val promisedTime: Long = try {
                // Whatever getLong throws, for a missing key or an unusable value, becomes the
                // promised-time error; which values it accepts is decided in that extension.
                map.getLong("promisedTime")
            } catch (e: Exception) {
                it.onError(ParseOrderInvalidPromisedTimeException)
                return@create
            }
            val totalPrice: Int = try {
                // The four money fields share this pattern and are checked in the order total,
                // delivery, pay to store, collect from customer; for a map missing both
                // deliveryPrice and payToStore, only the delivery price error is reported.
                map.getInt("totalPrice")
            } catch (e: Exception) {
                it.onError(ParseOrderInvalidTotalPriceException)
                return@create
            }
            val deliveryPrice: Int = try {
                map.getInt("deliveryPrice")
            } catch (e: Exception) {
                it.onError(ParseOrderInvalidDeliveryPriceException)
                return@create
            }
            val payToStore: Int = try {
                map.getInt("payToStore")
            } catch (e: Exception) {
                it.onError(ParseOrderInvalidPayToStoreException)
                return@create
            }
            val collectFromCustomer: Int = try {
                map.getInt("collectFromCustomer")
            } catch (e: Exception) {
                it.onError(ParseOrderInvalidCollectFromCustomerException)
                return@create
            }
            // Any exception here yields null instead of failing the order, so a malformed
            // waitUntil looks the same as an absent one.
            val waitUntil: Long? = try {
                map.getLong("waitUntil")
            } catch (e: Exception) {
                null
            }
            val barcode: String? = try {
                // barcode and otp use the same null fallback, so neither can ever fail the order.
                data.second.getString("barcode")
            } catch (e: Exception) {
                null
            }
            val otp: String? = try {
                data.second.getString("otp")
            } catch (e: Exception) {
                null
            }

            // Any exception thrown while building the DeliveryOrder or from onSuccess is forwarded
            // unchanged, not wrapped in a parse exception.
            try {
                it.onSuccess(
                    DeliveryOrder(
                        orderId,
                        orderStatus,
                        driverStatus,
                        customerName,
                        phoneNumber,
                        name,
                        deliveryLocationId,
                        promisedTime,
                        totalPrice,
                        deliveryPrice,
                        payToStore,
                        collectFromCustomer,
                        waitUntil,
                        barcode,
                        otp
                    )
                )
            } catch (e: Exception) {
                it.onError(e)
            }
        }
    }

}
