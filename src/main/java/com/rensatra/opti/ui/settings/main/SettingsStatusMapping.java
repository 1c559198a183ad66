package com.rensatra.opti.ui.settings.main;

import com.rensatra.core.driver.data.delivery.Status;

// Ordinal-to-case table for switch statements over Status.
public final class SettingsStatusMapping
{
  /**
   * Only LOADING maps to case 1. Every other status stays 0 and reaches the default branch.
   */
  public static final int[] STATUS = new int[Status.values().length];

  static
  {
    STATUS[Status.LOADING.ordinal()] = 1;
  }
}
