/*
 * Declares the injection entry points that the driver core needs from whatever component the app
 * supplies. Factory creates a component instance, and each named inject method fills one kind of
 * object. The default inject overloads only forward to the named methods, so an implementer writes
 * just those.
 */
package com.rensatra.core.driver.di;

import com.rensatra.core.driver.broadcasts.ActivateForegroundServiceBroadcastReceiver;
import com.rensatra.core.driver.services.ForegroundService;
import com.rensatra.core.driver.services.MessagingService;
import com.rensatra.core.driver.ui.pickup.PickupFragment;
import com.rensatra.core.driver.workers.LocationVerifierWorker;

/**
 * Injects the driver core's receivers, services, worker and fragment; the receiver and the services
 * call inject(this).
 */
public interface CoreComponent {
    interface Factory {
        CoreComponent createDriverSubcomponent();
    }

    void injectPickupFragment(PickupFragment fragment);

    void injectActivateForegroundServiceReceiver(ActivateForegroundServiceBroadcastReceiver broadcastReceiver);

    void injectForegroundService(ForegroundService service);

    void injectMessagingService(MessagingService services);

    void injectLocationVerifierWorker(LocationVerifierWorker worker);

    /**
     * Overloads are chosen by static argument type. The fragment and the worker have no inject
     * overload, so they must call their named methods.
     */
    default void inject(ActivateForegroundServiceBroadcastReceiver broadcastReceiver) {
        injectActivateForegroundServiceReceiver(broadcastReceiver);
    }

    default void inject(ForegroundService service) {
        injectForegroundService(service);
    }

    default void inject(MessagingService service) {
        injectMessagingService(service);
    }
}
