/*
 * Builds PickupInitializationViewModel instances for Dagger-style injection, from an application
 * provider and a repository provider kept as fields.
 */
package com.rensatra.opti.ui.waypoint.pickup;

import android.app.Application;

import com.rensatra.core.driver.data.source.AppRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implemented raw, so get() returns Object and needs a cast to PickupInitializationViewModel where
 * it is used.
 */
public final class PickupInitializationViewModelFactory
  implements Factory
{
  private final Provider<Application> applicationProvider;
  private final Provider<AppRepository> appRepositoryProvider;
  
  public PickupInitializationViewModelFactory(Provider<Application> applicationProvider, Provider<AppRepository> appRepositoryProvider)
  {
    this.applicationProvider = applicationProvider;
    this.appRepositoryProvider = appRepositoryProvider;
  }
  
  /**
   * Returns a new PickupInitializationViewModel for every call, built from the application and
   * repository the providers give at that time.
   */
  @Override
  public final Object get()
  {
    // Both providers are queried on each call, application first and repository second.
    return new PickupInitializationViewModel(applicationProvider.get(), 
      appRepositoryProvider.get());
  }
}
