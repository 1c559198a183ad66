package com.rensatra.opti.di

import com.rensatra.core.driver.data.source.AppRepository

/** The repository the app's component shares with every screen, service, receiver and the worker. */
fun AppComponent.repository(): AppRepository = (this as AppComponentImpl).dataRepositoryProvider.get()
