/*
 * Shows a map in one of the modes held by AppSettings and, where permitted, tracks the device
 * location. onCreate requests the map asynchronously; onMapReady then configures it, shows any
 * pending prompt, centres the camera, places the saved marker and starts location updates. Each
 * location result reaches onLocationUpdate, which in mode 0 moves the camera there and records the
 * point as the posted location. locationTracker stays null until location permission is held, so
 * it is rebuilt on the GPS button and again after the permission result with code 31. Updates are
 * stopped in onPause, and location settings are checked in onResume.
 */
package com.landevex.android.post;

import app.utils.AppState;
import app.utils.BundleState;
import app.utils.DialogUtils;
import app.utils.PermissionChecker;
import appinfo.ParkingPrefs;
import map.LocationTracker;
import map.MapHelper;
import navi.NaviPreferences;
import settings.AppSettings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.landevex.android.R;

public class PostMap extends AppCompatActivity implements OnMapReadyCallback,
        View.OnClickListener, LocationTracker.LocationUpdateListener {

    private ImageView mapControl;
    private RelativeLayout loadingOverlay;
    /**
     * Null whenever permissions were missing at the last creation attempt; every use except one in
     * the permission callback checks for null first.
     */
    private LocationTracker locationTracker;
    /**
     * Built only when the "never" preference allows it, and handed to MapHelper in onMapReady;
     * otherwise it stays null.
     */
    private Snackbar permissionSnackbar;
    private Toast mapToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_map);

        createLocationTracker();

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                                            .findFragmentById(R.id.mapFragment);
        mapFragment.getMapAsync(this);

        bindClickListeners();
        initToolbarAndTitle();
        showGpsPrompt(mapFragment.getView());
    }

    private void createLocationTracker() {
        PermissionChecker permissionChecker = new PermissionChecker(this, 1, 1);
        // The tracker is built only when PermissionChecker reports that every permission is held;
        // otherwise the field is left unchanged.
        if (permissionChecker.hasAllPermissions()) {
            locationTracker = new LocationTracker(this, this, 1);
        }
    }

    private void showGpsPrompt(View mapView) {
        final ParkingPrefs parkingPrefs = new ParkingPrefs(this, Context.MODE_PRIVATE);
        // This preference is turned off by the snackbar's "never" action, so after that choice
        // later launches build no snackbar.
        if (parkingPrefs.getSnackbarPMap()) {
            // The duration is a custom 8000 ms rather than one of the Snackbar length constants.
            permissionSnackbar = Snackbar.make(mapView, R.string.snack_permission_gps, 8000);
            TextView snackText = permissionSnackbar.getView().findViewById(R.id.snackbar_text);
            snackText.setMaxLines(2);
            permissionSnackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.primary));
            permissionSnackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white));
            // The action listener keeps parkingPrefs, so dismissPrompt can write the flag on the
            // same preferences object.
            permissionSnackbar.setAction(R.string.snack_button_never, clickedView -> dismissPrompt(parkingPrefs, clickedView));
        }
        // mapToast is always null here and is passed to MapHelper.showMessages in that state.
        mapToast = null;
    }

    private void dismissPrompt(ParkingPrefs prefs, View view) {
        // Saves the opt-out before dismissing, so the choice holds even if the activity is closed
        // right after.
        prefs.setSnackbarPMap(false);
        permissionSnackbar.dismiss();
    }

    private void initToolbarAndTitle() {
        Toolbar toolbar = findViewById(R.id.toolbar_post_map);

        setSupportActionBar(toolbar);

        // Add back button to the action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        TextView titleView = findViewById(R.id.textView_titleFunction);
        // Mode 1 uses the read title; every other mode uses the "my" title.
        titleView.setText(getString(AppSettings.getMode() == 1
                                ? R.string.post_map_read
                                : R.string.action_post_map_my));
    }

    private void bindClickListeners() {
        ImageView gpsButton = findViewById(R.id.imageBtnGPS);
        gpsButton.setOnClickListener(this);
        mapControl = findViewById(R.id.imageBtnMapControl);
        mapControl.setOnClickListener(this);

        loadingOverlay = findViewById(R.id.layout_loading);
        // The loading overlay starts hidden and is shown only while a GPS request is pending.
        loadingOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onLocationUpdate(LocationResult locationResult) {
        // Any result, even a failed one, ends the pending request and removes the overlay.
        loadingOverlay.setVisibility(View.GONE);

        // A null result is reported in a dialog, with false as its final argument, and the camera
        // is left where it is.
        if (locationResult == null) {
            DialogUtils.MessageDialog
                    .newInstance(this,
                                R.string.snack_gps_error,
                                R.string.snack_gps_disable, false)
                    .show(getSupportFragmentManager(), "dialog");
            return;
        }

        double latitude = locationResult.getLastLocation().getLatitude();
        double longitude = locationResult.getLastLocation().getLongitude();
        // Only mode 0 follows the device: the camera moves to the fix at zoom 16, and the fix is
        // saved as the posted coordinates. Other modes ignore the fix beyond hiding the overlay.
        if (AppSettings.getMode() == 0) {
            MapHelper.moveCamera(new LatLng(latitude, longitude),
                    16.0f, -1f, -1f, 2);
            AppSettings.setPostedLat(latitude);
            AppSettings.setPostedLng(longitude);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageBtnGPS: {
                loadingOverlay.setVisibility(View.VISIBLE);
                // Permission may have been granted after onCreate, so building the tracker is
                // tried again here. Without it the request is asked, and its grant starts updates.
                if (locationTracker == null) {
                    createLocationTracker();
                }
                if (locationTracker != null) locationTracker.startLocationUpdates();
                break;
            }
            case R.id.imageBtnMapControl: {
                MapHelper.toggleMapType(mapControl);
                break;
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapHelper.configureMap(this, googleMap);
        // The snackbar is shown here, after the map exists, rather than in onCreate.
        MapHelper.showMessages(permissionSnackbar, mapToast);

        int mapMode = AppSettings.getMode();
        // Modes 1 and 2 centre on the saved coordinates at zoom 16; mode 0 waits for the first
        // location fix.
        if (mapMode == 1 || mapMode == 2) {
            MapHelper.moveCamera(new LatLng(NaviPreferences.getLat(),
                           NaviPreferences.getLng()),
                    16.0f,-1f, -1f, 2);
        }

        // The marker view has to be set before addMarker, which draws the marker with it.
        MapHelper.setMarkerView(
                getLayoutInflater().inflate(R.layout.view_map_marker, null));

        // A stored coordinate of 0.0 on either axis counts as "nothing saved", so no marker is
        // added for it.
        if (NaviPreferences.getLat() != 0.0 &&
                NaviPreferences.getLng() != 0.0) {
            LatLng parkingLocation = new LatLng(NaviPreferences.getLat(),
                    NaviPreferences.getLng());
            MapHelper.addMarker(parkingLocation);
        }

        try {
            if (locationTracker != null) {
                locationTracker.startLocationUpdates();
            }
        } catch (IllegalStateException e) {
            DialogUtils.MessageDialog
                    .newInstance(this,
                                R.string.snack_gps_error,
                                R.string.snack_gps_disable, true)
                    .show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 31 is handled here; results with any other code are ignored.
            case 31:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadingOverlay.setVisibility(View.GONE);
                    if (locationTracker == null) {
                        createLocationTracker();
                    }
                    // Unlike the other call sites, this one has no null check and relies on
                    // createLocationTracker succeeding now that permission was granted.
                    locationTracker.startLocationUpdates();

                } else {
                    // On denial the two messages are joined into one long toast and the screen
                    // closes.
                    Toast.makeText(this,
                            getString(R.string.toast_permission_disabled)
                                .concat(getString(R.string.toast_permission_visit_settings)),
                            Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BundleState.saveState(outState, 0);
        BundleState.saveState(outState, 1);
        if (AppState.getSpotIndex() == 1) {
            BundleState.saveState(outState, 2);
            BundleState.saveState(outState, 3);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        BundleState.restoreState(savedInstanceState, 0);
        BundleState.restoreState(savedInstanceState, 1);
        if (AppState.getSpotIndex() == 1) {
            BundleState.restoreState(savedInstanceState, 2);
            BundleState.restoreState(savedInstanceState, 3);
        }
        // As on the other post screens, the recreated activity closes straight after restoring the
        // shared slots.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The location settings are checked on each resume; updates stop while the screen is
        // hidden.
        if (locationTracker != null) {
            locationTracker.checkLocationSettings(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationTracker != null) {
            // Stops the updates begun in onMapReady, on a GPS click or after a permission grant,
            // so no fix arrives while the screen is paused.
            locationTracker.stopLocationUpdates();
        }
    }
}
