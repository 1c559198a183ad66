package com.rensatra.opti.ui.waypoint.delivery;

import com.rensatra.core.driver.data.model.DeliveryOutcome;

// Ordinal-to-case table for switch statements over DeliveryOutcome.
public final class DeliveryFailureMapping
{
  /**
   * Sized from DeliveryOutcome.values() when the class loads, so every ordinal is in range. Only
   * the five failure outcomes get cases 1 to 5; others stay 0 and reach the default.
   */
  public static final int[] $SwitchMap$com$catalyst$core$driver$data$model$DeliveryOutcome = new int[DeliveryOutcome.values().length];

  static
  {
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryOutcome[DeliveryOutcome.FAILED_CUSTOMER_NOT_AVAILABLE.ordinal()] = 1;
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryOutcome[DeliveryOutcome.FAILED_CUSTOMER_REJECTED_LATE_ORDER.ordinal()] = 2;
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryOutcome[DeliveryOutcome.FAILED_CUSTOMER_REJECTED_WRONG_ORDER.ordinal()] = 3;
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryOutcome[DeliveryOutcome.FAILED_CUSTOMER_DENIED_ORDERING.ordinal()] = 4;
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryOutcome[DeliveryOutcome.FAILED_CAR_TROUBLE.ordinal()] = 5;
  }
}
