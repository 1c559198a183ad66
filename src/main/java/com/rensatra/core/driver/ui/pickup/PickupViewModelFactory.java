/*
 * Dagger factory that builds a new PickupViewModel on every get() call, fetching the
 * AuthDataSource from its provider at that moment rather than when the factory is constructed.
 */
package com.rensatra.core.driver.ui.pickup;

import com.rensatra.core.driver.data.source.AuthDataSource;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class PickupViewModelFactory implements Factory<PickupViewModel> {

    private final Provider<AuthDataSource> authDataSourceProvider;

    public PickupViewModelFactory(Provider<AuthDataSource> authDataSourceProvider) {
        this.authDataSourceProvider = authDataSourceProvider;
    }
    @Override
    public final PickupViewModel get() {
        return new PickupViewModel(authDataSourceProvider.get());
    }

}
