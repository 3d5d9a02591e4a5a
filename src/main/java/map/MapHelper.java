package map;

import model.ParkingSpot;

import android.content.Context;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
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
}
