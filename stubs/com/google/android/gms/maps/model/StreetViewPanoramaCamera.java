// Stand-in for Google Play services' StreetViewPanoramaCamera: zoom, tilt and bearing of a
// panorama view; the builder leaves unset values at 0.
package com.google.android.gms.maps.model;

public class StreetViewPanoramaCamera {
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public StreetViewPanoramaCamera(float zoom, float tilt, float bearing) {
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static final class Builder {
        private float bearing;

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public StreetViewPanoramaCamera build() {
            return new StreetViewPanoramaCamera(0, 0, bearing);
        }
    }
}
