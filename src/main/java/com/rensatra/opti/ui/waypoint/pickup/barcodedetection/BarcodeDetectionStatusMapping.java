package com.rensatra.opti.ui.waypoint.pickup.barcodedetection;

// Ordinal-to-case table for switch statements over BarcodeScanViewModel.WorkflowState.
public final class BarcodeDetectionStatusMapping
{
  /**
   * Keyed by ScanState ordinal and sized when the class loads. Case numbers 1 to 5 follow this
   * listing, not the enum's ordinals. Any unlisted state stays 0 and reaches the default branch.
   */
  public static final int[] $SwitchMap$com$catalyst$opti$ui$waypoint$pickup$barcodedetection$BarcodeScanViewModel$ScanState = new int[BarcodeScanViewModel.WorkflowState.values().length];

  static
  {
    $SwitchMap$com$catalyst$opti$ui$waypoint$pickup$barcodedetection$BarcodeScanViewModel$ScanState[BarcodeScanViewModel.WorkflowState.DETECTING.ordinal()] = 1;
    $SwitchMap$com$catalyst$opti$ui$waypoint$pickup$barcodedetection$BarcodeScanViewModel$ScanState[BarcodeScanViewModel.WorkflowState.CONFIRMING.ordinal()] = 2;
    $SwitchMap$com$catalyst$opti$ui$waypoint$pickup$barcodedetection$BarcodeScanViewModel$ScanState[BarcodeScanViewModel.WorkflowState.SEARCHING.ordinal()] = 3;
    $SwitchMap$com$catalyst$opti$ui$waypoint$pickup$barcodedetection$BarcodeScanViewModel$ScanState[BarcodeScanViewModel.WorkflowState.DETECTED.ordinal()] = 4;
    $SwitchMap$com$catalyst$opti$ui$waypoint$pickup$barcodedetection$BarcodeScanViewModel$ScanState[BarcodeScanViewModel.WorkflowState.SEARCHED.ordinal()] = 5;
  }
}
