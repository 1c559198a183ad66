/*
 * Builds an Intents.IntentProvider around the injected Application each time get() is called. It
 * takes the Application from applicationProvider, and the not-null check carries a fixed message.
 */
package com.rensatra.opti.di2;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class IntentSourceFactory
  implements Factory
{
  private final Intents module;
  private final Provider<Application> applicationProvider;
  
  public IntentSourceFactory(Intents module, Provider<Application> applicationProvider)
  {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }
  
  @Override
  public final Object get()
  {
    // The Application is fetched on every call, and a fresh IntentProvider is built each time, so
    // nothing is cached.
    Application application = applicationProvider.get();
    return Preconditions.checkNotNull(new Intents.IntentProvider(application), 
      "Cannot return null from a non-@Nullable @Provides method");
  }
}
