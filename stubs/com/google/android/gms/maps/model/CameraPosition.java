// Stand-in for Google Play services maps' CameraPosition: where a GoogleMap's camera points.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;

    private CameraPosition(LatLng target) {
        this.target = target;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(CameraPosition camera) {
        return new Builder(camera);
    }

    public static final class Builder {
        private LatLng target;

        public Builder() {
        }

        /** Starts from the given position, so what is not set again is kept. */
        public Builder(CameraPosition previous) {
            target = previous.target;
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public CameraPosition build() {
            // A builder with no target still builds here, while the library throws
            // NullPointerException for a null camera target.
            return new CameraPosition(target);
        }
    }
}
