/*
 * Supplies GpsProviderMonitor objects for injection, each wrapping the Application. The factory
 * keeps only the provider. A fresh monitor per get() means callers that need one shared monitor
 * must keep the first instance themselves.
 */
package com.rensatra.core.driver.data.source.os.location;

import android.app.Application;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * The Application is resolved through the provider at each get(), so every call yields a distinct
 * GpsProviderMonitor built from it.
 */
public final class GpsProviderMonitorFactory implements Factory<GpsProviderMonitor> {

    private final Provider<Application> applicationProvider;

    public GpsProviderMonitorFactory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }
    @Override
    public final GpsProviderMonitor get() {
        Application application = applicationProvider.get();
        return new GpsProviderMonitor(application);
    }

}
