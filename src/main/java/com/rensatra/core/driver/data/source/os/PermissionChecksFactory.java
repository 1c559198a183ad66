/*
 * Supplies PermissionChecks objects built over the Application. The constructor receives an
 * Application provider, and get() reads it only on demand. The Application therefore need not
 * exist when the factory is built, only when get() is called.
 */
package com.rensatra.core.driver.data.source.os;

import android.app.Application;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * The Application is fetched from its provider on each get(), and every call yields a separate
 * PermissionChecks.
 */
public final class PermissionChecksFactory implements Factory<PermissionChecks> {

    private final Provider<Application> applicationProvider;

    public PermissionChecksFactory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }
    @Override
    public final PermissionChecks get() {
        Application application = applicationProvider.get();
        return new PermissionChecks(application);
    }

}
