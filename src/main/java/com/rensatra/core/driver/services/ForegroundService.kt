/*
 * Keeps the app in the foreground while a user is signed in. Once dependencies are injected, it
 * promotes itself with the notification emitted by the repository's notification service, and it
 * stops itself when the signed-in flowable reports false. Both subscriptions share one
 * CompositeDisposable, which is disposed when the service is destroyed.
 */
package com.rensatra.core.driver.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.bugfender.sdk.Bugfender
import com.rensatra.core.driver.data.source.AppRepository
import com.rensatra.core.driver.di.CoreComponentProvider
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import javax.inject.Inject

class ForegroundService : Service() {

    /**
     * Passes only false values, so the stop path in onCreate fires on sign-out and ignores true
     * emissions.
     */
    private object InactiveFilter : Predicate<Boolean> {

        @Throws(Exception::class)
        override fun test(authenticated: Boolean): Boolean {
            return !authenticated
        }
    }

    /**
     * Discards the boolean, because the subscriber only needs to know that an emission happened.
     */
    private object ToUnit : Function<Boolean, Unit> {

        @Throws(Exception::class)
        override fun apply(authenticated: Boolean) {
        }
    }

    private object ErrorLogger : Consumer<Throwable> {

        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            Bugfender.d("ForegroundService", "Unable to create foreground notification: " + throwable)
        }
    }

    @Inject
    lateinit var appRepository: AppRepository
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {
        Bugfender.d("ForegroundService", "onCreate()")
        (application as CoreComponentProvider).component().inject(this)
        compositeDisposable.add(appRepository.notificationService
            .foregroundServiceNotification()
            .subscribe({
                Bugfender.d("ForegroundService", "startForeground()")
                // The ordinal of the pair's first element supplies the notification id, and the
                // second element is the notification itself.
                startForeground(it.first.ordinal, it.second)
            }, ErrorLogger))
        compositeDisposable.add(appRepository
            .userSignedInFlowable
            .filter(InactiveFilter)
            .map(ToUnit)
            .subscribe({
                Bugfender.d("ForegroundService", "stopSelf()")
                stopSelf()
            }))
    }

    override fun onDestroy() {
        Bugfender.d("ForegroundService", "onDestroy()")
        compositeDisposable.dispose()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Asks the system to recreate the service after its process is killed, passing a null
        // intent on that restart.
        return Service.START_STICKY
    }
}
