/*
 * Describes a delivery location: verified is a flag, while imageName and details may be null.
 */
package com.rensatra.core.driver.data.delivery

data class DeliveryLocation(val id: String, val verified: Boolean, val imageName: String?, val details: String?)
