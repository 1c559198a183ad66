/*
 * Holds a name and phone number, both non-null strings, compared by value as a data class.
 */
package com.rensatra.core.driver.data.delivery

data class PickupLocation(
    val name: String,
    val phoneNumber: String
)
