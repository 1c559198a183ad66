package com.rensatra.core.driver.ui.pickup;

import com.rensatra.core.driver.data.source.AuthDataSource;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * The AuthDataSource is fetched from its provider at each get(), so every call yields a separate
 * PickupViewModel.
 */
public final class PickupPresenterFactory implements Factory<PickupViewModel> {

    private final Provider<AuthDataSource> repositoryProvider;

    public PickupPresenterFactory(Provider<AuthDataSource> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }
    @Override
    public final PickupViewModel get() {
        return new PickupViewModel(repositoryProvider.get());
    }

}
