// Stand-in for ML Kit for Firebase's FirebaseVisionBarcode: a barcode found in an image.
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcode {
    private final String rawValue;

    FirebaseVisionBarcode(String rawValue) {
        this.rawValue = rawValue;
    }

    /** The barcode's value as encoded. */
    public String getRawValue() {
        return rawValue;
    }
}
