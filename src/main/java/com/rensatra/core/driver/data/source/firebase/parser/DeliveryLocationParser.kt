/*
 * Builds a DeliveryLocation from a delivery id and its raw field map, wrapped in a Single that
 * parses again on each subscription. When logging is on, the whole pair is logged once per apply
 * call, before anyone subscribes.
 */
package com.rensatra.core.driver.data.source.firebase.parser

import com.bugfender.sdk.Bugfender
import com.rensatra.core.driver.data.delivery.DeliveryLocation
import com.rensatra.core.driver.extensions.getString
import com.rensatra.core.driver.data.source.firebase.exception.ParseDeliveryLocationInvalidSyntaxException
import io.reactivex.Single
import io.reactivex.functions.Function

class DeliveryLocationParser(
    private val logEnabled: Boolean
) : Function<Pair<String, Map<String, Any>>, Single<DeliveryLocation>> {
    override fun apply(pair: Pair<String, Map<String, Any>>): Single<DeliveryLocation> {
        if (logEnabled) {
            Bugfender.d("RealtimeDatabaseServiceExt", "parseDeliveryLocationSnapshot data=$pair")
        }
        return Single.create {
            try {
                val deliveryId = pair.first
                val data = pair.second
                // A missing or non-Boolean "verified" value throws here, so the whole parse fails.
                val verified = data["verified"] as Boolean
                val imageName = data["imageName"] as? String
                // A verified location must carry a non-blank image name. This throw sends that
                // case to the same error as malformed input.
                if (verified && imageName.isNullOrBlank()) {
                    throw RuntimeException()
                }
                // locationDetails is optional: any failure reading it yields null instead of
                // failing the parse.
                val locationDetails = try {
                    getString(data, "locationDetails")
                } catch (ignore: Exception) {
                    null
                }
                it.onSuccess(DeliveryLocation(deliveryId, verified, imageName, locationDetails))
            } catch (ignore: Exception) {
                it.onError(ParseDeliveryLocationInvalidSyntaxException)
            }
        }
    }
}
