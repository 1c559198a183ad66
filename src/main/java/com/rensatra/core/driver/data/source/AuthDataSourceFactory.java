/*
 * Builds an AuthDataSource for Dagger from two providers and resolves both anew on each get().
 */
package com.rensatra.core.driver.data.source;

import com.rensatra.core.driver.data.source.catalyst.CatalystService;
import com.rensatra.core.driver.data.source.firebase.FirebaseHelper;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates {@link AuthDataSource} instances from a {@link CatalystService} and a {@link FirebaseHelper}.
 */
public final class AuthDataSourceFactory implements Factory {

    private final Provider<CatalystService> catalystServiceProvider;
    /**
     * Named like an auth-service provider but typed FirebaseHelper. The type is what reaches the
     * AuthDataSource constructor as its second argument.
     */
    private final Provider<FirebaseHelper> firebaseAuthServiceProvider;

    /**
     * Stores both providers without calling them, so a null provider only fails inside get().
     */
    public AuthDataSourceFactory(Provider<CatalystService> catalystServiceProvider,
                               Provider<FirebaseHelper> firebaseAuthServiceProvider) {
        this.catalystServiceProvider = catalystServiceProvider;
        this.firebaseAuthServiceProvider = firebaseAuthServiceProvider;
    }

    @Override
    public final Object get() {
        // Each call builds a new AuthDataSource, with the CatalystService first and the
        // FirebaseHelper second, matching the constructor order.
        return new AuthDataSource(catalystServiceProvider.get(), firebaseAuthServiceProvider.get());
    }
}
