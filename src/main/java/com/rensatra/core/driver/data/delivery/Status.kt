/*
 * The four states a Resource reports, each set by one of its factory methods.
 */
package com.rensatra.core.driver.data.delivery

enum class Status {
    SUCCESS,
    ERROR,
    LOADING,
    IDLE
}
