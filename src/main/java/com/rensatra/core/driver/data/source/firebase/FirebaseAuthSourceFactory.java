/*
 * Builds FirebaseAuthSource objects for dependency injection. The raw Factory type makes get()
 * return Object, so callers must cast the result, and the shared InstanceHolder copy can serve
 * everyone because the factory keeps no state.
 */
package com.rensatra.core.driver.data.source.firebase;

import dagger.internal.Factory;

public final class FirebaseAuthSourceFactory implements Factory {

    @Override
    public final Object get() {
        // Returns a new FirebaseAuthSource on every call. It needs no dependencies.
        return new FirebaseAuthSource();
    }

    public static final class InstanceHolder {

        /**
         * One shared factory, created on first use of InstanceHolder.
         */
        private static final FirebaseAuthSourceFactory instance = new FirebaseAuthSourceFactory();

        public static FirebaseAuthSourceFactory getInstance() {
            return instance;
        }
    }

}
