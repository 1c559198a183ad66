/*
 * Builds GuidStore objects over the Application for injection. Because only the provider is
 * stored, the Application is not needed when the factory is constructed, but it must be available
 * by the time get() runs.
 */
package com.rensatra.core.driver.data.source.os;

import android.app.Application;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * The Application is fetched from its provider on each get(), and every call yields a separate
 * GuidStore.
 */
public final class GuidStoreFactory implements Factory<GuidStore> {

    private final Provider<Application> applicationProvider;

    public GuidStoreFactory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }
    @Override
    public final GuidStore get() {
        Application application = applicationProvider.get();
        return new GuidStore(application);
    }

}
