/*
 * Tests the current-location button on the top screen. Setup turns location on in the shadow
 * LocationManager and feeds it a fix at 35.6586,139.7454 before launch, so the button has a known
 * place to go to. One test grants the permission and follows that fix into the camera and into the
 * body of the next search, which a local HTTP server captures. The other two deny the permission:
 * one checks the toast after refusal, and one checks that the rationale dialog survives a
 * recreated activity and still asks again.
 */
package com.landevex.android.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import app.utils.DialogUtils;
import app.utils.PermissionChecker;
import api.ApiRequests;
import com.google.android.gms.maps.model.LatLng;
import com.landevex.android.AppRunner;
import com.landevex.android.R;
import map.MapTop;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The current location button. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
  private TopActivity top;
  private LocationManager locationManager;

  @Before
  public void startTop() throws Exception {
    locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    shadowOf(locationManager).setLocationEnabled(true);
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(35.6586);
    here.setLongitude(139.7454);
    here.setTime(System.currentTimeMillis());
    shadowOf(locationManager).simulateLocation(here);
    top = (TopActivity) AppRunner.launch();
  }

  @Test
  public void theCameraMovesToTheDeviceAndTheSearchSendsIt() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    top.findViewById(R.id.iv_current_location).performClick();
    // The condition holds at once, so the test relies on waitFor only to let the click's queued
    // work finish before the camera is read.
    AppRunner.waitFor(() -> true);
    LatLng target = MapTop.getMap().getCameraPosition().target;
    assertEquals(35.6586, target.latitude, 1e-6);
    assertEquals(139.7454, target.longitude, 1e-6);
    // The loading overlay must be hidden again once the location is applied.
    assertEquals(View.GONE, top.findViewById(R.id.fl_loading).getVisibility());
    AtomicReference<String> sent = new AtomicReference<>();
    HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    recorder.createContext("/", exchange -> {
      // compareAndSet keeps only the first body if more than one request arrives. The 404 with
      // length -1 sends no body, since only what the app sent matters.
      sent.compareAndSet(null, new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
    });
    recorder.start();
    ApiRequests.serverBase = "http://127.0.0.1:" + recorder.getAddress().getPort();
    top.findViewById(R.id.btn_search).performClick();
    AppRunner.waitFor(() -> sent.get() != null);
    recorder.stop(0);
    // The fix's coordinates must appear in the form-encoded body as curLat and curLng.
    assertTrue(sent.get().contains("curLat=35.6586&curLng=139.7454"));
  }

  @Test
  public void aRefusedPermissionIsToldAndTheAppGoesOn() {
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    top.findViewById(R.id.iv_current_location).performClick();
    AppRunner.waitFor(() -> true);
    // Robolectric does not answer a permission request by itself, so after checking what was asked
    // for, the test passes the denial in directly with request code 31.
    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(top).getLastRequestedPermission().requestedPermissions[0]);
    top.onRequestPermissionsResult(31, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
        new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals(top.getString(R.string.msg_err_permission_location), ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, top.findViewById(R.id.fl_loading).getVisibility());
    // A normal search after the refusal shows the screen still works.
    AppRunner.search(top);
  }

  @Test
  public void theReasonDialogAsksFromTheTurnedScreen() {
    DialogUtils.setShown(false); // no dialog of an earlier run is open in this one
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // With the permission denied and the rationale flag on, the click shows PermissionDialog
    // instead of asking the system straight away.
    shadowOf(top.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
    top.findViewById(R.id.iv_current_location).performClick();
    AppRunner.waitFor(() -> true);
    // recreate() stands in for a screen turn: the dialog fragment is restored into the new
    // activity, and its positive button must make the new activity request the permission.
    TopActivity turned = (TopActivity) AppRunner.controller(top).recreate().get();
    AppRunner.waitFor(() -> true);
    for (Fragment fragment : turned.getSupportFragmentManager().getFragments()) {
      if (fragment instanceof PermissionChecker.PermissionDialog) {
        ((AlertDialog) ((DialogFragment) fragment).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      }
    }
    AppRunner.waitFor(() -> true);
    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(turned).getLastRequestedPermission().requestedPermissions[0]);
  }
}
