/*
 * A snapshot of one delivery order: its identity, customer contact, four Int money amounts and
 * times as Long. It carries two statuses that change independently, OrderStatus for the order
 * itself and DriverStatus for the driver's progress on it.
 */
package com.rensatra.core.driver.data.delivery

/**
 * Money fields hold whole Int values; waitUntil, barcode and otp are the only nullable fields.
 */
data class DeliveryOrder(
    val id: String,
    val status: OrderStatus,
    val driverStatus: DriverStatus,
    val customerName: String,
    val customerPhone: String,
    val name: String,
    val deliveryLocationId: String,
    val promisedTime: Long,
    val totalPrice: Int,
    val deliveryPrice: Int,
    val payStore: Int,
    val collectFromCustomer: Int,
    val waitUntil: Long?,
    val barcode: String?,
    val otp: String?
) {
    enum class OrderStatus {
        NEW,
        READY_FOR_PICK_UP,
        CANCELLED
    }

    /**
     * Driver progress, tracked separately from OrderStatus.
     */
    enum class DriverStatus {
        /**
         * These are declared in route order, and the order matters. LogBuilders sorts a waypoint's
         * orders by DriverStatus and picks the log from the first, lowest one, so moving an entry
         * changes which log a waypoint gets.
         */
        IDLE,
        DRIVING_TO_PICKUP_LOCATION,
        ARRIVED_AT_PICKUP_LOCATION,
        PICKED_UP,
        DRIVING_TO_DELIVERY_LOCATION,
        ARRIVED_AT_DELIVERY_LOCATION,
        DELIVERED,
        FAILED_TO_DELIVER
    }
}
