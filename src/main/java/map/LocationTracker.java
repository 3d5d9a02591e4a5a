/*
 * Wraps the fused location provider to fetch a location fix and hand it to a listener. Before that
 * it can check the device location settings, and it switches on the my-location layer of one of
 * the app's maps. Callers use checkLocationSettings and then startLocationUpdates. Each result
 * arrives in onLocationResult and goes to the LocationUpdateListener, and stopLocationUpdates
 * unregisters this callback.
 */
package map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

public class LocationTracker extends LocationCallback {

    private FusedLocationProviderClient fusedLocationClient;
    /**
     * The settings check and the update request share this builder: priority 100, a 10 s interval,
     * at least 1 s between updates and at most one update, so each start yields one fix at most.
     */
    private static final LocationRequest.Builder builder = new LocationRequest.Builder(100, 10000)
            .setMinUpdateIntervalMillis(1000).setMaxUpdates(1);

    private LocationUpdateListener listener;
    /**
     * Selects which map startLocationUpdates changes: 0 means MapTop, 1 or 2 mean MapHelper, and
     * other values change no map.
     */
    private int mode;
    private Context context;

    public LocationTracker(Context context, LocationUpdateListener listener, int mode) {
        this.context = context;
        this.listener = listener;
        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        this.mode = mode;
    }

    private static void logStatus(String str) {
    }

    /**
     * Runs when the settings task completes and writes false into result[0] when the status is
     * RESOLUTION_REQUIRED or SETTINGS_CHANGE_UNAVAILABLE; any other failure code leaves the flag
     * unchanged.
     */
    private static void handleSettingsResult(Context context, boolean[] result, Task<LocationSettingsResponse> task) {
        try {
            task.getResult(ApiException.class);
            logStatus("check Location OK");
        } catch (ApiException exception) {
            logStatus("check Location NG, status code: " + exception.getStatusCode());
            logStatus("RESOLUTION_REQUIRED => " + LocationSettingsStatusCodes.RESOLUTION_REQUIRED + ", SETTINGS_CHANGE_UNAVAILABLE => " + LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE);
            switch (exception.getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) exception;
                        // Opens the system dialog to change the settings; context must be an
                        // Activity here or the cast throws, and the outcome comes back with
                        // request code 31.
                        resolvable.startResolutionForResult((Activity) context, 31);
                    } catch (IntentSender.SendIntentException sendException) {
                        // Ignore the error
                        sendException.getMessage();
                    }
                    result[0] = false;
                }
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE ->
                        result[0] = false;
            }
        }
    }

    public boolean checkLocationSettings(Context context) {
        // A one-element array lets the completion lambda write the flag, since a captured local
        // must be effectively final; the method returns whatever result[0] holds at the moment it
        // returns.
        boolean[] result = new boolean[]{true};
        SettingsClient client = LocationServices.getSettingsClient(context);

        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .setAlwaysShow(true)
                .addLocationRequest(builder.build())
                .build();

        client.checkLocationSettings(settingsRequest)
                .addOnCompleteListener(task -> handleSettingsResult(context, result, task));
        return result[0];
    }

    public void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            logStatus("permission check");
        }
        switch (mode) {
            // Mode 2 only hides the button on MapHelper's map and does not enable the location
            // layer; modes 0 and 1 enable it on MapTop's or MapHelper's map.
            case 2 -> MapHelper.getUiSettings().setMyLocationButtonEnabled(false);
            case 0 -> {
                MapTop.getMap().setMyLocationEnabled(true);
                MapTop.getUiSettings().setMyLocationButtonEnabled(false);
            }
            case 1 -> {
                MapHelper.getMap().setMyLocationEnabled(true);
                MapHelper.getUiSettings().setMyLocationButtonEnabled(false);
            }
        }
        fusedLocationClient.requestLocationUpdates(builder.build(), this, null);
    }

    public void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(this);
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        listener.onLocationUpdate(locationResult);
    }

    public interface LocationUpdateListener {
        void onLocationUpdate(LocationResult location);
    }
}
