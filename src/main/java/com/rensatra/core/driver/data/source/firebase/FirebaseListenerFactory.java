package com.rensatra.core.driver.data.source.firebase;

import dagger.internal.Factory;

public final class FirebaseListenerFactory implements Factory {

  @Override
  public final Object get() {
    // Returns a new FcmSource on every call. It needs no dependencies.
    return new FcmSource();
  }

  public static final class InstanceHolder {

    /**
     * One shared factory, created on first use of InstanceHolder.
     */
    private static final FirebaseListenerFactory instance =
        new FirebaseListenerFactory();

    public static FirebaseListenerFactory getInstance() {
      return instance;
    }
  }
}
