package com.rensatra.opti.ui.waypoint.delivery.orderslist;

import com.rensatra.core.driver.data.delivery.DeliveryResult;
import com.rensatra.core.driver.data.delivery.Status;

// Ordinal-to-case tables for switch statements over DeliveryResult and Status.
public final class OrdersListStatusMapping
{
  public static final int[] $SwitchMap$com$catalyst$core$driver$data$model$DeliveryOutcome = new int[DeliveryResult.values().length];
  /**
   * Has no initializer because the static block assigns it. As a final field it must be set
   * exactly once there.
   */
  public static final int[] $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus;

  static
  {
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryOutcome[DeliveryResult.FAILED_CUSTOMER_NOT_AVAILABLE.ordinal()] = 1;
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryOutcome[DeliveryResult.FAILED_CUSTOMER_REJECTED_LATE_ORDER.ordinal()] = 2;
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryOutcome[DeliveryResult.FAILED_CUSTOMER_REJECTED_WRONG_ORDER.ordinal()] = 3;
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryOutcome[DeliveryResult.FAILED_CUSTOMER_DENIED_ORDERING.ordinal()] = 4;
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryOutcome[DeliveryResult.FAILED_CAR_TROUBLE.ordinal()] = 5;
    // Allocated before any Status entry is written, since a write to an unassigned array would
    // fail. IDLE, LOADING, ERROR and SUCCESS then map to cases 1 to 4 in that order.
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus = new int[Status.values().length];
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus[Status.IDLE.ordinal()] = 1;
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus[Status.LOADING.ordinal()] = 2;
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus[Status.ERROR.ordinal()] = 3;
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus[Status.SUCCESS.ordinal()] = 4;
  }
}
