// Stand-in for ML Kit for Firebase vision (firebase-ml-vision needs Google Play services, absent
// here): hands out the barcode detector, which decodes with ZXing.
package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;

public final class FirebaseVision {
    private static final FirebaseVision INSTANCE = new FirebaseVision();

    private FirebaseVision() {
    }

    public static FirebaseVision getInstance() {
        return INSTANCE;
    }

    public FirebaseVisionBarcodeDetector getVisionBarcodeDetector() {
        return new FirebaseVisionBarcodeDetector();
    }
}
