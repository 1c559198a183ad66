package com.rensatra.opti.ui.waypointlist;

import android.app.Application;

import com.rensatra.core.driver.data.source.AppRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WayPointListViewModelFactory
  implements Factory
{
  private final Provider<Application> applicationProvider;
  private final Provider<AppRepository> sourceProvider;

  public WayPointListViewModelFactory(Provider<Application> paramApplicationProvider, Provider<AppRepository> paramSourceProvider)
  {
    applicationProvider = paramApplicationProvider;
    sourceProvider = paramSourceProvider;
  }

  /**
   * Builds a new WayPointListViewModel on each call from the application and repository providers.
   */
  @Override
  public final Object get()
  {
    return new WayPointListViewModel(applicationProvider.get(),
      sourceProvider.get());
  }
}
