/*
 * Maps each driver delivery state to the string code it is stored under, so a stored code can be
 * turned back into its enum value.
 */
package com.rensatra.core.driver.data.source.firebase

enum class DriverStatus(val code: String) {
    IDLE("0"),
    DRIVING_TO_PICKUP_LOCATION("10"),
    ARRIVED_AT_PICKUP_LOCATION("20"),
    PICKED_UP("30"),
    DRIVING_TO_DELIVERY_LOCATION("50"),
    ARRIVED_AT_DELIVERY_LOCATION("60"),
    DELIVERED("70"),
    FAILED_TO_DELIVER_CUSTOMER_NOT_AVAILABLE("80"),
    FAILED_TO_DELIVER_CUSTOMER_REJECTED_LATE_ORDER("81"),
    FAILED_TO_DELIVER_CUSTOMER_REJECTED_WRONG_ORDER("82"),
    FAILED_TO_DELIVER_CUSTOMER_DENIED_ORDERING("83"),
    FAILED_TO_DELIVER_CAR_TROUBLE("84");

    companion object {
        /**
         * Scans all values and returns the first whose code matches exactly; an unknown code
         * throws NoSuchElementException instead of returning null.
         */
        fun fromCode(value: String) = values().first { it.code == value }
    }
}
