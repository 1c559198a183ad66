package com.rensatra.opti.ui.login;

import android.app.Application;

import com.rensatra.core.driver.data.source.AppRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModelFactory
  implements Factory
{
  private final Provider<Application> applicationProvider;
  private final Provider<AppRepository> sourceProvider;
  
  public LoginViewModelFactory(Provider<Application> paramApplicationProvider, Provider<AppRepository> paramSourceProvider)
  {
    applicationProvider = paramApplicationProvider;
    sourceProvider = paramSourceProvider;
  }
  
  /**
   * Returns a new LoginViewModel on each call, taking the application and repository from their
   * providers at that moment.
   */
  @Override
  public final Object get()
  {
    return new LoginViewModel(applicationProvider.get(), 
      sourceProvider.get());
  }
}
