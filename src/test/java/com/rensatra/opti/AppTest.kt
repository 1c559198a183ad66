/*
 * Exercises the whole app under Robolectric on top of RepositoryTestBase, whose database db,
 * computation scheduler, read() and idle() every test shares, with driver d7 as the one the paths
 * refer to. Each test starts from the state the application's own start left and drives one entry
 * point: the splash screen, the alarm, the foreground service, push messages, a lost connection or
 * the proof upload. It then checks the effect in the database, the notification manager or the
 * intents Robolectric recorded. Time-based steps move the computation scheduler forward and then
 * call idle(), so main-looper work they trigger has run before any assertion.
 */
package com.rensatra.opti

import android.app.AlarmManager
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Environment
import androidx.core.content.FileProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.RemoteMessage
import com.rensatra.core.driver.broadcasts.ActivateForegroundServiceBroadcastReceiver
import com.rensatra.core.driver.broadcasts.AlarmBroadcastReceiver
import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.source.ProofUploadSource
import com.rensatra.core.driver.data.source.RepositoryTestBase
import com.rensatra.core.driver.data.source.os.notification.NotificationType
import com.rensatra.core.driver.services.ForegroundService
import com.rensatra.core.driver.services.MessagingService
import com.rensatra.opti.ui.login.LoginActivity
import com.rensatra.opti.ui.route.RouteActivity
import com.rensatra.opti.ui.splash.SplashActivity
import io.reactivex.Completable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.util.concurrent.TimeUnit

/** The app as a whole: its start, and the work it does in the background. */
@RunWith(RobolectricTestRunner::class)
class AppTest : RepositoryTestBase() {
    /**
     * The push and offline tests look notifications up by id, and the app uses the
     * NotificationType ordinal as that id.
     */
    private val notifications = application.getSystemService(NotificationManager::class.java)

    /**
     * Builds and resumes the splash screen, lets its delay pass, and returns the class name of the
     * activity it started, or null if it started none.
     */
    private fun splashOpens(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle()
        // The splash delay runs on the computation scheduler, so 1500 ms of scheduler time passes
        // it; idle() on both sides lets main-thread work before and after the delay run.
        computation.advanceTimeBy(1500, TimeUnit.MILLISECONDS)
        idle()
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun theStartOpensRouteWhenSignedInAndLoginOtherwise() {
        assertEquals(RouteActivity::class.java.name, splashOpens())
        // After sign-out the same splash flow must pick Login instead; idle() first lets the auth
        // change reach the app's listeners.
        FirebaseAuth.getInstance().signOut()
        idle()
        assertEquals(LoginActivity::class.java.name, splashOpens())
    }

    @Test
    fun theStartArmsTheAlarmThatKeepsTheForegroundServiceInStep() {
        val alarms = shadowOf(application.getSystemService(AlarmManager::class.java))
        // The application's start alone has already scheduled this alarm; if it had not, the !!
        // throws and the test fails.
        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type)
        // Counts only broadcasts aimed at the activation receiver, so other broadcasts sent during
        // start don't change the difference.
        fun activations() = shadowOf(application).broadcastIntents.count { it.component?.className == ActivateForegroundServiceBroadcastReceiver::class.java.name }
        val before = activations()
        // Firing the alarm's PendingIntent must both schedule the next alarm and send exactly one
        // activation broadcast, as the two assertions below check.
        alarm.operation!!.send()
        idle()
        assertNotNull("re-armed", alarms.peekNextScheduledAlarm())
        assertEquals(before + 1, activations())
    }

    @Test
    fun theForegroundServiceRunsWhileTheAppIsInTheBackgroundAndStopsOnSignOut() {
        // While an activity is in the foreground, the app keeps the foreground service stopped, as
        // the first assertion shows.
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup()
        idle()
        assertEquals(ForegroundService::class.java.name, shadowOf(application).nextStoppedService.component?.className)
        // Pausing and stopping the only activity puts the process in the background, which starts
        // the service.
        activity.pause().stop()
        idle()
        assertEquals(ForegroundService::class.java.name, shadowOf(application).peekNextStartedService().component?.className)

        val service = Robolectric.buildService(ForegroundService::class.java).create().get()
        idle()
        // startForeground was called with the FOREGROUND_SERVICE ordinal as the notification id.
        assertEquals(NotificationType.FOREGROUND_SERVICE.ordinal, shadowOf(service).lastForegroundNotificationId)
        FirebaseAuth.getInstance().signOut()
        idle()
        // Once the auth state turns signed-out, the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    /**
     * RemoteMessage reads its data from a Bundle, so each pair becomes a string extra.
     */
    private fun message(vararg data: Pair<String, String>) = RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } })

    @Test
    fun pushMessagesNotifyOfNewOrdersAndReadinessAndWakeTheService() {
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        service.onMessageReceived(message("type" to "1", "orderId" to "o1"))
        idle()
        assertNotNull(shadowOf(notifications).getNotification(NotificationType.NEW_ORDERS.ordinal))
        // Type "1" also writes one log entry of type "90"; single() fails if the driver's log
        // holds any other entry.
        assertEquals("90", ((read("logs/d7") as Map<*, *>).values.single() as Map<*, *>)["type"])
        service.onMessageReceived(message("type" to "2"))
        idle()
        assertNotNull(shadowOf(notifications).getNotification(NotificationType.ORDERS_READINESS.ordinal))
        service.onMessageReceived(message("type" to "3"))
        // Type "3" shows no notification; it only sends the broadcast that activates the
        // foreground service, checked here as the last broadcast sent.
        assertEquals(ActivateForegroundServiceBroadcastReceiver::class.java.name, shadowOf(application).broadcastIntents.last().component?.className)
    }

    @Test
    fun aDriverOfflineButAvailableIsToldAfterFifteenMinutes() {
        db.getReference("drivers/d7/available").setValue(true)
        // The driver stays marked available while the database goes offline, which starts a
        // 15-minute timer on the computation scheduler.
        db.goOffline()
        idle()
        // At 14 minutes nothing is shown yet; the next minute reaches 15, and the
        // DEVICE_UNAVAILABLE notification appears.
        computation.advanceTimeBy(14, TimeUnit.MINUTES)
        assertNull(shadowOf(notifications).getNotification(NotificationType.DEVICE_UNAVAILABLE.ordinal))
        computation.advanceTimeBy(1, TimeUnit.MINUTES)
        idle()
        assertNotNull(shadowOf(notifications).getNotification(NotificationType.DEVICE_UNAVAILABLE.ordinal))
    }

    @Test
    fun theProofPhotoIsUploadedAndTheVerificationWrittenByTheWorker() {
        val connectivity = application.getSystemService(ConnectivityManager::class.java)
        // Gives the active network both the internet and the validated capability, so a work
        // request that needs a connection can run.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // taken the way the delivery list takes it: a file of the app's FileProvider
        val photo = File(application.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "proof.jpg").apply { writeText("jpeg") }
        // The authority must match the app's FileProvider entry; TestApp clears FileProvider's
        // cache so the paths resolve to this test's folders.
        val uri = FileProvider.getUriForFile(application, "com.rensatra.opti.fileprovider", photo)
        // ProofUploadSource is a CompletableOnSubscribe; blockingAwait returns once it completes,
        // and the worker's own result is polled below.
        Completable.create(ProofUploadSource(uri.toString(), "location-7", Coordinate(24.2, 46.2))).blockingAwait()
        var state: WorkInfo.State? = null
        // WorkManager runs the worker on its own executor in real time, so this checks up to 50
        // times and sleeps 100 ms after each unfinished check, about five seconds in all.
        repeat(50) {
            idle()
            state = WorkManager.getInstance(application).getWorkInfosByTag(com.rensatra.core.driver.workers.LocationVerifierWorker::class.java.name).get().single().state
            // return@repeat ends only the current iteration and skips its sleep, so once the work
            // has finished the remaining iterations only idle and re-read the state.
            if (state!!.isFinished) return@repeat
            Thread.sleep(100)
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state)
        // The worker writes the file name and the coordinate under verifications, keyed by the
        // location id "location-7".
        assertEquals(mapOf("fileName" to "proof.jpg", "coordinate" to mapOf("lat" to 24.2, "lng" to 46.2)), read("verifications/location-7"))
        // The uploaded file appears at the upload path of the test storage under filesDir.
        assertTrue(File(application.filesDir, "firebase-storage/upload/proof.jpg").exists())
    }
}
