/*
 * Supplies StorageSource objects through the raw Factory interface, so get() returns Object and
 * callers cast. Because the factory is stateless, callers share the single InstanceHolder copy.
 */
package com.rensatra.core.driver.data.source.firebase;

import dagger.internal.Factory;

public final class StorageSourceFactory implements Factory {

  @Override
  public final Object get() {
    // Returns a new StorageSource on every call. It needs no dependencies.
    return new StorageSource();
  }

  public static final class InstanceHolder {

    /**
     * One shared factory, created on first use of InstanceHolder.
     */
    private static final StorageSourceFactory instance =
        new StorageSourceFactory();

    public static StorageSourceFactory getInstance() {
      return instance;
    }
  }
}
