package com.rensatra.core.driver.data.source;

import com.rensatra.core.driver.data.source.catalyst.CatalystService;
import com.rensatra.core.driver.data.source.firebase.FirebaseHelper;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates {@link AuthDataSource} instances from a {@link CatalystService} and a {@link FirebaseHelper}.
 */
public final class PairedSourceFactory implements Factory {

    private final Provider<CatalystService> catalystSourceProvider;
    private final Provider<FirebaseHelper> providerSource;

    public PairedSourceFactory(Provider<CatalystService> catalystSourceProvider,
                               Provider<FirebaseHelper> providerSource) {
        this.catalystSourceProvider = catalystSourceProvider;
        this.providerSource = providerSource;
    }

    @Override
    public final Object get() {
        // Each call builds a new AuthDataSource, with the CatalystService first and the
        // FirebaseHelper second, matching the constructor order.
        return new AuthDataSource(catalystSourceProvider.get(), providerSource.get());
    }
}
