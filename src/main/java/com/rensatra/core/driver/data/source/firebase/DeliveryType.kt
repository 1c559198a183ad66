package com.rensatra.core.driver.data.source.firebase

/**
 * Delivery type from firebase
 */
enum class DeliveryType(
    val code: String
) {
    /**
     *
     0 – Pick-up
     1 - Delivery to customer’s specified location
     2 - Home
     3 - Delivery to neighbourhood location
     4 - Delivery to unspecified location

     */
    PICKUP("0"),

    DELIVERY_TO_CUSTOMER_LOCATION("1"),

    DELIVERY_TO_NEIGHBORHOOD_LOCATION("3"),

    DELIVERY_TO_UNSPECIFIED_LOCATION("4"),

    /**
     * Declared last though its code is "2", so ordinal differs from code; match on code instead.
     */
    HOME("2");

    companion object
}
