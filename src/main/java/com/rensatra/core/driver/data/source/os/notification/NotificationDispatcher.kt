/*
 * Builds and posts the app's system notifications as cold Rx sources, so nothing is built or shown
 * until subscription, and each new subscription repeats the work. Every method follows the same
 * path. It takes an intent from IntentSource, wraps it with its parent stack in a PendingIntent,
 * and builds an android.resource sound Uri if needed. It then builds the notification with
 * NotificationCompat and posts it through the notify extension, keyed by NotificationType. The
 * foreground-service method only returns its notification paired with its type; it does not post
 * it.
 */
package com.rensatra.core.driver.data.source.os.notification

import android.app.Application
import android.app.Notification
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.ContentResolver
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bugfender.sdk.Bugfender
import com.rensatra.core.driver.R
import com.rensatra.core.driver.data.source.os.notification.extensions.notify
import io.reactivex.Completable
import io.reactivex.Single

/**
 * contentIntent supplies the intents that tapping each notification opens.
 */
internal class NotificationDispatcher internal constructor(
    private val application: Application,
    private val contentIntent: IntentSource) : NotificationPublisher {

    private val resourceScheme = ContentResolver.SCHEME_ANDROID_RESOURCE

    /**
     * Succeeds with the foreground-service notification paired with FOREGROUND_SERVICE; this
     * method only builds it and never posts it.
     */
    override fun foregroundServiceNotification(): Single<Pair<NotificationType, Notification>> {
        // Has no try block: an exception thrown inside the Single.create callback reaches the
        // subscriber as onError.
        return Single.create { emitter ->
            val intent = contentIntent.getDefaultIntent()
            val pendingIntent: PendingIntent? =
                TaskStackBuilder.create(application).run {
                    // Adding the parent stack lets Back from the opened screen lead to its parent
                    // screens instead of leaving the app.
                    addNextIntentWithParentStack(intent)
                    // Every method reuses request code 0 and FLAG_UPDATE_CURRENT, so intents equal
                    // under Intent.filterEquals share one PendingIntent whose extras the latest
                    // call replaces.
                    getPendingIntent(0,
                        PendingIntent.FLAG_UPDATE_CURRENT)
                }

            // Build the notification
            val notification = NotificationCompat
                .Builder(application)
                .setContentTitle(application.getString(R.string.notification_foreground_service_title))
                .setContentText(application.getString(R.string.notification_foreground_service_body))
                .setStyle(NotificationCompat.BigTextStyle()
                    .bigText(application.getString(R.string.notification_foreground_service_body)))
                .setSmallIcon(R.drawable.ic_launcher)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .build()
            // Success is the only outcome emitted here; setOngoing(true) above keeps the user from
            // swiping the notification away.
            emitter.onSuccess(NotificationType.FOREGROUND_SERVICE to notification)
        }
    }

    /**
     * Posts the new-orders alert with the ringtone sound and completes, or reports any failure
     * while building or posting through onError.
     */
    override fun notifyNewOrders(): Completable {
        return Completable.create { emitter ->
            try {
                // These Bugfender debug lines trace progress through the method and leave the
                // notification unchanged.
                Bugfender.d("NotificationServicePreOreo", "notifyOfNewOrders #110")
                val intent = contentIntent.getNewOrderIntent()
                Bugfender.d("NotificationServicePostOreo", "notifyOfNewOrdersCompletable #110")
                // Setting an explicit action makes this PendingIntent differ from ones built from
                // intents with another action, despite the shared request code 0.
                intent.action = "action_view_new_order"
                val pendingIntent: PendingIntent? =
                    TaskStackBuilder.create(application).run {
                        addNextIntentWithParentStack(intent)
                        getPendingIntent(0,
                            PendingIntent.FLAG_UPDATE_CURRENT)
                    }

                // The sound is addressed by the raw resource's numeric id rather than its file
                // name, which this Uri form resolves.
                val ringtoneUri = Uri
                    .Builder()
                    .scheme(resourceScheme)
                    .authority(application.packageName)
                    .appendPath(R.raw.ringtone.toString())
                    .build()

                // High priority, the custom sound and auto-cancel make the alert prominent and
                // dismiss it once tapped; unlike the foreground notification, it has no expanded
                // body style.
                val notification = NotificationCompat
                    .Builder(application)
                    .setContentTitle(application.getString(R.string.notification_order_title))
                    .setContentText(application.getString(R.string.notification_order_body))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setSound(ringtoneUri)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build()
                val notificationManager = NotificationManagerCompat.from(application)
                // Posts through the notify extension keyed by NEW_ORDERS rather than by a raw
                // numeric id.
                notificationManager.notify(NotificationType.NEW_ORDERS, notification)
                // Logs whether the app's notifications are enabled, because posting does not
                // report that the user has blocked them.
                Bugfender.d("NotificationServicePostOreo", "notifyOfNewOrdersCompletable #122 isAllowed=${notificationManager.areNotificationsEnabled()}")
                // Completes only after the post call returned without throwing.
                emitter.onComplete()
            } catch (e: Exception) {
                Bugfender.d("NotificationServicePreOreo", "notifyOfNewOrdersCompletable #210=$e")
                // Any exception, including one from the intent source or resource lookup, fails
                // the Completable instead of escaping.
                emitter.onError(e)
            }
        }
    }

    /**
     * Same path as notifyNewOrders, but it opens the default intent, uses the alert sound, posts
     * under ORDERS_READINESS and logs nothing.
     */
    override fun notifyOrdersReady(): Completable {
        return Completable.create { emitter ->
            try {
                val intent = contentIntent.getDefaultIntent()
                val pendingIntent: PendingIntent? =
                    TaskStackBuilder.create(application).run {
                        addNextIntentWithParentStack(intent)
                        getPendingIntent(0,
                            PendingIntent.FLAG_UPDATE_CURRENT)
                    }

                // The alert Uri is rebuilt on every subscription; the device-unavailable and
                // waypoint alerts build the same Uri.
                val alertRingtoneUri = Uri
                    .Builder()
                    .scheme(resourceScheme)
                    .authority(application.packageName)
                    .appendPath(R.raw.alert.toString())
                    .build()

                val notification = NotificationCompat
                    .Builder(application)
                    .setContentTitle(application.getString(R.string.notification_orders_ready_title))
                    .setContentText(application.getString(R.string.notification_orders_ready_body))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setSound(alertRingtoneUri)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build()
                val notificationManager = NotificationManagerCompat.from(application)
                // Posts under ORDERS_READINESS, so it is keyed apart from the new-orders alert.
                notificationManager.notify(NotificationType.ORDERS_READINESS, notification)
                emitter.onComplete()
            } catch (e: Exception) {
                // Failures from any step above are delivered to the subscriber rather than thrown.
                emitter.onError(e)
            }
        }
    }

    /**
     * Same pattern under DEVICE_UNAVAILABLE with the alert sound; it also expands the offline body
     * with BigTextStyle, like the foreground notification.
     */
    override fun notifyDeviceUnavailable(): Completable {
        return Completable.create { emitter ->
            try {
                val intent = contentIntent.getDefaultIntent()
                val pendingIntent: PendingIntent? =
                    TaskStackBuilder.create(application).run {
                        addNextIntentWithParentStack(intent)
                        getPendingIntent(0,
                            PendingIntent.FLAG_UPDATE_CURRENT)
                    }

                val alertRingtoneUri = Uri
                    .Builder()
                    .scheme(resourceScheme)
                    .authority(application.packageName)
                    .appendPath(R.raw.alert.toString())
                    .build()

                // Build the notification
                val notification = NotificationCompat
                    .Builder(application)
                    .setContentTitle(application.getString(R.string.notification_offline_title))
                    .setContentText(application.getString(R.string.notification_offline_body))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setStyle(NotificationCompat.BigTextStyle()
                        .bigText(application.getString(R.string.notification_offline_body)))
                    .setSound(alertRingtoneUri)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build()
                val notificationManager = NotificationManagerCompat.from(application)
                // Posts under DEVICE_UNAVAILABLE, keyed apart from the order alerts.
                notificationManager.notify(NotificationType.DEVICE_UNAVAILABLE, notification)
                emitter.onComplete()
            } catch (e: Exception) {
                // Any build or post failure ends the Completable with that error.
                emitter.onError(e)
            }
        }
    }

    /**
     * Same pattern under WAYPOINT_CHANGED with the default intent, the alert sound and a collapsed
     * body without BigTextStyle.
     */
    override fun notifyWaypointChanged(): Completable {
        return Completable.create { emitter ->
            try {
                val intent = contentIntent.getDefaultIntent()
                val pendingIntent: PendingIntent? =
                    TaskStackBuilder.create(application).run {
                        addNextIntentWithParentStack(intent)
                        getPendingIntent(0,
                            PendingIntent.FLAG_UPDATE_CURRENT)
                    }

                val alertRingtoneUri = Uri
                    .Builder()
                    .scheme(resourceScheme)
                    .authority(application.packageName)
                    .appendPath(R.raw.alert.toString())
                    .build()

                // Build the notification
                val notification = NotificationCompat
                    .Builder(application)
                    .setContentTitle(application.getString(R.string.notification_waypoint_title))
                    .setContentText(application.getString(R.string.notification_waypoint_body))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setSound(alertRingtoneUri)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build()
                val notificationManager = NotificationManagerCompat.from(application)
                // Posts under WAYPOINT_CHANGED, keyed apart from the other alerts.
                notificationManager.notify(NotificationType.WAYPOINT_CHANGED, notification)
                emitter.onComplete()
            } catch (e: Exception) {
                // Any build or post failure ends the Completable with that error.
                emitter.onError(e)
            }
        }
    }

}
