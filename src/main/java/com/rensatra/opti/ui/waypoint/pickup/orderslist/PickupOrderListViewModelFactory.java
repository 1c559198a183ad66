/*
 * Dagger-style factory that builds a PickupOrderListViewModel from an application provider and a
 * repository provider, asking both again on each call.
 */
package com.rensatra.opti.ui.waypoint.pickup.orderslist;

import android.app.Application;

import com.rensatra.core.driver.data.source.AppRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implemented raw, so get() is typed Object and callers cast the result to
 * PickupOrderListViewModel.
 */
public final class PickupOrderListViewModelFactory
  implements Factory
{
  private final Provider<Application> applicationProvider;
  private final Provider<AppRepository> appRepositoryProvider;
  
  public PickupOrderListViewModelFactory(Provider<Application> applicationProvider, Provider<AppRepository> appRepositoryProvider)
  {
    this.applicationProvider = applicationProvider;
    this.appRepositoryProvider = appRepositoryProvider;
  }
  
  /**
   * Returns a new PickupOrderListViewModel for every call, built from whatever application and
   * repository the providers give at that time.
   */
  @Override
  public final Object get()
  {
    // The application provider is queried first and the repository provider second.
    return new PickupOrderListViewModel(applicationProvider.get(), 
      appRepositoryProvider.get());
  }
}
