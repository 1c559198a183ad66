/*
 * Holds a username and password pair, with value equality from the data class.
 */
package com.rensatra.core.driver.data.delivery

data class Credentials(val username: String, val password: String)
