/*
 * Dagger-style factory that builds a WayPointListViewModel from an application provider and a
 * repository provider held as fields.
 */
package com.rensatra.opti.ui.waypointlist;

import android.app.Application;

import com.rensatra.core.driver.data.source.AppRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Raw Factory: get() returns Object, so the result is cast to WayPointListViewModel where it is
 * used.
 */
public final class WayPointListViewModelFactory
  implements Factory
{
  private final Provider<Application> applicationProvider;
  private final Provider<AppRepository> appRepositoryProvider;

  public WayPointListViewModelFactory(Provider<Application> applicationProvider, Provider<AppRepository> appRepositoryProvider)
  {
    this.applicationProvider = applicationProvider;
    this.appRepositoryProvider = appRepositoryProvider;
  }

  /**
   * Builds a new WayPointListViewModel on each call from the application and repository providers.
   */
  @Override
  public final Object get()
  {
    // Both providers are asked on every call, so nothing is cached here.
    return new WayPointListViewModel(applicationProvider.get(),
      appRepositoryProvider.get());
  }
}
