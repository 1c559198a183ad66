package com.rensatra.opti.ui.waypoint.pickup.orderslist;

import com.rensatra.core.driver.data.delivery.Status;

// Ordinal-to-case table for switch statements over Status.
public final class PickupOrdersListStatusMapping
{
  /**
   * IDLE, LOADING, ERROR and SUCCESS map to cases 1 to 4. Any further status stays 0 and reaches
   * the default branch.
   */
  public static final int[] $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus = new int[Status.values().length];

  static
  {
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus[Status.IDLE.ordinal()] = 1;
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus[Status.LOADING.ordinal()] = 2;
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus[Status.ERROR.ordinal()] = 3;
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus[Status.SUCCESS.ordinal()] = 4;
  }
}
