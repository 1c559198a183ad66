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
public final class DataSourceFactory implements Factory {

    /**
     * Providers are held unresolved, so building this factory creates no dependencies; each one is
     * looked up only when get() runs.
     */
    private final Provider<Application> applicationProvider;
    private final Provider<AppSchedulers> settingsProvider;
    private final Provider<DeviceIdSource> osManagerProvider;
    private final Provider<GuidStore> osServiceProvider;
    private final Provider<PermissionChecks> osEventSourceProvider;
    private final Provider<GpsProviderMonitor> locationSourceProvider;
    private final Provider<LocationUpdates> locationTrackerProvider;
    private final Provider<LifecycleStates> gpsSourceProvider;
    private final Provider<NotificationPublisher> osStatusSourceProvider;
    private final Provider<CatalystService> catalystSourceProvider;
    private final Provider<FirebaseAuthSource> firebaseAuthProvider;
    private final Provider<FcmSource> firebaseListenerProvider;
    private final Provider<FirebaseDataSource> firebaseDatabaseProvider;
    private final Provider<StorageSource> firebaseNotifierProvider;

    /**
     * The fourteen providers are stored in the same order they are passed to the AppRepository
     * constructor in get().
     */
    public DataSourceFactory(Provider<Application> applicationProvider,
                             Provider<AppSchedulers> settingsProvider,
                             Provider<DeviceIdSource> osManagerProvider,
                             Provider<GuidStore> osServiceProvider,
                             Provider<PermissionChecks> osEventSourceProvider,
                             Provider<GpsProviderMonitor> locationSourceProvider,
                             Provider<LocationUpdates> locationTrackerProvider,
                             Provider<LifecycleStates> gpsSourceProvider,
                             Provider<NotificationPublisher> osStatusSourceProvider,
                             Provider<CatalystService> catalystSourceProvider,
                             Provider<FirebaseAuthSource> firebaseAuthProvider,
                             Provider<FcmSource> firebaseListenerProvider,
                             Provider<FirebaseDataSource> firebaseDatabaseProvider,
                             Provider<StorageSource> firebaseNotifierProvider) {
        this.applicationProvider = applicationProvider;
        this.settingsProvider = settingsProvider;
        this.osManagerProvider = osManagerProvider;
        this.osServiceProvider = osServiceProvider;
        this.osEventSourceProvider = osEventSourceProvider;
        this.locationSourceProvider = locationSourceProvider;
        this.locationTrackerProvider = locationTrackerProvider;
        this.gpsSourceProvider = gpsSourceProvider;
        this.osStatusSourceProvider = osStatusSourceProvider;
        this.catalystSourceProvider = catalystSourceProvider;
        this.firebaseAuthProvider = firebaseAuthProvider;
        this.firebaseListenerProvider = firebaseListenerProvider;
        this.firebaseDatabaseProvider = firebaseDatabaseProvider;
        this.firebaseNotifierProvider = firebaseNotifierProvider;
    }


    @Override
    public final Object get() {
        // Every call builds a new AppRepository and calls get() on all fourteen providers, left to
        // right. If any provider throws, no repository is built. Whether a dependency is shared or
        // fresh depends on its own provider, not on this factory.
        return new AppRepository(applicationProvider.get(), settingsProvider.get(),
                osManagerProvider.get(), osServiceProvider.get(),
                osEventSourceProvider.get(), locationSourceProvider.get(),
                locationTrackerProvider.get(), gpsSourceProvider.get(),
                osStatusSourceProvider.get(), catalystSourceProvider.get(),
                firebaseAuthProvider.get(), firebaseListenerProvider.get(),
                firebaseDatabaseProvider.get(), firebaseNotifierProvider.get());
    }

}
