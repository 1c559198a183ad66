/*
 * Posts a notification through the platform NotificationManager keyed by NotificationType. A later
 * notification of the same type replaces the one already shown.
 */
package com.rensatra.core.driver.data.source.os.notification.extensions

import android.app.Notification
import android.app.NotificationManager
import com.rensatra.core.driver.data.source.os.notification.NotificationType

/**
 * Same ordinal-to-id mapping as the NotificationManagerCompat variant; the two must stay in step.
 */
fun NotificationManager.notifyManager(type: NotificationType, notification: Notification) {
    this.notify(type.ordinal, notification)
}
