package com.rensatra.opti.ui.route;

import android.app.Application;

import com.rensatra.core.driver.data.source.AppRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RouteViewModelFactory
  implements Factory
{
  private final Provider<Application> applicationProvider;
  private final Provider<AppRepository> sourceProvider;
  
  public RouteViewModelFactory(Provider<Application> paramApplicationProvider, Provider<AppRepository> paramSourceProvider)
  {
    applicationProvider = paramApplicationProvider;
    sourceProvider = paramSourceProvider;
  }
  
  /**
   * Each call builds a new RouteViewModel2 and reads both providers again, so this factory never
   * shares one instance between callers.
   */
  @Override
  public final Object get()
  {
    return new RouteViewModel2(applicationProvider.get(), 
      sourceProvider.get());
  }
}
