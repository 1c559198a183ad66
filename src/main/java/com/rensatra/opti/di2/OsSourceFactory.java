package com.rensatra.opti.di2;

import android.app.Application;

import com.rensatra.core.driver.data.source.os.notification.IntentSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class OsSourceFactory
  implements Factory
{
  private final Intents module;
  private final Provider<Application> applicationProvider;
  
  public OsSourceFactory(Intents paramIntents, Provider<Application> paramApplicationProvider)
  {
    module = paramIntents;
    applicationProvider = paramApplicationProvider;
  }
  
  @Override
  public final Object get()
  {
    Application application = applicationProvider.get();
    return (IntentSource)Preconditions.checkNotNull((IntentSource)new Intents.IntentProvider(application), 
      "Cannot return null from a non-@Nullable @Provides method");
  }
}
