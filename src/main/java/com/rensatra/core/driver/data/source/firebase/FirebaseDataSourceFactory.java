/*
 * Builds a FirebaseDataSource over the FirebaseDatabase its provider supplies. The provider is
 * stored rather than its value, so the database is resolved at each get() and not when the factory
 * is constructed.
 */
package com.rensatra.core.driver.data.source.firebase;

import com.google.firebase.database.FirebaseDatabase;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class FirebaseDataSourceFactory implements Factory {

  private final Provider<FirebaseDatabase> databaseProvider;

  public FirebaseDataSourceFactory(Provider<FirebaseDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public final Object get() {
    // Each call wraps whatever FirebaseDatabase the provider returns in a new FirebaseDataSource.
    return new FirebaseDataSource(databaseProvider.get());
  }
}
