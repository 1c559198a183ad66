/*
 * Supplies SettingsViewModel instances through Dagger's Factory interface, holding providers for
 * the Application and the AppRepository and reading neither until get() is called.
 */
package com.rensatra.opti.ui.settings.main;

import android.app.Application;

import com.rensatra.core.driver.data.source.AppRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModelFactory
  implements Factory
{
  private final Provider<Application> applicationProvider;
  private final Provider<AppRepository> appRepositoryProvider;
  
  public SettingsViewModelFactory(Provider<Application> applicationProvider, Provider<AppRepository> appRepositoryProvider)
  {
    this.applicationProvider = applicationProvider;
    this.appRepositoryProvider = appRepositoryProvider;
  }
  
  @Override
  public final Object get()
  {
    // Both providers are read again on each call, and a new SettingsViewModel is returned every
    // time.
    return new SettingsViewModel(applicationProvider.get(), 
      appRepositoryProvider.get());
  }
}
