package com.rensatra.core.driver.data.source.firebase;

import dagger.internal.Factory;

public final class FirebaseStoreFactory implements Factory {

    @Override
    public final Object get() {
        // Returns a new FirebaseAuthSource on every call. It needs no dependencies.
        return new FirebaseAuthSource();
    }

    public static final class InstanceHolder {

        /**
         * One shared factory, created on first use of InstanceHolder.
         */
        private static final FirebaseStoreFactory instance = new FirebaseStoreFactory();

        public static FirebaseStoreFactory getInstance() {
            return instance;
        }
    }

}
