package com.rensatra.opti.ui.login;

import com.rensatra.core.driver.data.model.LoadStatus;

// Ordinal-to-case table for switch statements over LoadStatus.
public final class LoginStatusMapping
{
  /**
   * Indexed by LoadStatus ordinal. Statuses other than SUCCESS and ERROR stay 0, match no case and
   * take the default branch.
   */
  public static final int[] $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus = new int[LoadStatus.values().length];

  static
  {
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus[LoadStatus.SUCCESS.ordinal()] = 1;
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus[LoadStatus.ERROR.ordinal()] = 2;
  }
}
