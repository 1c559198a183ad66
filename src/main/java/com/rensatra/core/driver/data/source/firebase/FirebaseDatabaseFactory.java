package com.rensatra.core.driver.data.source.firebase;

import com.google.firebase.database.f_2;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class FirebaseDatabaseFactory implements Factory {

  private final Provider<f_2> databaseProvider;

  public FirebaseDatabaseFactory(Provider<f_2> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public final Object get() {
    // Each call wraps whatever f_2 the provider returns in a new FirebaseDataSource.
    return new FirebaseDataSource(databaseProvider.get());
  }
}
