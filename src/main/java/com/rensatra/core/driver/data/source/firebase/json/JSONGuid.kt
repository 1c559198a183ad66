/*
 * Immutable value holding an id, a device name and a numeric timestamp, with structural equality.
 */
package com.rensatra.core.driver.data.source.firebase.json

data class JSONGuid(
        val id: String,
        val deviceName: String,
        val timestamp: Long
) {
    /**
     * No-argument constructor fills placeholders: two empty strings and a timestamp of -1.
     */
    constructor() : this(
            "", "",-1
    )
}
