/*
 * A view laid over the camera preview that draws nothing of its own.
 */
package com.rensatra.opti.ui.waypoint.pickup.barcodedetection.camera

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The layer over the camera preview that the scan draws on; the scanner draws no graphics, so
 * clearing it only redraws it empty.
 */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * postInvalidate queues the redraw, so any thread may call it.
     */
    fun clear() = postInvalidate()
}
