// Stand-in for Google Play services' StreetViewPanorama: keeps its camera; no imagery, so a
// position set is reported (on the main looper) as a panorama standing there with no links.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLink;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewSource;

public class StreetViewPanorama {
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0, 0, 0);
    private OnStreetViewPanoramaChangeListener changeListener;

    public void setPosition(LatLng position, StreetViewSource source) {
        StreetViewPanoramaLocation location =
                new StreetViewPanoramaLocation(new StreetViewPanoramaLink[0], position);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (changeListener != null) changeListener.onStreetViewPanoramaChange(location);
        });
    }

    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
        changeListener = listener;
    }

    /** Turns to camera at once; there is nothing to animate. */
    public void animateTo(StreetViewPanoramaCamera camera, long duration) {
        this.camera = camera;
    }

    public StreetViewPanoramaCamera getPanoramaCamera() {
        return camera;
    }

    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }
}
