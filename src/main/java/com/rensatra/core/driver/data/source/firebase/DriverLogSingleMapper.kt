package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.Log
import com.rensatra.core.driver.data.source.firebase.parser.buildLogMap
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Builds the log map for the given Log using the source held by the ConfirmDeliveryFunction.
 */
private class DriverLogSingleMapper(private val confirmDeliveryFunction: ConfirmDeliveryFunction): Function<Log, Single<Map<String, Any?>>> {
    override fun apply(input: Log): Single<Map<String, Any?>> {
        return buildLogMap(confirmDeliveryFunction.source, input)
    }
}
