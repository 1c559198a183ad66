/*
 * Supplies Dagger with a FirebaseDatabase by forwarding each get() call to the held DriverModule's
 * provider method.
 */
package com.rensatra.core.driver.di.module;

import com.google.firebase.database.FirebaseDatabase;

import dagger.internal.Factory;

/**
 * Creates the {@link FirebaseDatabase} of the {@link DriverModule}.
 */
public final class FirebaseDatabaseFactory implements Factory<FirebaseDatabase> {

    private final DriverModule module;

    public FirebaseDatabaseFactory(DriverModule module) {
        this.module = module;
    }

    @Override
    public FirebaseDatabase get() {
        // Nothing is cached here, so whether calls share one instance depends on
        // provideFirebaseDatabase.
        return module.provideFirebaseDatabase();
    }
}
