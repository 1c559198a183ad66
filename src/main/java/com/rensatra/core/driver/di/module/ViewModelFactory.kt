/*
 * Serves ViewModelProvider requests from an injected map of classes to providers.
 */
package com.rensatra.core.driver.di.module

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

/**
 * Builds each view model through its provider, found by its class or else by a class that is one.
 */
class ViewModelFactory(
        private val creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The exact key is tried first. Otherwise the lookup takes the first key that is a
        // subclass of the requested class, in the map's iteration order, so with several such
        // subclasses the choice depends on that order. If nothing matches, it throws
        // IllegalArgumentException.
        val creator = creators[modelClass]
                ?: creators.entries.firstOrNull { modelClass.isAssignableFrom(it.key) }?.value
                ?: throw IllegalArgumentException("Unknown view model $modelClass")
        @Suppress("UNCHECKED_CAST")
        return creator.get() as T
    }
}
