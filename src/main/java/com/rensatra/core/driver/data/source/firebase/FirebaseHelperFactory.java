/*
 * Supplies FirebaseHelper objects through the raw Factory interface, so get() is typed Object and
 * the caller casts. The factory has no fields, which is why a single InstanceHolder copy can serve
 * every caller.
 */
package com.rensatra.core.driver.data.source.firebase;

import dagger.internal.Factory;

public final class FirebaseHelperFactory implements Factory {

    @Override
    public final Object get() {
        // Returns a new FirebaseHelper on every call. It needs no dependencies.
        return new FirebaseHelper();
    }

    public static final class InstanceHolder {

        /**
         * One shared factory, created on first use of InstanceHolder.
         */
        private static final FirebaseHelperFactory instance = new FirebaseHelperFactory();

        public static FirebaseHelperFactory getInstance() {
            return instance;
        }

    }


}
