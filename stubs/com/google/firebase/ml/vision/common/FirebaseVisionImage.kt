// Stand-in for ML Kit for Firebase's FirebaseVisionImage: a camera frame given to a detector.
package com.google.firebase.ml.vision.common

class FirebaseVisionImage private constructor(
    internal val data: ByteArray,
    internal val metadata: FirebaseVisionImageMetadata
) {
    companion object {
        /** A frame in the metadata's format, NV21: its first width x height bytes are the luminance. */
        @JvmStatic
        fun fromByteArray(data: ByteArray, metadata: FirebaseVisionImageMetadata) = FirebaseVisionImage(data, metadata)
    }
}
