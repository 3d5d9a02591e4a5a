package map;

import app.postdata.LocalPost;
import model.ParkingSpot;
import navi.NaviPreferences;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.landevex.android.R;

/**
 * Help methods for map
 */
public abstract class MapHelper {

    /**
     * Static state set by configureMap. The other methods use map without a null check, so
     * configureMap with a non-null map must run first.
     */
    private static Context context;
    private static GoogleMap map;
    /** The post place's marker on map, and the view shown as its info window. */
    private static Marker marker;
    private static View markerView;

    public static GoogleMap getMap() {
        return map;
    }

    public static UiSettings getUiSettings() {
        return map.getUiSettings();
    }

    /**
     * Change default map type
     */
    public static void toggleMapType(ImageView btnMapType) {
        if (map.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            btnMapType.setImageResource(R.drawable.ic_satellite_off);
        } else {
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            btnMapType.setImageResource(R.drawable.ic_satellite_on);
        }
    }

    public static void configureMap(Context ctxt, GoogleMap googleMap) {
        context = ctxt;
        map = googleMap;
        if (marker != null) marker.remove();
        marker = null;
        markerView = null;
        if (map != null) {
            UiSettings uiSettings = map.getUiSettings();
            uiSettings.setMapToolbarEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(true);
            // keep fix MAP - don't move freely
            uiSettings.setScrollGesturesEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setZoomGesturesEnabled(false);
            map.setIndoorEnabled(false);
        }
    }

    /**
     * Forces hybrid view and adds a new marker on every call, so earlier markers remain. The
     * camera jumps without animation to zoom 20, centred on the spot.
     */
    public static void showLocationMarker(ParkingSpot spot) {
        map.setIndoorEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        LatLng latLng = new LatLng(spot.getLatitude(), spot.getLongitude());
        map.addMarker(new MarkerOptions().position(latLng).title(spot.getName()));
        // Move to Marker
        map.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(latLng).zoom(20).build()));
    }

    /** Shows the device's position on the map, without the my-location button. */
    public static void enableLocation() {
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
    }

    /**
     * Moves the camera to target at zoom; a tilt or bearing of -1 keeps the current one. type 1
     * jumps, other values animate. On the post maps the camera centre is the place being posted:
     * it becomes NaviPreferences' place and the marker moves there.
     */
    public static void moveCamera(LatLng target, float zoom, float tilt, float bearing, int type) {
        CameraPosition current = map.getCameraPosition();
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(target).zoom(zoom).tilt(tilt == -1 ? current.tilt : tilt)
                .bearing(bearing == -1 ? current.bearing : bearing).build());
        if (type == 1) {
            map.moveCamera(update);
        } else {
            map.animateCamera(update);
        }
        NaviPreferences.setLat(target.latitude);
        NaviPreferences.setLng(target.longitude);
        addMarker(target);
    }

    /**
     * Puts the marker at position, in place of the one before; with a marker view set, that view
     * shows as its info window.
     */
    public static void addMarker(LatLng position) {
        if (marker != null) marker.remove();
        marker = map.addMarker(new MarkerOptions().position(position));
        if (markerView != null) marker.showInfoWindow();
    }

    /** The marker that addMarker put last on the current map, null before. */
    public static Marker getMarker() {
        return marker;
    }

    public static void setMarkerView(View view) {
        markerView = view;
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker shown) {
                return markerView;
            }

            @Override
            public View getInfoContents(Marker shown) {
                return null;
            }
        });
    }

    /** Shows the map screen's messages; either may be null. */
    public static void showMessages(Snackbar snackbar, Toast toast) {
        if (snackbar != null) snackbar.show();
        if (toast != null) toast.show();
    }

    /** Marks where post was made and centres the camera there at zoom 16. */
    public static void showPostLocation(GoogleMap googleMap, LocalPost post) {
        LatLng latLng = new LatLng(post.getLat(), post.getLng());
        googleMap.addMarker(new MarkerOptions().position(latLng));
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(latLng).zoom(16).build()));
    }
}
