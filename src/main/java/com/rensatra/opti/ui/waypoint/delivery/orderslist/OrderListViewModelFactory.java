/*
 * Dagger-style factory that builds an OrderListViewModel from two providers and asks both of them
 * again on every get() call.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist;

import android.app.Application;

import com.rensatra.core.driver.data.source.AppRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory is implemented raw, so get() is typed Object and the caller has to cast the result.
 */
public final class OrderListViewModelFactory
  implements Factory
{
  private final Provider<Application> applicationProvider;
  private final Provider<AppRepository> appRepositoryProvider;
  
  public OrderListViewModelFactory(Provider<Application> applicationProvider, Provider<AppRepository> appRepositoryProvider)
  {
    this.applicationProvider = applicationProvider;
    this.appRepositoryProvider = appRepositoryProvider;
  }
  
  /**
   * Returns a new OrderListViewModel for every call, built from whatever application and
   * repository the providers give at that time.
   */
  @Override
  public final Object get()
  {
    // The application provider is queried before the repository provider.
    return new OrderListViewModel(applicationProvider.get(), 
      appRepositoryProvider.get());
  }
}
