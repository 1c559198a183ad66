/*
 * Supplies SplashViewModel instances through Dagger's Factory interface; unlike the other
 * factories here it needs only an AppRepository provider and no Application.
 */
package com.rensatra.opti.ui.splash;

import com.rensatra.core.driver.data.source.AppRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SplashViewModelFactory
  implements Factory
{
  private final Provider<AppRepository> appRepositoryProvider;
  
  public SplashViewModelFactory(Provider<AppRepository> appRepositoryProvider)
  {
    this.appRepositoryProvider = appRepositoryProvider;
  }
  
  @Override
  public final Object get()
  {
    // Builds a new instance on each call.
    return new SplashViewModel(appRepositoryProvider.get());
  }
}
