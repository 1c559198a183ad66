/*
 * Maps order states to string codes; fromCode throws on unknown codes.
 */
package com.rensatra.core.driver.data.source.firebase

enum class OrderStatus(val code: String) {
    NEW("10"),
    READY_FOR_PICK_UP("20"),
    CANCELLED("30");

    companion object {
        fun fromCode(value: String) = values().first { it.code == value }
    }

}
