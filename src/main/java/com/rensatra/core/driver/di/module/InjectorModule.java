/*
 * Builds a new ViewModelFactory on each get() from the map of view-model providers read at that
 * moment. The map's keys are the classes that ViewModelFactory looks up.
 */
package com.rensatra.core.driver.di.module;

import androidx.lifecycle.ViewModel;

import java.util.Map;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates the {@link ViewModelFactory} over the map of view model providers.
 */
public final class InjectorModule implements Factory<ViewModelFactory> {

    private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider;

    public InjectorModule(Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
        this.creatorsProvider = creatorsProvider;
    }

    @Override
    public ViewModelFactory get() {
        return new ViewModelFactory(creatorsProvider.get());
    }
}
