// Stand-in for ML Kit for Firebase's barcode detector: decodes every barcode of a frame's luminance
// with ZXing (com.google.zxing:core).
package com.google.firebase.ml.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import java.io.Closeable

class FirebaseVisionBarcodeDetector internal constructor() : Closeable {

    /** The barcodes found in the frame, none when it holds none. */
    fun detectInImage(image: FirebaseVisionImage): Task<List<FirebaseVisionBarcode>> {
        val width = image.metadata.width
        val height = image.metadata.height
        val bitmap = BinaryBitmap(HybridBinarizer(
            PlanarYUVLuminanceSource(image.data, width, height, 0, 0, width, height, false)))
        // Decodes on the calling thread and returns a finished Task, whereas the real detector
        // works in the background and completes later.
        val barcodes = try {
            GenericMultipleBarcodeReader(MultiFormatReader())
                .decodeMultiple(bitmap, mapOf(DecodeHintType.TRY_HARDER to true))
                .map { FirebaseVisionBarcode(it.text) }
        } catch (e: NotFoundException) {
            emptyList()
        }
        return Tasks.forResult(barcodes)
    }

    override fun close() = Unit
}
