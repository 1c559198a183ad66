/*
 * Holds one ordinal-indexed array that turns each listed DeliveryResult into a case number from 1
 * to 6, filled once in the static initializer. Any result not listed keeps 0 and reaches a
 * switch's default branch.
 */
package com.rensatra.core.driver.data.source.firebase;

import com.rensatra.core.driver.data.delivery.DeliveryResult;

/**
 * Ordinal lookup table used by switches over {@link DeliveryResult}.
 */
public final class FirebaseStatusSwitchMaps {

  public static final int[] DELIVERY_RESULT = new int[DeliveryResult.values().length];

  static {
    DELIVERY_RESULT[DeliveryResult.SUCCEEDED.ordinal()] = 1;
    DELIVERY_RESULT[DeliveryResult.FAILED_CUSTOMER_NOT_AVAILABLE.ordinal()] = 2;
    DELIVERY_RESULT[DeliveryResult.FAILED_CUSTOMER_REJECTED_LATE_ORDER.ordinal()] = 3;
    DELIVERY_RESULT[DeliveryResult.FAILED_CUSTOMER_REJECTED_WRONG_ORDER.ordinal()] = 4;
    DELIVERY_RESULT[DeliveryResult.FAILED_CUSTOMER_DENIED_ORDERING.ordinal()] = 5;
    DELIVERY_RESULT[DeliveryResult.FAILED_CAR_TROUBLE.ordinal()] = 6;
  }

}
