/*
 * Outcome of one delivery: SUCCEEDED, or one of five FAILED_ values naming the reason.
 */
package com.rensatra.core.driver.data.delivery

enum class DeliveryResult {
    SUCCEEDED,
    FAILED_CUSTOMER_NOT_AVAILABLE,
    FAILED_CUSTOMER_REJECTED_LATE_ORDER,
    FAILED_CUSTOMER_REJECTED_WRONG_ORDER,
    FAILED_CUSTOMER_DENIED_ORDERING,
    FAILED_CAR_TROUBLE
}
