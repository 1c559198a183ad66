package com.rensatra.opti.ui.route;

import android.app.Application;

import com.rensatra.core.driver.data.source.AppRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RouteViewModelFactory
  implements Factory
{
  private final Provider<Application> applicationProvider;
  private final Provider<AppRepository> appRepositoryProvider;
  
  public RouteViewModelFactory(Provider<Application> applicationProvider, Provider<AppRepository> appRepositoryProvider)
  {
    this.applicationProvider = applicationProvider;
    this.appRepositoryProvider = appRepositoryProvider;
  }
  
  /**
   * Each call builds a new RouteViewModel and reads both providers again, so this factory never
   * shares one instance between callers.
   */
  @Override
  public final Object get()
  {
    return new RouteViewModel(applicationProvider.get(), 
      appRepositoryProvider.get());
  }
}
