/*
 * Lets callers post a notification by NotificationType instead of a raw id. Posting the same type
 * again replaces the earlier notification, because the id is the same.
 */
package com.rensatra.core.driver.data.source.os.notification.extensions

import android.app.Notification
import androidx.core.app.NotificationManagerCompat
import com.rensatra.core.driver.data.source.os.notification.NotificationType

/**
 * The enum ordinal is the id, so reordering NotificationType constants changes the ids of posted
 * notifications.
 */
fun NotificationManagerCompat.notify(type: NotificationType, notification: Notification) {
    this.notify(type.ordinal, notification)
}
