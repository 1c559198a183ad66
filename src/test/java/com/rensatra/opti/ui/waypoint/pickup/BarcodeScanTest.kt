/*
 * Feeds synthetic camera frames straight into the barcode processor and checks the scan view
 * model. A blank frame leaves no detection and a null state, while a frame with a drawn CODE_128
 * code yields its raw value and the DETECTED state. The main looper is idled after each frame so
 * any work queued there has run before the assertions.
 */
package com.rensatra.opti.ui.waypoint.pickup

import android.app.Application
import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.rensatra.opti.ui.waypoint.pickup.barcodedetection.BarcodeScanViewModel
import com.rensatra.opti.ui.waypoint.pickup.barcodedetection.BarcodeScanViewModel.WorkflowState
import com.rensatra.opti.ui.waypoint.pickup.barcodedetection.camera.GraphicOverlay
import com.rensatra.opti.ui.waypoint.pickup.barcodedetection.processing.BarcodeProcessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BarcodeScanTest {
    /**
     * 320 by 240 gives an NV21 buffer of 320 × 240 × 3 / 2 = 115200 bytes.
     */
    private val width = 320
    private val height = 240

    /** An NV21 frame, white, with the code drawn in black when there is one. */
    private fun frame(code: String?) = ByteArray(width * height * 3 / 2) { if (it < width * height) -1 else -128 }.also { frame ->
        val matrix = code?.let { MultiFormatWriter().encode(it, BarcodeFormat.CODE_128, 280, 120) } ?: return@also
        for (y in 0 until matrix.height) for (x in 0 until matrix.width)
            // The 280 × 120 code is drawn with luma 0 at x offset 20 and y offset 60. It therefore
            // ends at column 300 and row 180, inside the 320 × 240 luma plane.
            if (matrix[x, y]) frame[(y + 60) * width + x + 20] = 0
    }

    @Test
    fun aFrameWithABarcodeEndsTheDetectionWithItsValueAndAnEmptyFrameDoesNothing() {
        val application = RuntimeEnvironment.getApplication() as Application
        val viewModel = BarcodeScanViewModel(application)
        val detected = viewModel.detectedBarcodes.test()
        val processor = BarcodeProcessor(GraphicOverlay(application, null), viewModel)

        processor.process(frame(null), width, height)
        shadowOf(Looper.getMainLooper()).idle()
        detected.assertNoValues()
        assertNull(viewModel.state.value)

        processor.process(frame("ORDER-1042"), width, height)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("ORDER-1042"), detected.values().map { it.rawValue })
        assertEquals(WorkflowState.DETECTED, viewModel.state.value)
    }
}
