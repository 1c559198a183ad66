/*
 * Supplies DeliveryViewModel instances through Dagger's Factory interface from stored Application
 * and AppRepository providers, which the constructor keeps without reading.
 */
package com.rensatra.opti.ui.waypoint.delivery;

import android.app.Application;

import com.rensatra.core.driver.data.source.AppRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeliveryViewModelFactory
  implements Factory
{
  private final Provider<Application> applicationProvider;
  private final Provider<AppRepository> appRepositoryProvider;
  
  public DeliveryViewModelFactory(Provider<Application> applicationProvider, Provider<AppRepository> appRepositoryProvider)
  {
    this.applicationProvider = applicationProvider;
    this.appRepositoryProvider = appRepositoryProvider;
  }
  
  @Override
  public final Object get()
  {
    // Each call reads both providers and builds a new DeliveryViewModel, so callers never share
    // one instance.
    return new DeliveryViewModel(applicationProvider.get(), 
      appRepositoryProvider.get());
  }
}
