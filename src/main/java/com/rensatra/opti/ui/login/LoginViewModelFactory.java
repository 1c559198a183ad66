/*
 * Builds LoginViewModel instances for Dagger's Factory interface from an Application provider and
 * an AppRepository provider; the constructor only stores the providers, and both are read when
 * get() runs.
 */
package com.rensatra.opti.ui.login;

import android.app.Application;

import com.rensatra.core.driver.data.source.AppRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModelFactory
  implements Factory
{
  private final Provider<Application> applicationProvider;
  private final Provider<AppRepository> appRepositoryProvider;
  
  public LoginViewModelFactory(Provider<Application> applicationProvider, Provider<AppRepository> appRepositoryProvider)
  {
    this.applicationProvider = applicationProvider;
    this.appRepositoryProvider = appRepositoryProvider;
  }
  
  @Override
  public final Object get()
  {
    // Each call creates a fresh view model, and nothing is cached.
    return new LoginViewModel(applicationProvider.get(), 
      appRepositoryProvider.get());
  }
}
