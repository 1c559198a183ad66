package com.rensatra.opti.ui.waypoint.delivery.orderslist;

import com.rensatra.core.driver.data.delivery.DeliveryResult;
import com.rensatra.core.driver.data.delivery.Status;

// Ordinal-to-case tables for switch statements over DeliveryResult and Status.
public final class OrdersListStatusMapping
{
  public static final int[] DELIVERY_RESULT = new int[DeliveryResult.values().length];
  /**
   * Has no initializer because the static block assigns it. As a final field it must be set
   * exactly once there.
   */
  public static final int[] STATUS;

  static
  {
    DELIVERY_RESULT[DeliveryResult.FAILED_CUSTOMER_NOT_AVAILABLE.ordinal()] = 1;
    DELIVERY_RESULT[DeliveryResult.FAILED_CUSTOMER_REJECTED_LATE_ORDER.ordinal()] = 2;
    DELIVERY_RESULT[DeliveryResult.FAILED_CUSTOMER_REJECTED_WRONG_ORDER.ordinal()] = 3;
    DELIVERY_RESULT[DeliveryResult.FAILED_CUSTOMER_DENIED_ORDERING.ordinal()] = 4;
    DELIVERY_RESULT[DeliveryResult.FAILED_CAR_TROUBLE.ordinal()] = 5;
    // Allocated before any Status entry is written, since a write to an unassigned array would
    // fail. IDLE, LOADING, ERROR and SUCCESS then map to cases 1 to 4 in that order.
    STATUS = new int[Status.values().length];
    STATUS[Status.IDLE.ordinal()] = 1;
    STATUS[Status.LOADING.ordinal()] = 2;
    STATUS[Status.ERROR.ordinal()] = 3;
    STATUS[Status.SUCCESS.ordinal()] = 4;
  }
}
