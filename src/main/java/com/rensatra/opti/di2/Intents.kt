/*
 * Gives the notification layer explicit intents built from the application context: the default
 * intent opens the splash screen, and a new order opens the route screen.
 */
package com.rensatra.opti.di2

import android.app.Application
import android.content.Intent
import com.rensatra.core.driver.data.source.os.notification.IntentSource
import com.rensatra.opti.ui.route.RouteActivity
import com.rensatra.opti.ui.splash.SplashActivity

class Intents {

    class IntentProvider(private val application: Application) : IntentSource {
        override fun getDefaultIntent() = Intent(application, SplashActivity::class.java)

        override fun getNewOrderIntent() = Intent(application, RouteActivity::class.java)

    }
}
