/*
 * Immutable record of three strings, a title, name and phone.
 */
package com.rensatra.core.driver.data.source.firebase.json

data class JSONImportantNumber(
        val title: String,
        val name: String,
        val phone: String
) {
    /**
     * No-argument constructor sets all three string fields to empty strings.
     */
    constructor() : this(
            "", "", ""
    )
}
