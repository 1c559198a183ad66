package com.rensatra.core.driver.data.source.extension;

import com.rensatra.core.driver.data.delivery.DeliveryResult;
import com.rensatra.core.driver.data.delivery.DeliveryOrder;

/**
 * Ordinal lookup tables used by switches over {@link DeliveryOrder.DriverStatus} and {@link DeliveryResult}.
 */
public final class StatusSwitchMaps {

  /**
   * Each table maps an enum ordinal to a case number starting at 1. A constant left at 0 matches
   * no case in that switch. Ordinals are read when the class loads, so reordering the enum
   * constants keeps the mapping correct.
   */
  public static final int[] $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status = new int[DeliveryOrder.DriverStatus.values().length];
  /**
   * These tables are assigned in the static block below, in declaration order.
   */
  public static final int[] $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status$;
  public static final int[] $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status$$;
  public static final int[] $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status$$$;
  public static final int[] $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status$$$$;
  public static final int[] $SwitchMap$com$catalyst$core$driver$data$model$DeliveryResult;

  static {
    $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status[DeliveryOrder.DriverStatus.IDLE.ordinal()] = 1;
    $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status[DeliveryOrder.DriverStatus.DRIVING_TO_PICKUP_LOCATION.ordinal()] = 2;
    $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status[DeliveryOrder.DriverStatus.ARRIVED_AT_PICKUP_LOCATION.ordinal()] = 3;
    $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status[DeliveryOrder.DriverStatus.PICKED_UP.ordinal()] = 4;
    $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status[DeliveryOrder.DriverStatus.DRIVING_TO_DELIVERY_LOCATION.ordinal()] = 5;
    $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status[DeliveryOrder.DriverStatus.ARRIVED_AT_DELIVERY_LOCATION.ordinal()] = 6;
    // This table covers only the first three statuses. PICKED_UP and both delivery statuses stay 0
    // here.
    $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status$ = new int[DeliveryOrder.DriverStatus.values().length];
    $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status$[DeliveryOrder.DriverStatus.IDLE.ordinal()] = 1;
    $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status$[DeliveryOrder.DriverStatus.DRIVING_TO_PICKUP_LOCATION.ordinal()] = 2;
    $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status$[DeliveryOrder.DriverStatus.ARRIVED_AT_PICKUP_LOCATION.ordinal()] = 3;
    // Case numbers belong to each table alone. Here DRIVING_TO_DELIVERY_LOCATION is 1, while in
    // the first table it is 5.
    $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status$$ = new int[DeliveryOrder.DriverStatus.values().length];
    $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status$$[DeliveryOrder.DriverStatus.DRIVING_TO_DELIVERY_LOCATION.ordinal()] = 1;
    $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status$$[DeliveryOrder.DriverStatus.ARRIVED_AT_DELIVERY_LOCATION.ordinal()] = 2;
    // The last two tables each hold one entry. Any status other than DRIVING_TO_DELIVERY_LOCATION
    // yields 0 in them.
    $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status$$$ = new int[DeliveryOrder.DriverStatus.values().length];
    $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status$$$[DeliveryOrder.DriverStatus.DRIVING_TO_DELIVERY_LOCATION.ordinal()] = 1;
    $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status$$$$ = new int[DeliveryOrder.DriverStatus.values().length];
    $SwitchMap$com$catalyst$core$driver$data$model$DriverState$Status$$$$[DeliveryOrder.DriverStatus.DRIVING_TO_DELIVERY_LOCATION.ordinal()] = 1;
    // FAILED_CAR_TROUBLE maps to 6 whatever its ordinal is. A constant added to DeliveryResult
    // stays 0 until it is given a number here.
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryResult = new int[DeliveryResult.values().length];
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryResult[DeliveryResult.SUCCEEDED.ordinal()] = 1;
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryResult[DeliveryResult.FAILED_CUSTOMER_NOT_AVAILABLE.ordinal()] = 2;
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryResult[DeliveryResult.FAILED_CUSTOMER_REJECTED_LATE_ORDER.ordinal()] = 3;
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryResult[DeliveryResult.FAILED_CUSTOMER_REJECTED_WRONG_ORDER.ordinal()] = 4;
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryResult[DeliveryResult.FAILED_CUSTOMER_DENIED_ORDERING.ordinal()] = 5;
    $SwitchMap$com$catalyst$core$driver$data$model$DeliveryResult[DeliveryResult.FAILED_CAR_TROUBLE.ordinal()] = 6;
  }

}
