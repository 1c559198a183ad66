/*
 * Starts or stops the foreground service according to the lifecycle event the repository reports
 * when a broadcast arrives. The receiver injects its repository from the application's component,
 * reads one event, then chooses the service action from it.
 */
package com.rensatra.core.driver.broadcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.rensatra.core.driver.di.CoreComponentProvider
import com.rensatra.core.driver.data.source.AppRepository
import com.rensatra.core.driver.services.ForegroundService

class ActivateForegroundServiceBroadcastReceiver: BroadcastReceiver() {
    lateinit var appRepository: AppRepository

    override fun onReceive(context: Context, intent: Intent) {
        (context.applicationContext as CoreComponentProvider).component().inject(this)

        // Blocks until the repository reports the current lifecycle event
        val event = appRepository.lifecycleEventFlowable.firstOrError().blockingGet()
        val serviceIntent = Intent(context, ForegroundService::class.java)

        // Only ON_CREATE and ON_STOP start the service; any other event, such as ON_START or
        // ON_RESUME, stops it.
        when (event) {
            Lifecycle.Event.ON_CREATE,
            Lifecycle.Event.ON_STOP -> ContextCompat.startForegroundService(context, serviceIntent)
            else -> context.stopService(serviceIntent)
        }
    }
}
