/*
 * Registers the app's Android notification channels and builds or posts notifications for app
 * events, each exposed as an RxJava Single or Completable. The constructor removes one old channel
 * id and creates five channels: a low-importance foreground-service channel and four
 * high-importance channels whose sounds are android.resource URIs from the ResourceUri companion.
 * Each notify method gets a target Intent from IntentSource, wraps it with its parent stack in a
 * PendingIntent, builds a Notification on its channel and hands it to the notifyManager extension
 * with a NotificationType. The foreground-service method posts nothing and only emits the built
 * Notification with its type. Nothing is built or posted until the returned Single or Completable
 * is subscribed, and each subscription builds and posts again.
 */
package com.rensatra.core.driver.data.source.os.notification

import android.annotation.SuppressLint
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri

import com.rensatra.core.driver.R
import com.rensatra.core.driver.data.source.os.notification.extensions.notifyManager

import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe

@SuppressLint("WrongConstant")
class AppNotifier(
    private val application: Application,
    private val contentIntent: IntentSource
) : NotificationPublisher {

    /**
     * Channels are created on every construction. Re-creating a channel with an existing id only
     * updates its name and description, so changes to a channel's sound or importance here do not
     * reach devices that already have that channel.
     */
    init {
        // Create Notification Channels
        val notifyManager =
            application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Removes the channel registered under the routing id, which no method here posts to, so
        // it no longer appears in the app's notification settings.
        notifyManager.deleteNotificationChannel(
            application.getString(R.string.notification_channel_id_routing)
        )

        // Low importance shows the persistent service notification without sound, and
        // setShowBadge(false) keeps it off the launcher badge count.
        val foregroundServiceChannel = NotificationChannel(
            application.getString(R.string.notification_channel_id_foreground_service),
            application.getString(R.string.notification_channel_foreground_service_name),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = application.getString(R.string.notification_channel_foreground_service_description)
            setShowBadge(false)
        }
        notifyManager.createNotificationChannel(foregroundServiceChannel)

        // These attributes are shared by all four sounding channels. Alarm usage makes the system
        // treat the sounds as alarms rather than ordinary notification sounds.
        val audioAttributes = AudioAttributes.Builder().apply {
            setUsage(AudioAttributes.USAGE_ALARM)
            setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        }.build()

        val newOrderChannel = ResourceUri.buildResourceUri(application).apply {
            appendPath(R.raw.ringtone.toString())
        }.build().let { orderRingtoneUri ->
            NotificationChannel(
                application.getString(R.string.notification_channel_id_new_order), //Must be the same with the one passed to Notification.Builder()
                application.getString(R.string.notification_channel_new_order_name),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = application.getString(R.string.notification_channel_new_order_description)
                setSound(orderRingtoneUri, audioAttributes)
            }
        }
        notifyManager.createNotificationChannel(newOrderChannel)

        // Each channel asks buildResourceUri for a fresh builder, because appendPath changes the
        // builder it is called on and a shared builder would collect extra path segments.
        val ordersReadinessChannel = ResourceUri.buildResourceUri(application).apply {
            appendPath(R.raw.alert.toString())
        }.build().let { alertRingtoneUri ->
            NotificationChannel(
                application.getString(R.string.notification_channel_id_orders_readiness),
                application.getString(R.string.notification_channel_orders_readiness_name),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = application.getString(R.string.notification_channel_orders_readiness_description)
                setSound(alertRingtoneUri, audioAttributes)
            }
        }
        notifyManager.createNotificationChannel(ordersReadinessChannel)

        // Uses the same alert sound as the readiness channel but is its own channel, so the user
        // can mute or change it separately.
        val unavailabilityChannel = ResourceUri.buildResourceUri(application).apply {
            appendPath(R.raw.alert.toString())
        }.build().let { alertRingtoneUri ->
            NotificationChannel(
                application.getString(R.string.notification_channel_id_unavailability),
                application.getString(R.string.notification_channel_unavailability_name),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = application.getString(R.string.notification_channel_unavailability_description)
                setSound(alertRingtoneUri, audioAttributes)
            }
        }
        notifyManager.createNotificationChannel(unavailabilityChannel)

        val waypointChangedChannel = ResourceUri.buildResourceUri(application).apply {
            appendPath(R.raw.alert.toString())
        }.build().let { alertRingtoneUri ->
            NotificationChannel(
                application.getString(R.string.notification_channel_id_waypoint_changed),
                application.getString(R.string.notification_channel_waypoint_changed_name),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = application.getString(R.string.notification_channel_waypoint_changed_description)
                setSound(alertRingtoneUri, audioAttributes)
            }
        }
        notifyManager.createNotificationChannel(waypointChangedChannel)
    }

    /**
     * The Builder(Context, String) constructor needs API 26, hence the NewApi suppression. Any
     * exception thrown inside Single.create reaches the subscriber as onError.
     */
    @SuppressLint("NewApi")
    override fun foregroundServiceNotification(): Single<Pair<NotificationType, Notification>> {
        return Single.create(SingleOnSubscribe<Pair<NotificationType, Notification>> { emitter ->
                val pendingIntent = TaskStackBuilder.create(application).apply {
                    // Adds the parent activities declared for the target, so Back from the opened
                    // screen returns through them instead of leaving the app.
                    addNextIntentWithParentStack(contentIntent.getDefaultIntent())
                }.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
                val builder = Notification.Builder(
                    application,
                    application.getString(R.string.notification_channel_id_foreground_service)
                )
                builder.apply {
                    setContentTitle(application.getString(R.string.notification_foreground_service_title))
                    setContentText(application.getString(R.string.notification_foreground_service_body))
                    setStyle(Notification.BigTextStyle().bigText(application.getString(R.string.notification_foreground_service_body)))
                    setSmallIcon(R.drawable.ic_launcher)
                    // An ongoing notification cannot be swiped away while the service runs.
                    setOngoing(true)
                    // The timestamp is taken at subscription time, not when the Single was
                    // created.
                    setWhen(System.currentTimeMillis())
                    setContentIntent(pendingIntent)
                }.let {
                    val note: Notification = it.build()
                    // The type is paired with the notification because the subscriber, not this
                    // method, does the posting.
                    emitter.onSuccess(Pair(NotificationType.FOREGROUND_SERVICE, note))
                }
            }
        )
    }

    @SuppressLint("NewApi")
    override fun notifyNewOrders(): Completable {
        // The flow is the same in all notify methods: intent, PendingIntent, builder on the
        // matching channel id, post, then onComplete. Failures are turned into onError instead of
        // being thrown.
        return Completable.create(CompletableOnSubscribe { emitter: CompletableEmitter ->
            try {
                val newOrderIntent: Intent = contentIntent.getNewOrderIntent()
                com.bugfender.sdk.Bugfender.d("NotificationServicePostOreo", "notifyOfNewOrdersCompletable #110")
                // Setting an action also makes this intent differ from intents without one when
                // PendingIntents are matched, so it does not share the request-code-0
                // PendingIntent built from them.
                newOrderIntent.action = "action_view_new_order"

                val stackBuilder = TaskStackBuilder.create(application)
                stackBuilder.addNextIntentWithParentStack(newOrderIntent)
                val notifyPendingIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )

                val notifyBuilder = Notification.Builder(
                    application,
                    application.getString(R.string.notification_channel_id_new_order)
                )
                notifyBuilder.apply {
                    setContentTitle(application.getString(R.string.notification_order_title))
                    setContentText(application.getString(R.string.notification_order_body))
                    setSmallIcon(R.drawable.ic_launcher)
                    setContentIntent(notifyPendingIntent)
                    // Auto-cancel removes the notification once the user taps it.
                    setAutoCancel(true)
                }.let {
                    val notifyNote = it.build()
                    // The manager is fetched again on each subscription rather than kept from
                    // init.
                    val notifyManager: NotificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notifyManager.notifyManager(NotificationType.NEW_ORDERS, notifyNote)
                    // Logs whether the user has blocked the app's notifications. If they are
                    // blocked, the post above succeeds but nothing is shown.
                    com.bugfender.sdk.Bugfender.d(
                        "NotificationServicePostOreo",
                        "notifyOfNewOrdersCompletable #122" + " isAllowed=" + notifyManager.areNotificationsEnabled()
                    )
                }

                emitter.onComplete()
            } catch (ex: Exception) {
                // The exception is logged and then passed on as onError, so the subscriber must
                // handle it or RxJava reports it as undeliverable.
                com.bugfender.sdk.Bugfender.d("NotificationServicePostOreo", "notifyOfNewOrdersCompletable #210=$ex")
                emitter.onError(ex)
            }
        })
    }

    /**
     * Same as notifyNewOrders but opens the default screen, keeps the intent's own action and
     * writes no log.
     */
    @SuppressLint("NewApi")
    override fun notifyOrdersReady(): Completable {
        return Completable.create(CompletableOnSubscribe { emitter: CompletableEmitter ->
            try {
                val defaultIntent: Intent = contentIntent.getDefaultIntent()
                val stackBuilder = TaskStackBuilder.create(application)
                stackBuilder.addNextIntentWithParentStack(defaultIntent)
                val notifyPendingIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
                val notifyBuilder = Notification.Builder(
                    application,
                    application.getString(R.string.notification_channel_id_orders_readiness)
                )
                notifyBuilder.apply {
                    setContentTitle(application.getString(R.string.notification_orders_ready_title))
                    setContentText(application.getString(R.string.notification_orders_ready_body))
                    setSmallIcon(R.drawable.ic_launcher)
                    setContentIntent(notifyPendingIntent)
                    setAutoCancel(true)
                }.let {
                    val notifyNote = it.build()
                    val notifyManager: NotificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notifyManager.notifyManager(NotificationType.ORDERS_READINESS, notifyNote)
                }

                emitter.onComplete()
            } catch (ex: Exception) {
                emitter.onError(ex)
            }
        })
    }

    /**
     * Same pattern as notifyOrdersReady on the unavailability channel.
     */
    @SuppressLint("NewApi")
    override fun notifyDeviceUnavailable(): Completable {
        return Completable.create(CompletableOnSubscribe { emitter: CompletableEmitter ->
            try {
                val defaultIntent: Intent = contentIntent.getDefaultIntent()

                val stackBuilder = TaskStackBuilder.create(application)
                stackBuilder.addNextIntentWithParentStack(defaultIntent)
                val notifyPendingIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
                val notifyBuilder = Notification.Builder(
                    application,
                    application.getString(R.string.notification_channel_id_unavailability)
                )
                notifyBuilder.apply {
                    setContentTitle(application.getString(R.string.notification_offline_title))
                    setContentText(application.getString(R.string.notification_offline_body))
                    setSmallIcon(R.drawable.ic_launcher)
                    // BigTextStyle lets the offline body expand past a single collapsed line.
                    setStyle(Notification.BigTextStyle().bigText(application.getString(R.string.notification_offline_body)))
                    setContentIntent(notifyPendingIntent)
                    setAutoCancel(true)
                }.let {
                    val notifyNote = it.build()
                    val notifyManager: NotificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notifyManager.notifyManager(NotificationType.DEVICE_UNAVAILABLE, notifyNote)
                }

                emitter.onComplete()
            } catch (ex: Exception) {
                emitter.onError(ex)
            }
        })
    }

    /**
     * Same pattern as notifyOrdersReady on the waypoint channel, which shares the alert sound.
     */
    @SuppressLint("NewApi")
    override fun notifyWaypointChanged(): Completable {
        return Completable.create(CompletableOnSubscribe { emitter: CompletableEmitter ->
            try {
                val defaultIntent: Intent = contentIntent.getDefaultIntent()
                val stackBuilder = TaskStackBuilder.create(application)
                stackBuilder.addNextIntentWithParentStack(defaultIntent)
                val notifyPendingIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
                val notifyBuilder = Notification.Builder(
                    application,
                    application.getString(R.string.notification_channel_id_waypoint_changed)
                )
                notifyBuilder.apply {
                    setContentTitle(application.getString(R.string.notification_waypoint_title))
                    setContentText(application.getString(R.string.notification_waypoint_body))
                    setSmallIcon(R.drawable.ic_launcher)
                    setContentIntent(notifyPendingIntent)
                    setAutoCancel(true)
                }.let {
                    val notifyNote = it.build()
                    val notifyManager: NotificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notifyManager.notifyManager(NotificationType.WAYPOINT_CHANGED, notifyNote)
                }

                emitter.onComplete()
            } catch (ex: Exception) {
                emitter.onError(ex)
            }
        })
    }

    /**
     * The companion is named ResourceUri, which is why init calls ResourceUri.buildResourceUri.
     */
    companion object ResourceUri {
        // Starts an android.resource:// URI pointing at this app's package
        fun buildResourceUri(context: Context): Uri.Builder {
            // Returns the builder unfinished so callers can append the resource id and call
            // build().
            return Uri.Builder().apply {
                scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                authority(context.packageName)
            }
        }
    }
}
