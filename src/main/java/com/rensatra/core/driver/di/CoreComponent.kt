package com.rensatra.core.driver.di

import com.rensatra.core.driver.broadcasts.ActivateForegroundServiceBroadcastReceiver
import com.rensatra.core.driver.services.ForegroundService
import com.rensatra.core.driver.services.MessagingService
import com.rensatra.core.driver.ui.pickup.PickupFragment
import com.rensatra.core.driver.workers.LocationVerifierWorker

/**
 * Injects the driver core's receivers, services, worker and fragment.
 */
interface CoreComponent {
    interface Factory {
        fun createDriverSubcomponent(): CoreComponent
    }

    fun injectPickupFragment(fragment: PickupFragment)
    fun injectActivateForegroundServiceReceiver(broadcastReceiver: ActivateForegroundServiceBroadcastReceiver)
    fun injectForegroundService(service: ForegroundService)
    fun injectMessagingService(services: MessagingService)
    fun injectLocationVerifierWorker(worker: LocationVerifierWorker)
}
