package com.rensatra.opti.ui.waypoint.pickup.barcodedetection;

// Ordinal-to-case table for switch statements over BarcodeScanViewModel.WorkflowState.
public final class BarcodeDetectionStatusMapping
{
  /**
   * Keyed by WorkflowState ordinal and sized when the class loads. Case numbers 1 to 5 follow this
   * listing, not the enum's ordinals. Any unlisted state stays 0 and reaches the default branch.
   */
  public static final int[] WORKFLOW_STATE = new int[BarcodeScanViewModel.WorkflowState.values().length];

  static
  {
    WORKFLOW_STATE[BarcodeScanViewModel.WorkflowState.DETECTING.ordinal()] = 1;
    WORKFLOW_STATE[BarcodeScanViewModel.WorkflowState.CONFIRMING.ordinal()] = 2;
    WORKFLOW_STATE[BarcodeScanViewModel.WorkflowState.SEARCHING.ordinal()] = 3;
    WORKFLOW_STATE[BarcodeScanViewModel.WorkflowState.DETECTED.ordinal()] = 4;
    WORKFLOW_STATE[BarcodeScanViewModel.WorkflowState.SEARCHED.ordinal()] = 5;
  }
}
