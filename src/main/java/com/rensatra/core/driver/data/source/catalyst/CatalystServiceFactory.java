/*
 * A Dagger factory with a single CatalystApi provider, held as given and resolved only when get()
 * runs.
 */
package com.rensatra.core.driver.data.source.catalyst;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates {@link CatalystService} instances from a {@link CatalystApi} provider.
 */
public final class CatalystServiceFactory implements Factory {

    private final Provider<CatalystApi> catalystApiProvider;

    public CatalystServiceFactory(Provider<CatalystApi> catalystApiProvider) {
        this.catalystApiProvider = catalystApiProvider;
    }

    @Override
    public final Object get() {
        // Each call wraps whatever CatalystApi the provider returns at that moment in a new
        // CatalystService.
        return new CatalystService(catalystApiProvider.get());
    }
}
