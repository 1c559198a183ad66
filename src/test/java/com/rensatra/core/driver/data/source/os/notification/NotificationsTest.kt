/*
 * Checks what AppNotifier and NotificationDispatcher post through NotificationManager. Each
 * NotificationType gets its own channel id, sound and content intent. A posted notification is
 * looked up with the type's ordinal as its id, and a PendingIntent's action is read from the last
 * intent saved for it. New orders use a high-importance channel with the ringtone, while the other
 * types use the alert sound and the default intent. The foreground-service notification is only
 * built and returned, never posted.
 */
package com.rensatra.core.driver.data.source.os.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.rensatra.core.driver.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)
    /**
     * New orders are expected to open action_view_new_order, not either action given here, while
     * the other types keep open_app from the default intent.
     */
    private val intents = object : IntentSource {
        override fun getDefaultIntent() = Intent("open_app")
        override fun getNewOrderIntent() = Intent("open_route")
    }

    /**
     * Relies on each notification being posted with its type's ordinal as the id.
     */
    private fun posted(type: NotificationType) = shadowOf(manager).getNotification(type.ordinal)
    private fun action(intent: PendingIntent) = shadowOf(intent).savedIntents.last().action

    @Test
    fun newOrdersRingOnTheirChannelAndOpenTheNewOrder() {
        AppNotifier(app, intents).notifyNewOrders().blockingAwait()
        val notification = posted(NotificationType.NEW_ORDERS)
        assertEquals("new_order", notification.channelId)
        assertEquals("action_view_new_order", action(notification.contentIntent))
        val channel = manager.getNotificationChannel("new_order")
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        // The channel's sound URI ends with the raw ringtone's resource id.
        assertTrue(channel.sound.toString().endsWith("/${R.raw.ringtone}"))
    }

    @Test
    fun readinessUnavailabilityAndWaypointChangesPostOnTheirOwnChannels() {
        val notifier = AppNotifier(app, intents)
        notifier.notifyOrdersReady().blockingAwait()
        notifier.notifyDeviceUnavailable().blockingAwait()
        notifier.notifyWaypointChanged().blockingAwait()
        mapOf(NotificationType.ORDERS_READINESS to "orders_readiness", NotificationType.DEVICE_UNAVAILABLE to "unavailability",
            NotificationType.WAYPOINT_CHANGED to "waypoint_changed").forEach { (type, channel) ->
            assertEquals(channel, posted(type).channelId)
            assertEquals("open_app", action(posted(type).contentIntent))
            assertTrue(manager.getNotificationChannel(channel).sound.toString().endsWith("/${R.raw.alert}"))
        }
        // The offline notification carries its body as big text.
        assertEquals(app.getString(R.string.notification_offline_body),
            posted(NotificationType.DEVICE_UNAVAILABLE).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
    }

    @Test
    fun theForegroundServiceNotificationIsBuiltOngoingButNotPosted() {
        // Built as a pair of type and notification; the notification is ongoing, and the manager
        // still holds no notifications.
        val (type, notification) = AppNotifier(app, intents).foregroundServiceNotification().blockingGet()
        assertEquals(NotificationType.FOREGROUND_SERVICE, type)
        assertEquals("foreground_service", notification.channelId)
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(0, shadowOf(manager).size())
    }

    @Test
    fun beforeOreoNewOrdersRingWithHighPriority() {
        // NotificationDispatcher sets the sound and high priority on the notification itself,
        // where Android versions without channels read them.
        NotificationDispatcher(app, intents).notifyNewOrders().blockingAwait()
        val notification = posted(NotificationType.NEW_ORDERS)
        assertTrue(notification.sound.toString().endsWith("/${R.raw.ringtone}"))
        assertEquals(NotificationCompat.PRIORITY_HIGH, notification.priority)
        assertEquals("action_view_new_order", action(notification.contentIntent))
    }
}
