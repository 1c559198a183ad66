package com.rensatra.core.driver.data.source.os

import android.app.Application
import android.preference.PreferenceManager
import com.rensatra.core.driver.R
import com.rensatra.core.driver.data.delivery.Guid
import com.rensatra.core.driver.data.source.os.exception.PreferencesCommitException
import com.google.gson.Gson
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Single
import java.io.StringReader

/**
 * System data source for storing and retrieving a [Guid] for the current device.
 *
 * @constructor Creates a new GuidStore object
 */
class GuidStore(private val application: Application) {

    /**
     * Attempt to load a stored [Guid].
     *
     * @return The stored [Guid] flow or an error if absent
     */
    fun localGuid(): Single<Guid> {
        // All parse and lookup failures become onError, so callers see one failure path whether
        // nothing was stored or stored JSON is unreadable.
        return Single.create { emitter ->
            try {
                // get the preferences
                val preferences = PreferenceManager.getDefaultSharedPreferences(application)

                // get the stored Guid from the preferences
                val gson = Gson()
                // A missing key gives null here, which fails the null check below and reaches the
                // emitter as an error.
                val storedMetadataInfoJson: String? = preferences.getString(
                        application.getString(R.string.key_guid),
                        null)
                val storedMetadataInfo: Guid? =
                        if (storedMetadataInfoJson != null) {
                            gson.fromJson(StringReader(storedMetadataInfoJson), Guid::class.java)
                        } else {
                            null
                        }

                // if No Guid has been stored, throw a new exception
                val safeStoredMetadataInfo: Guid = storedMetadataInfo
                        ?: throw RuntimeException("Unable to parse ${Guid::class.java}")

                // emit the stored Guid
                emitter.onSuccess(safeStoredMetadataInfo)
            } catch (exception: Exception) {
                // emit the error
                emitter.onError(exception)
            }
        }
    }

    /**
     * Save a [Guid] to storage.
     *
     * @constructor Creates a new `GuidWriter` emission flow
     */
    class GuidWriter(
            private val store: GuidStore,
            private val guid: Guid?
    ) : CompletableOnSubscribe {

        /**
         * Attempt to save a [Guid] to storage.
         */
        override fun subscribe(emitter: CompletableEmitter) {
            try {
                // serialize the Guid
                val gson = Gson()
                val guidJson =
                        gson.toJson(guid)
                                ?: throw RuntimeException("Unable to parse given Guid")
                val defaultPreferences = PreferenceManager.getDefaultSharedPreferences(
                        store.application)
                defaultPreferences.edit().putString(
                        store.application.getString(R.string.key_guid),
                        guidJson
                ).apply {
                    // This apply is Kotlin's scope function, not SharedPreferences.Editor.apply,
                    // so commit() runs synchronously and its result can be checked before
                    // completion is signalled.
                    if (!commit()) {
                        throw PreferencesCommitException()
                    }
                }

                // signal the save completion
                emitter.onComplete()
            } catch (exception: Exception) {
                // Serialization errors and a false commit both end here, so onComplete is only
                // signalled after the write was reported as persisted.
                emitter.onError(exception)
            }
        }
    }
}
