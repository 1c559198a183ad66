package com.rensatra.opti.ui.waypoint.delivery;

import com.rensatra.core.driver.data.delivery.DeliveryResult;

// Ordinal-to-case table for switch statements over DeliveryResult.
public final class DeliveryFailureMapping
{
  /**
   * Sized from DeliveryResult.values() when the class loads, so every ordinal is in range. Only
   * the five failure outcomes get cases 1 to 5; others stay 0 and reach the default.
   */
  public static final int[] DELIVERY_RESULT = new int[DeliveryResult.values().length];

  static
  {
    DELIVERY_RESULT[DeliveryResult.FAILED_CUSTOMER_NOT_AVAILABLE.ordinal()] = 1;
    DELIVERY_RESULT[DeliveryResult.FAILED_CUSTOMER_REJECTED_LATE_ORDER.ordinal()] = 2;
    DELIVERY_RESULT[DeliveryResult.FAILED_CUSTOMER_REJECTED_WRONG_ORDER.ordinal()] = 3;
    DELIVERY_RESULT[DeliveryResult.FAILED_CUSTOMER_DENIED_ORDERING.ordinal()] = 4;
    DELIVERY_RESULT[DeliveryResult.FAILED_CAR_TROUBLE.ordinal()] = 5;
  }
}
