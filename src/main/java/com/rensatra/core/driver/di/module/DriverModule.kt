/*
 * Holds the construction logic for the driver core's shared objects: schedulers, the login
 * server's Retrofit API, the notification publisher and the database. Each provide method builds
 * or fetches its object on every call. The factory classes in this package wrap these methods.
 */
package com.rensatra.core.driver.di.module

import android.app.Application
import android.os.Build
import com.google.firebase.database.FirebaseDatabase
import com.rensatra.core.driver.data.schedulers.AppSchedulers
import com.rensatra.core.driver.data.source.catalyst.CatalystApi
import com.rensatra.core.driver.data.source.os.notification.AppNotifier
import com.rensatra.core.driver.data.source.os.notification.IntentSource
import com.rensatra.core.driver.data.source.os.notification.NotificationDispatcher
import com.rensatra.core.driver.data.source.os.notification.NotificationPublisher
import com.rensatra.opti.BuildConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Provides the driver core's outside dependencies; the module factories beside it call these.
 */
class DriverModule {

    /**
     * The arguments are positional: computation for CPU work, io for blocking calls and then the
     * Android main thread. Every call wraps RxJava's shared schedulers in a new AppSchedulers.
     */
    fun provideAppSchedulers() = AppSchedulers(Schedulers.computation(), Schedulers.io(), AndroidSchedulers.mainThread())

    /**
     * The login server's address is a build setting (CATALYST_BASE_URL).
     */
    fun provideCatalystApi(): CatalystApi = Retrofit.Builder()
            .baseUrl(BuildConfig.CATALYST_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(CatalystApi::class.java)

    /**
     * Notification channels exist from Android 8 on; older versions get the compat notifications.
     */
    fun provideNotificationPublisher(application: Application, intentSource: IntentSource): NotificationPublisher =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) AppNotifier(application, intentSource)
            else NotificationDispatcher(application, intentSource)

    /**
     * getInstance returns the default Firebase app's database, so repeated calls give the same
     * object.
     */
    fun provideFirebaseDatabase(): FirebaseDatabase = FirebaseDatabase.getInstance()
}
