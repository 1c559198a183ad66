/*
 * A Dagger factory for FcmSource with no inputs; InstanceHolder keeps one factory object for all
 * callers.
 */
package com.rensatra.core.driver.data.source.firebase;

import dagger.internal.Factory;

public final class FcmSourceFactory implements Factory {

  @Override
  public final Object get() {
    // Returns a new FcmSource on every call. It needs no dependencies.
    return new FcmSource();
  }

  public static final class InstanceHolder {

    /**
     * One shared factory, created on first use of InstanceHolder.
     */
    private static final FcmSourceFactory instance =
        new FcmSourceFactory();

    /**
     * Always returns the same factory, yet each get() on it still builds a new FcmSource.
     */
    public static FcmSourceFactory getInstance() {
      return instance;
    }
  }
}
