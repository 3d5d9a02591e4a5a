/*
 * Shows a Street View panorama for the parking spot currently selected in LocationData, and keeps
 * the viewer's position and camera in PanoramaStore. On a fresh start the panorama opens at the
 * spot and, on the first location change, turns to face it. After a restore it reopens at the
 * saved position and camera instead. The firstPanorama flag chooses between these paths and is
 * cleared once the initial heading is set or state is restored. A dismissable snackbar tip and a
 * close button complete the screen.
 */
package com.landevex.android.detail;

import app.utils.AppState;
import app.utils.BundleState;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import appinfo.ParkingPrefs;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewSource;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.SphericalUtil;
import com.landevex.android.R;

import analytics.Analytics;
import model.LocationData;
import model.ParkingSpot;
import panorama.PanoramaStore;
import rank.RankCalculator;

public class StreetViewFragmentActivity extends FragmentActivity
		implements OnStreetViewPanoramaReadyCallback, StreetViewPanorama.OnStreetViewPanoramaChangeListener, View.OnClickListener {

	/**
	 * The spot being shown, read from the selected rank index in onResume; both panorama callbacks
	 * depend on it being set.
	 */
	private ParkingSpot locationInfo;
	private StreetViewPanorama streetViewPanorama;
	/**
	 * True until the first panorama facing is applied; decides whether the panorama opens at the
	 * spot or at the PanoramaStore position.
	 */
	private boolean firstPanorama;
	private ImageButton closeButton;


	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.imgb_close:
				finish();
				break;

			default:
				break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(R.style.AppThemeWebView);
		setContentView(R.layout.activity_streetview);
		SupportStreetViewPanoramaFragment streetViewPanoramaFragment =
				(SupportStreetViewPanoramaFragment) getSupportFragmentManager()
						.findFragmentById(R.id.streetviewpanorama);
		// The panorama arrives later through onStreetViewPanoramaReady on this activity.
		streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);

		showTip(streetViewPanoramaFragment.getView());

		// A later onRestoreInstanceState sets this back to false, so a recreated activity resumes
		// the saved view.
		firstPanorama = true;
	}

	private void showTip(View view) {
		ParkingPrefs settings = new ParkingPrefs(StreetViewFragmentActivity.this, Context.MODE_PRIVATE);
		// The preference stays true until the user taps the snackbar action, which turns it off
		// for good.
		final boolean show = settings.getSnackbarDStreet();

		if (show) {
			// Duration is given in milliseconds, so the tip stays for eight seconds.
			Snackbar snackbar = Snackbar.make(view, R.string.snack_bar_d_street, 8000);
			TextView tv = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
			tv.setMaxLines(2);
			snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.teal));
			snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.yellow));
			snackbar.setAction(R.string.no_more, v -> hideTipPermanently(settings, snackbar, v));
			snackbar.show();
		}
	}

	private static void hideTipPermanently(ParkingPrefs settings, Snackbar snackbar, View v) {
		settings.setSnackbarDStreet(false);
		snackbar.dismiss();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		final int INDEX_stop = 0;
		// The indices and the spot-index condition mirror onSaveInstanceState, so both must change
		// together.
		BundleState.restoreState(savedInstanceState, INDEX_stop);

		final int INDEX_spot = 1;
		BundleState.restoreState(savedInstanceState, INDEX_spot);


		final int selectedSpotIndex = AppState.getSpotIndex();
		if (selectedSpotIndex == 1) {
			final int INDEX_history = 2;
			BundleState.restoreState(savedInstanceState, INDEX_history);

			final int INDEX_fav = 3;
			BundleState.restoreState(savedInstanceState, INDEX_fav);
		}


		final int INDEX_data = 4;
		BundleState.restoreState(savedInstanceState, INDEX_data);


		// Skips the face-the-spot step and makes the panorama reopen from PanoramaStore.
		firstPanorama = false;

	}

	@Override
	public void onResume() {
		super.onResume();

		locationInfo = LocationData.getParkings().get(RankCalculator.getSelectedIndex());

		closeButton = findViewById(R.id.imgb_close);
		closeButton.setOnClickListener(this);

		Analytics
				.getInstance(this)
				.sendScreenView(R.string.d_street_cd, "StreetViewFragmentActivity");
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		final int INDEX_stop = 0;
		BundleState.saveState(savedInstanceState, INDEX_stop);

		final int INDEX_spot = 1;
		BundleState.saveState(savedInstanceState, INDEX_spot);


		final int selectedSpotIndex = AppState.getSpotIndex();
		if (selectedSpotIndex == 1) {
			final int INDEX_history = 2;
			BundleState.saveState(savedInstanceState, INDEX_history);

			final int INDEX_fav = 3;
			BundleState.saveState(savedInstanceState, INDEX_fav);
		}

		final int INDEX_data = 4;
		BundleState.saveState(savedInstanceState, INDEX_data);
	}


	@Override
	public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
		streetViewPanorama = panorama;

		LatLng defaultLocation;
		if (firstPanorama) {
			defaultLocation = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
		} else {
			// Restored: continue from the last saved panorama position, facing as it was saved
			// ({bearing, tilt, zoom})
			defaultLocation = new LatLng(PanoramaStore.loadLocation()[0],
					PanoramaStore.loadLocation()[1]);
			float[] camera = PanoramaStore.getPointOfView();
			// The camera constructor takes zoom, tilt, bearing, which is why the saved array is
			// read back to front.
			streetViewPanorama.animateTo(new StreetViewPanoramaCamera(camera[2], camera[1], camera[0]), 0);
		}
		// Only the outdoor source is requested; the change listener set next reports whether a
		// panorama was found there.
		streetViewPanorama.setPosition(defaultLocation, StreetViewSource.OUTDOOR);
		streetViewPanorama.setOnStreetViewPanoramaChangeListener(
				StreetViewFragmentActivity.this
		);
	}


	@Override
	public void onStreetViewPanoramaChange(StreetViewPanoramaLocation location) {
		// A null location, which the API reports when no panorama is found, or null links shows a
		// toast and saves nothing.
		if (location != null && location.links != null) {
			LatLng position = location.position;
			double lat = position.latitude;
			double lng = position.longitude;
			double[] loc = new double[] {lat, lng};
			// Every successful move is saved so a restored activity can reopen at the last
			// position.
			PanoramaStore.saveLocation(loc);

			if (firstPanorama) {
				firstPanorama = false;

				double spotLat = locationInfo.getLatitude();
				double spotLng = locationInfo.getLongitude();

				// Turn the camera to face the spot from the panorama position
				LatLng s = new LatLng(lat, lng);
				LatLng e = new LatLng(spotLat, spotLng);
				// computeHeading gives degrees clockwise from north in [-180, 180); for example a
				// spot due east of the panorama gives 90 and due west gives -90.
				float bearing = (float) SphericalUtil.computeHeading(s, e);

				StreetViewPanoramaCamera cameraUpdate =
						new StreetViewPanoramaCamera.Builder()
								.bearing(bearing)
								.build();
				streetViewPanorama.animateTo(cameraUpdate, 0);

				// Only the bearing is stored on this first pass, with tilt and zoom saved as 0.
				float[] arr = new float[3];
				arr[0] = bearing;
				arr[1] = 0;
				arr[2] = 0;
				PanoramaStore.saveCamera(arr);
			} else {

				// Later changes store the live camera as {bearing, tilt, zoom}, the order
				// onStreetViewPanoramaReady expects.
				float[] arr = new float[3];
				arr[0] = streetViewPanorama.getPanoramaCamera().bearing;
				arr[1] = streetViewPanorama.getPanoramaCamera().tilt;
				arr[2] = streetViewPanorama.getPanoramaCamera().zoom;
				PanoramaStore.saveCamera(arr);
			}
		} else {
			Toast.makeText(this, R.string.could_not_find_street_view, Toast.LENGTH_LONG).show();
		}
	}
}
