/*
 * Handles incoming push messages by reading the numeric "type" data field, mapping it to an
 * OrderNotificationType and dispatching on it. New assignments are logged through the repository
 * unless the lifecycle state is RESUMED, ready-for-pickup triggers the repository's notification
 * service, and awakening sends an explicit broadcast to
 * ActivateForegroundServiceBroadcastReceiver. The repository is injected in onCreate, which must
 * happen before any message is handled. Any exception raised while handling a message is
 * swallowed, so malformed messages are dropped without a trace beyond the first log line.
 */
package com.rensatra.core.driver.services

import android.content.Intent
import androidx.lifecycle.Lifecycle
import com.bugfender.sdk.Bugfender
import com.rensatra.core.driver.broadcasts.ActivateForegroundServiceBroadcastReceiver
import com.rensatra.core.driver.data.source.AppRepository
import com.rensatra.core.driver.data.source.os.LifecycleStates.CurrentLifecycleState
import com.rensatra.core.driver.di.CoreComponentProvider
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.NoSuchElementException
import javax.inject.Inject

class MessagingService : FirebaseMessagingService() {

    companion object {}
    enum class OrderNotificationType(val code: Int) {

        NEW_ORDERS_ASSIGNED(1),
        ALL_ORDERS_ARE_READY_FOR_PICKUP(2),
        AWAKENING(3);

        companion object {

            /**
             * Searches all values in order, so a code of 3 gives AWAKENING, while 4 or a null code
             * throws NoSuchElementException.
             */
            fun fromCode(code: Int?): OrderNotificationType {
                for (type in OrderNotificationType.values())
                    if (code != null && type.code == code)
                        return type
                throw NoSuchElementException("Array contains no element matching the predicate.")
            }
        }
    }

    @Inject
    lateinit var appRepository: AppRepository

    override fun onCreate() {
        (application as CoreComponentProvider).component().inject(this)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            Bugfender.d("MessagingService", "onMessageReceived type=${remoteMessage.data["type"]}")
            // A missing "type" yields null and a non-numeric one makes toInt throw, and both cases
            // end in the empty catch below.
            when (OrderNotificationType.fromCode(remoteMessage.data["type"]?.toInt())) {
                OrderNotificationType.NEW_ORDERS_ASSIGNED -> {
                    val orderId = remoteMessage.data["orderId"]
                    Bugfender.d("MessagingService", "onMessageReceived=NEW_ORDERS_ASSIGNED ${Date().time} orderId=$orderId")
                    Single.create<Lifecycle.State>(CurrentLifecycleState)
                        .flatMapCompletable {
                            if (Lifecycle.State.RESUMED != it)
                                appRepository.logNotification()
                            else
                                Completable.complete()
                        }
                        .subscribeOn(Schedulers.trampoline())
                        .subscribe()
                }
                OrderNotificationType.ALL_ORDERS_ARE_READY_FOR_PICKUP -> {
                    appRepository.notificationService
                        .notifyOrdersReady()
                        .subscribe()
                }
                OrderNotificationType.AWAKENING -> {
                    sendBroadcast(Intent(this, ActivateForegroundServiceBroadcastReceiver::class.java))
                }
            }
        } catch (e: Exception) {
        }
    }
}
