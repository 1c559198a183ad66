/*
 * Hands injected code the schedulers from DriverModule.provideAppSchedulers. Each get() calls the
 * module again, and the module instance must be passed in at construction.
 */
package com.rensatra.core.driver.di.module;

import com.rensatra.core.driver.data.schedulers.AppSchedulers;

import dagger.internal.Factory;

/**
 * Creates the {@link AppSchedulers} of the {@link DriverModule}.
 */
public final class AppSchedulersFactory implements Factory<AppSchedulers> {

    private final DriverModule module;

    public AppSchedulersFactory(DriverModule module) {
        this.module = module;
    }

    @Override
    public AppSchedulers get() {
        return module.provideAppSchedulers();
    }
}
