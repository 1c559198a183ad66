// Stand-in for ML Kit for Firebase's FirebaseVisionImageMetadata: a frame's size and format.
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImageMetadata {
    public static final int IMAGE_FORMAT_NV21 = 17;

    private final int width;
    private final int height;

    private FirebaseVisionImageMetadata(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {
        private int width;
        private int height;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /** Only NV21 frames, whose luminance comes first, are read. */
        public Builder setFormat(int format) {
            // The real builder also accepts YV12; this one rejects every format but NV21, and
            // keeps none.
            if (format != IMAGE_FORMAT_NV21) throw new IllegalArgumentException("Unsupported format " + format);
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            return new FirebaseVisionImageMetadata(width, height);
        }
    }
}
