package com.rensatra.opti.ui.waypoint.delivery.orderslist;

import com.rensatra.core.driver.data.model.DeliveryOutcome;
import com.rensatra.core.driver.data.model.LoadStatus;

// Ordinal-to-case tables for switch statements over DeliveryOutcome and LoadStatus.
public final class OrdersListStatusMapping
{
  public static final int[] $SwitchMap$com$catalyst$core$driver$data$model$DeliveryOutcome = new int[DeliveryOutcome.values().length];
  /**
   * Has no initializer because the static block assigns it. As a final field it must be set
   * exactly once there.
   */
  public static final int[] $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus;

  static
  {
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryOutcome[DeliveryOutcome.FAILED_CUSTOMER_NOT_AVAILABLE.ordinal()] = 1;
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryOutcome[DeliveryOutcome.FAILED_CUSTOMER_REJECTED_LATE_ORDER.ordinal()] = 2;
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryOutcome[DeliveryOutcome.FAILED_CUSTOMER_REJECTED_WRONG_ORDER.ordinal()] = 3;
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryOutcome[DeliveryOutcome.FAILED_CUSTOMER_DENIED_ORDERING.ordinal()] = 4;
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryOutcome[DeliveryOutcome.FAILED_CAR_TROUBLE.ordinal()] = 5;
    // Allocated before any LoadStatus entry is written, since a write to an unassigned array would
    // fail. IDLE, LOADING, ERROR and SUCCESS then map to cases 1 to 4 in that order.
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus = new int[LoadStatus.values().length];
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus[LoadStatus.IDLE.ordinal()] = 1;
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus[LoadStatus.LOADING.ordinal()] = 2;
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus[LoadStatus.ERROR.ordinal()] = 3;
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus[LoadStatus.SUCCESS.ordinal()] = 4;
  }
}
