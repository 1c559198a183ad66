/*
 * This exception exists only as one shared INSTANCE, exposed to Java as a static field.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist.exception

class DeliveryOrderListInvalidPhotoFileException private constructor() : RuntimeException() {
  companion object {
    @JvmField
    val INSTANCE = DeliveryOrderListInvalidPhotoFileException()
  }
}
