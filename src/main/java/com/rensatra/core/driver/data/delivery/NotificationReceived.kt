/*
 * A Log entry holding one optional order id, which is null when absent.
 */
package com.rensatra.core.driver.data.delivery

data class NotificationReceived(
    val orderId: String?
) : Log() {
    override fun toString() = "LogNotificationReceived(orderId=$orderId)"
}
