// Stand-in for Google Play services' CameraUpdate: a camera move that a GoogleMap applies to its
// current camera and view size.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition current, View mapView);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
