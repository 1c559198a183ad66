package com.rensatra.opti.ui.login;

import com.rensatra.core.driver.data.delivery.Status;

// Ordinal-to-case table for switch statements over Status.
public final class LoginStatusMapping
{
  /**
   * Indexed by Status ordinal. Statuses other than SUCCESS and ERROR stay 0, match no case and
   * take the default branch.
   */
  public static final int[] $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus = new int[Status.values().length];

  static
  {
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus[Status.SUCCESS.ordinal()] = 1;
    $SwitchMap$com$catalyst$core$driver$data$model$LoadStatus[Status.ERROR.ordinal()] = 2;
  }
}
