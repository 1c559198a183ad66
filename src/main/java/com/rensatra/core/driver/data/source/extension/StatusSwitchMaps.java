/*
 * Maps enum constants to small case numbers through arrays indexed by ordinal, so a switch can
 * branch on an int instead of on the enum itself. Each array is sized by its enum's
 * values().length, so every constant has a slot. The static initializer fills each array once,
 * when the class is first loaded, and the arrays are read through the public static fields. Any
 * constant left unassigned keeps Java's default 0, which matches no numbered case, so a switch on
 * it falls to its default branch.
 */
package com.rensatra.core.driver.data.source.extension;

import com.rensatra.core.driver.data.delivery.DeliveryResult;
import com.rensatra.core.driver.data.delivery.DeliveryOrder;

/**
 * Ordinal lookup tables used by switches over {@link DeliveryOrder.DriverStatus} and {@link DeliveryResult}.
 */
public final class StatusSwitchMaps {

  /**
   * Numbers the six listed statuses 1 to 6 in listed order; for example, the PICKED_UP ordinal
   * slot holds 4, which selects the fourth case.
   */
  public static final int[] DRIVER_STATUS = new int[DeliveryOrder.DriverStatus.values().length];
  public static final int[] PICKUP_DRIVER_STATUS;
  public static final int[] CUSTOMER_LOCATION_DELIVERY_DRIVER_STATUS;
  public static final int[] NEIGHBORHOOD_LOCATION_DELIVERY_DRIVER_STATUS;
  public static final int[] UNSPECIFIED_LOCATION_DELIVERY_DRIVER_STATUS;
  public static final int[] DELIVERY_RESULT;

  static {
    DRIVER_STATUS[DeliveryOrder.DriverStatus.IDLE.ordinal()] = 1;
    DRIVER_STATUS[DeliveryOrder.DriverStatus.DRIVING_TO_PICKUP_LOCATION.ordinal()] = 2;
    DRIVER_STATUS[DeliveryOrder.DriverStatus.ARRIVED_AT_PICKUP_LOCATION.ordinal()] = 3;
    DRIVER_STATUS[DeliveryOrder.DriverStatus.PICKED_UP.ordinal()] = 4;
    DRIVER_STATUS[DeliveryOrder.DriverStatus.DRIVING_TO_DELIVERY_LOCATION.ordinal()] = 5;
    DRIVER_STATUS[DeliveryOrder.DriverStatus.ARRIVED_AT_DELIVERY_LOCATION.ordinal()] = 6;
    // Only the three statuses before pickup get cases here, so PICKED_UP and the delivery statuses
    // stay 0.
    PICKUP_DRIVER_STATUS = new int[DeliveryOrder.DriverStatus.values().length];
    PICKUP_DRIVER_STATUS[DeliveryOrder.DriverStatus.IDLE.ordinal()] = 1;
    PICKUP_DRIVER_STATUS[DeliveryOrder.DriverStatus.DRIVING_TO_PICKUP_LOCATION.ordinal()] = 2;
    PICKUP_DRIVER_STATUS[DeliveryOrder.DriverStatus.ARRIVED_AT_PICKUP_LOCATION.ordinal()] = 3;
    CUSTOMER_LOCATION_DELIVERY_DRIVER_STATUS = new int[DeliveryOrder.DriverStatus.values().length];
    CUSTOMER_LOCATION_DELIVERY_DRIVER_STATUS[DeliveryOrder.DriverStatus.DRIVING_TO_DELIVERY_LOCATION.ordinal()] = 1;
    CUSTOMER_LOCATION_DELIVERY_DRIVER_STATUS[DeliveryOrder.DriverStatus.ARRIVED_AT_DELIVERY_LOCATION.ordinal()] = 2;
    NEIGHBORHOOD_LOCATION_DELIVERY_DRIVER_STATUS = new int[DeliveryOrder.DriverStatus.values().length];
    NEIGHBORHOOD_LOCATION_DELIVERY_DRIVER_STATUS[DeliveryOrder.DriverStatus.DRIVING_TO_DELIVERY_LOCATION.ordinal()] = 1;
    // Has the same single entry as the neighborhood table but is a separate array, so writing to
    // one leaves the other unchanged.
    UNSPECIFIED_LOCATION_DELIVERY_DRIVER_STATUS = new int[DeliveryOrder.DriverStatus.values().length];
    UNSPECIFIED_LOCATION_DELIVERY_DRIVER_STATUS[DeliveryOrder.DriverStatus.DRIVING_TO_DELIVERY_LOCATION.ordinal()] = 1;
    // Sized by DeliveryResult rather than DriverStatus because it is indexed by DeliveryResult
    // ordinals; the six listed results get 1 to 6.
    DELIVERY_RESULT = new int[DeliveryResult.values().length];
    DELIVERY_RESULT[DeliveryResult.SUCCEEDED.ordinal()] = 1;
    DELIVERY_RESULT[DeliveryResult.FAILED_CUSTOMER_NOT_AVAILABLE.ordinal()] = 2;
    DELIVERY_RESULT[DeliveryResult.FAILED_CUSTOMER_REJECTED_LATE_ORDER.ordinal()] = 3;
    DELIVERY_RESULT[DeliveryResult.FAILED_CUSTOMER_REJECTED_WRONG_ORDER.ordinal()] = 4;
    DELIVERY_RESULT[DeliveryResult.FAILED_CUSTOMER_DENIED_ORDERING.ordinal()] = 5;
    DELIVERY_RESULT[DeliveryResult.FAILED_CAR_TROUBLE.ordinal()] = 6;
  }

}
