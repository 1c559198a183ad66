/*
 * Acts as the CoreComponentProvider for the driver core. The app component is built lazily on
 * first access, and each component() call creates a new driver subcomponent from it.
 */
package com.rensatra.opti

import android.app.Application
import android.content.Intent
import com.rensatra.core.driver.broadcasts.AlarmBroadcastReceiver
import com.rensatra.core.driver.di.CoreComponent
import com.rensatra.core.driver.di.CoreComponentProvider
import com.rensatra.opti.di.AppComponent
import com.rensatra.opti.di.AppComponentImpl

/**
 * Builds the app's one component, which every screen, service, receiver and the worker is injected
 * from, and starts the five-minute alarm that keeps the foreground service in step.
 */
open class App : Application(), CoreComponentProvider {

    val component: AppComponent by lazy { AppComponentImpl.builder().create(this) }

    override fun component(): CoreComponent = component.subcomponentFactory.createDriverSubcomponent()

    override fun onCreate() {
        super.onCreate()
        // The broadcast is sent explicitly to AlarmBroadcastReceiver on every process start.
        sendBroadcast(Intent(this, AlarmBroadcastReceiver::class.java))
    }
}
