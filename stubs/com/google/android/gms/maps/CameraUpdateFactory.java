// Stand-in for Google Play services' CameraUpdateFactory: the camera moves, computed as the real
// map computes them (bounds are fitted in Web Mercator, 256 dp per world width at zoom 0).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((current, mapView) -> position);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate((current, mapView) ->
                new CameraPosition(target, current.zoom, current.tilt, current.bearing));
    }

    /**
     * Centres the bounds and zooms so they fit the map view less padding px on each side; tilt and
     * bearing become 0.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, mapView) -> {
            String error = "Error using newLatLngBounds(LatLngBounds, int): ";
            if (mapView.getWidth() == 0 || mapView.getHeight() == 0)
                throw new IllegalStateException(error + "Map size can't be 0. Most likely, layout has not yet "
                        + "occured for the map view.");
            int width = mapView.getWidth() - 2 * padding, height = mapView.getHeight() - 2 * padding;
            if (width <= 0 || height <= 0)
                throw new IllegalStateException(error + "View size is too small after padding is applied.");
            double south = mercatorY(bounds.southwest.latitude), north = mercatorY(bounds.northeast.latitude);
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (lngSpan < 0) lngSpan += 360;
            double worldPx = 256 * mapView.getResources().getDisplayMetrics().density;
            double zoom = Math.min(log2(width / (worldPx * lngSpan / 360)),
                    log2(height / (worldPx * (north - south))));
            double centerY = (south + north) / 2;
            LatLng center = new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(centerY * 2 * Math.PI)) - Math.PI / 2),
                    bounds.southwest.longitude + lngSpan / 2);
            return new CameraPosition(center, (float) zoom, 0, 0);
        });
    }

    /** Mercator y of a latitude as a fraction of the world height, north positive. */
    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)) / (2 * Math.PI);
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
