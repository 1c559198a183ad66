/*
 * Delegates to DriverModule.provideCatalystApi on every get(). The module builds a new Retrofit
 * instance and CatalystApi each time, because this factory caches nothing.
 */
package com.rensatra.core.driver.di.module;

import com.rensatra.core.driver.data.source.catalyst.CatalystApi;

import dagger.internal.Factory;

/**
 * Creates the login server's {@link CatalystApi} of the {@link DriverModule}.
 */
public final class CatalystApiFactory implements Factory<CatalystApi> {

    private final DriverModule module;

    public CatalystApiFactory(DriverModule module) {
        this.module = module;
    }

    @Override
    public CatalystApi get() {
        return module.provideCatalystApi();
    }
}
