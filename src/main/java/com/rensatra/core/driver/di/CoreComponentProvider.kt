/*
 * The Application implements this, and the worker reaches the graph by casting applicationContext
 * to it.
 */
package com.rensatra.core.driver.di

/**
 * The application gives the driver core its component.
 */
interface CoreComponentProvider {
    fun component(): CoreComponent
}
