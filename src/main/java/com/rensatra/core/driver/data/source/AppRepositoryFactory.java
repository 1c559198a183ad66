/*
 * Assembles an AppRepository for Dagger from fourteen providers: the Android application,
 * schedulers, device and GUID storage, permission checks, GPS and location updates, lifecycle
 * states, notifications, the Catalyst service and four Firebase sources. The constructor only
 * stores the providers, and get() is the one place they are resolved, on every call. The factory
 * therefore keeps no repository and shares no state between calls. It implements the raw Factory
 * type, which is why get() is typed Object.
 */
package com.rensatra.core.driver.data.source;

import android.app.Application;

import com.rensatra.core.driver.data.schedulers.AppSchedulers;
import com.rensatra.core.driver.data.source.catalyst.CatalystService;
import com.rensatra.core.driver.data.source.firebase.FcmSource;
import com.rensatra.core.driver.data.source.firebase.FirebaseAuthSource;
import com.rensatra.core.driver.data.source.firebase.FirebaseDataSource;
import com.rensatra.core.driver.data.source.firebase.StorageSource;
import com.rensatra.core.driver.data.source.os.DeviceIdSource;
import com.rensatra.core.driver.data.source.os.GuidStore;
import com.rensatra.core.driver.data.source.os.LifecycleStates;
import com.rensatra.core.driver.data.source.os.PermissionChecks;
import com.rensatra.core.driver.data.source.os.location.GpsProviderMonitor;
import com.rensatra.core.driver.data.source.os.location.LocationUpdates;
import com.rensatra.core.driver.data.source.os.notification.NotificationPublisher;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates {@link AppRepository} instances from their providers.
 */
public final class AppRepositoryFactory implements Factory {

    /**
     * Providers are held unresolved, so building this factory creates no dependencies; each one is
     * looked up only when get() runs.
     */
    private final Provider<Application> applicationProvider;
    private final Provider<AppSchedulers> appSchedulersProvider;
    /**
     * Field names and types differ here. deviceGuidServiceProvider supplies a DeviceIdSource,
     * preferencesServiceProvider a GuidStore and permissionsServiceProvider a PermissionChecks.
     * locationServiceProvider supplies a GpsProviderMonitor and fusedLocationServiceProvider a
     * LocationUpdates. Match on the type when adding or reordering arguments.
     */
    private final Provider<DeviceIdSource> deviceGuidServiceProvider;
    private final Provider<GuidStore> preferencesServiceProvider;
    private final Provider<PermissionChecks> permissionsServiceProvider;
    private final Provider<GpsProviderMonitor> locationServiceProvider;
    private final Provider<LocationUpdates> fusedLocationServiceProvider;
    /**
     * lifecycleServiceProvider supplies LifecycleStates and notificationServiceProvider a
     * NotificationPublisher, the eighth and ninth arguments.
     */
    private final Provider<LifecycleStates> lifecycleServiceProvider;
    private final Provider<NotificationPublisher> notificationServiceProvider;
    /**
     * CatalystService is the tenth argument, after the notification publisher and before the
     * Firebase sources.
     */
    private final Provider<CatalystService> catalystServiceProvider;
    /**
     * All fourteen provider types are distinct, so passing two of them in the wrong order in get()
     * fails to compile rather than mixing up dependencies.
     */
    private final Provider<FirebaseAuthSource> firebaseAuthServiceProvider;
    private final Provider<FcmSource> firebaseInstanceIdServiceProvider;
    private final Provider<FirebaseDataSource> firebaseRealtimeDatabaseServiceProvider;
    private final Provider<StorageSource> firebaseCloudStorageServiceProvider;

    /**
     * The fourteen providers are stored in the same order they are passed to the AppRepository
     * constructor in get().
     */
    public AppRepositoryFactory(Provider<Application> applicationProvider,
                             Provider<AppSchedulers> appSchedulersProvider,
                             Provider<DeviceIdSource> deviceGuidServiceProvider,
                             Provider<GuidStore> preferencesServiceProvider,
                             Provider<PermissionChecks> permissionsServiceProvider,
                             Provider<GpsProviderMonitor> locationServiceProvider,
                             Provider<LocationUpdates> fusedLocationServiceProvider,
                             Provider<LifecycleStates> lifecycleServiceProvider,
                             Provider<NotificationPublisher> notificationServiceProvider,
                             Provider<CatalystService> catalystServiceProvider,
                             Provider<FirebaseAuthSource> firebaseAuthServiceProvider,
                             Provider<FcmSource> firebaseInstanceIdServiceProvider,
                             Provider<FirebaseDataSource> firebaseRealtimeDatabaseServiceProvider,
                             Provider<StorageSource> firebaseCloudStorageServiceProvider) {
        // There are no null checks. A null provider is stored as is and fails with a
        // NullPointerException only when get() calls it.
        this.applicationProvider = applicationProvider;
        this.appSchedulersProvider = appSchedulersProvider;
        this.deviceGuidServiceProvider = deviceGuidServiceProvider;
        this.preferencesServiceProvider = preferencesServiceProvider;
        this.permissionsServiceProvider = permissionsServiceProvider;
        this.locationServiceProvider = locationServiceProvider;
        this.fusedLocationServiceProvider = fusedLocationServiceProvider;
        this.lifecycleServiceProvider = lifecycleServiceProvider;
        this.notificationServiceProvider = notificationServiceProvider;
        this.catalystServiceProvider = catalystServiceProvider;
        this.firebaseAuthServiceProvider = firebaseAuthServiceProvider;
        this.firebaseInstanceIdServiceProvider = firebaseInstanceIdServiceProvider;
        this.firebaseRealtimeDatabaseServiceProvider = firebaseRealtimeDatabaseServiceProvider;
        this.firebaseCloudStorageServiceProvider = firebaseCloudStorageServiceProvider;
    }


    /**
     * The result is always a new AppRepository, so callers can cast the Object without a check.
     * Dagger reaches this method through Factory, which extends Provider.
     */
    @Override
    public final Object get() {
        // Every call builds a new AppRepository and calls get() on all fourteen providers, left to
        // right. If any provider throws, no repository is built. Whether a dependency is shared or
        // fresh depends on its own provider, not on this factory.
        return new AppRepository(applicationProvider.get(), appSchedulersProvider.get(),
                deviceGuidServiceProvider.get(), preferencesServiceProvider.get(),
                permissionsServiceProvider.get(), locationServiceProvider.get(),
                fusedLocationServiceProvider.get(), lifecycleServiceProvider.get(),
                notificationServiceProvider.get(), catalystServiceProvider.get(),
                firebaseAuthServiceProvider.get(), firebaseInstanceIdServiceProvider.get(),
                firebaseRealtimeDatabaseServiceProvider.get(), firebaseCloudStorageServiceProvider.get());
    }

}
