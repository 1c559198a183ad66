/*
 * Runs Firebase ML barcode detection on raw preview frames that CameraSource hands to process.
 * Each successful detection clears the overlay. When something was found, it moves the view model
 * to DETECTED and then pushes the first barcode.
 */
package com.rensatra.opti.ui.waypoint.pickup.barcodedetection.processing

import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
import com.rensatra.opti.ui.waypoint.pickup.barcodedetection.BarcodeScanViewModel
import com.rensatra.opti.ui.waypoint.pickup.barcodedetection.BarcodeScanViewModel.WorkflowState
import com.rensatra.opti.ui.waypoint.pickup.barcodedetection.camera.GraphicOverlay

/**
 * Looks for barcodes in camera frames; the first one found ends the detection and goes to the
 * scan's view model.
 */
class BarcodeProcessor(private val overlay: GraphicOverlay, private val viewModel: BarcodeScanViewModel) {
    /**
     * Fetched once per processor and reused for every frame.
     */
    private val detector = FirebaseVision.getInstance().visionBarcodeDetector

    /** data is an NV21 frame of the given size. */
    internal fun process(data: ByteArray, width: Int, height: Int) {
        // Metadata is rebuilt for each frame from the size CameraSource passes, so that size must
        // match the byte array.
        val metadata = FirebaseVisionImageMetadata.Builder().setWidth(width).setHeight(height)
            .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21).build()
        detector.detectInImage(FirebaseVisionImage.fromByteArray(data, metadata)).addOnSuccessListener { barcodes ->
            overlay.clear()
            // An empty result only clears the overlay; when there are several barcodes, all but
            // the first are ignored.
            barcodes.firstOrNull()?.let {
                // The state is set before the barcode is pushed, so subscribers to
                // detectedBarcodeSubject already see DETECTED.
                viewModel.updateState(WorkflowState.DETECTED)
                viewModel.detectedBarcodeSubject.onNext(it)
            }
        }
    }
}
