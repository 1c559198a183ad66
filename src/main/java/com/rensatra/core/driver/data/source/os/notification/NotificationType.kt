/*
 * Types that AppNotifier attaches to each notification it emits or posts.
 */
package com.rensatra.core.driver.data.source.os.notification

enum class NotificationType {
    NEW_ORDERS,
    ORDERS_READINESS,
    DEVICE_UNAVAILABLE,
    WAYPOINT_CHANGED,
    FOREGROUND_SERVICE,
}
