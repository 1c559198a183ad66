package com.rensatra.opti.ui.login;

import com.rensatra.core.driver.data.delivery.Status;

// Ordinal-to-case table for switch statements over Status.
public final class LoginStatusMapping
{
  /**
   * Indexed by Status ordinal. Statuses other than SUCCESS and ERROR stay 0, match no case and
   * take the default branch.
   */
  public static final int[] STATUS = new int[Status.values().length];

  static
  {
    STATUS[Status.SUCCESS.ordinal()] = 1;
    STATUS[Status.ERROR.ordinal()] = 2;
  }
}
