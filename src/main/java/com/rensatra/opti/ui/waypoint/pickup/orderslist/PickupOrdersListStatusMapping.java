package com.rensatra.opti.ui.waypoint.pickup.orderslist;

import com.rensatra.core.driver.data.model.LoadStatus;

// Ordinal-to-case table for switch statements over LoadStatus.
public final class PickupOrdersListStatusMapping
{
  /**
   * IDLE, LOADING, ERROR and SUCCESS map to cases 1 to 4. Any further status stays 0 and reaches
   * the default branch.
   */
  public static final int[] $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus = new int[LoadStatus.values().length];

  static
  {
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus[LoadStatus.IDLE.ordinal()] = 1;
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus[LoadStatus.LOADING.ordinal()] = 2;
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus[LoadStatus.ERROR.ordinal()] = 3;
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus[LoadStatus.SUCCESS.ordinal()] = 4;
  }
}
