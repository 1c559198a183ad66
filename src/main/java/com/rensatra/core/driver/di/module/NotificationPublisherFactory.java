/*
 * Supplies the notification publisher by passing the Application and the IntentSource from their
 * providers into DriverModule, which picks the implementation by Android version. Both providers
 * are read on every get(), so each call yields a fresh publisher.
 */
package com.rensatra.core.driver.di.module;

import android.app.Application;

import com.rensatra.core.driver.data.source.os.notification.IntentSource;
import com.rensatra.core.driver.data.source.os.notification.NotificationPublisher;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates the {@link NotificationPublisher} of the {@link DriverModule}.
 */
public final class NotificationPublisherFactory implements Factory<NotificationPublisher> {

    private final DriverModule module;
    private final Provider<Application> applicationProvider;
    private final Provider<IntentSource> intentSourceProvider;

    public NotificationPublisherFactory(DriverModule module, Provider<Application> applicationProvider,
                           Provider<IntentSource> intentSourceProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.intentSourceProvider = intentSourceProvider;
    }

    @Override
    public NotificationPublisher get() {
        // Whether AppNotifier or NotificationDispatcher comes back depends on the device's SDK
        // level when this call runs.
        return module.provideNotificationPublisher(applicationProvider.get(), intentSourceProvider.get());
    }
}
