package com.rensatra.core.driver.data.source.os

import android.os.Build
import android.util.Base64
import com.rensatra.core.driver.data.delivery.Guid
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.security.MessageDigest
import java.util.Date

/**
 * Metadata source that generates and provides a Globally Unique Identifier (Guid) for the
 * machine that this application is run on.
 *
 * @constructor Instantiates a new `DeviceIdSource` object.
 */
class DeviceIdSource() {

    /** Emission flow generating the [Guid] for this device */
    object DeviceIdEmitter : SingleOnSubscribe<Guid> {

        /**
         * Generate the [Guid] for this device.
         *
         * Gets the metadata consisting of a GUID, the model of the machine and a creation
         * time.
         *
         * @param emitter The data flow emitter to push our outputs to
         */
        override fun subscribe(emitter: SingleEmitter<Guid>) {
            // The id depends only on these Build fields, so it is the same on every run of the
            // same build and changes when any of them changes, such as FINGERPRINT after a system
            // update.
            try {
                // use the build to attempt to construct a semi-unique string
                val uniqueIdString =
                        Build.BOARD + Build.BOOTLOADER + Build.BRAND + Build.DEVICE +
                                Build.DISPLAY + Build.FINGERPRINT + Build.HARDWARE + Build.HOST +
                                Build.ID + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT

                // hash the string
                val messageDigest = MessageDigest.getInstance("SHA-256")
                // Kotlin's toByteArray defaults to UTF-8, so the hash does not depend on the
                // platform charset.
                messageDigest.update(uniqueIdString.toByteArray())

                // get the hash bytes
                val uniqueIdHash = messageDigest.digest()

                // base64 encode the result
                val uniqueId = Base64.encodeToString(uniqueIdHash, Base64.NO_WRAP)

                // emit the metadata
                val make = Build.MANUFACTURER + " " + Build.MODEL
                val createdAt = Date().time
                // The 32 digest bytes encode to 44 Base64 characters, ending in one '='. createdAt
                // differs on every call even when uniqueId does not.
                emitter.onSuccess(Guid(uniqueId, make, createdAt))
            } catch (exception: Exception) {
                // emit the error
                emitter.onError(exception)
            }
        }
    }
}
