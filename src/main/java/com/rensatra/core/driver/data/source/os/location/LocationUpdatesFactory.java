/*
 * Supplies LocationUpdates objects for injection, each built over the Application. The provider is
 * read inside get(), so no monitor exists until it is requested, and each request yields a
 * separate LocationUpdates instance.
 */
package com.rensatra.core.driver.data.source.os.location;

import android.app.Application;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * The Application is resolved through the provider at each get(), so every call yields a distinct
 * LocationUpdates built from it.
 */
public final class LocationUpdatesFactory implements Factory<LocationUpdates> {

    private final Provider<Application> applicationProvider;

    public LocationUpdatesFactory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }
    @Override
    public final LocationUpdates get() {
        Application application = applicationProvider.get();
        return new LocationUpdates(application);
    }

}
