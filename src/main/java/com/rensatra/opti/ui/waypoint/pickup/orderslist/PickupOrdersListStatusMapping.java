/*
 * Translates Status values into switch case numbers.
 */
package com.rensatra.opti.ui.waypoint.pickup.orderslist;

import com.rensatra.core.driver.data.delivery.Status;

// Ordinal-to-case table for switch statements over Status.
public final class PickupOrdersListStatusMapping
{
  /**
   * Sized from Status.values() when the class loads, so every ordinal is in range; statuses not
   * set below stay 0.
   */
  public static final int[] STATUS = new int[Status.values().length];

  static
  {
    STATUS[Status.IDLE.ordinal()] = 1;
    STATUS[Status.LOADING.ordinal()] = 2;
    STATUS[Status.ERROR.ordinal()] = 3;
    STATUS[Status.SUCCESS.ordinal()] = 4;
  }
}
