/*
 * Tests a launch from the launcher: the standard splash, its timed handover to the top screen,
 * where the map first points, and what happens without Play services. The first two tests expect
 * TopActivity to open. The last one skips installPlayServices, so the splash keeps an alert dialog
 * up and never hands over.
 */
package com.landevex.android.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import appinfo.ParkingPrefs;
import com.google.android.gms.maps.model.LatLng;
import com.landevex.android.AppRunner;
import com.landevex.android.top.TopActivity;
import map.MapTop;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher's splash, then the top screen with its map. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
  @Test
  public void splashWaitsThenOpensTopAtTokyoStation() {
    AppRunner.installPlayServices();
    Activity splash = AppRunner.start(AppRunner.launcherIntent());
    assertTrue(splash instanceof SplashActivity_Standard);
    // The assertions expect no activity within the first 400 ms and TopActivity within the next
    // 100 ms, with the splash finishing itself.
    assertNull(AppRunner.next(400));
    Activity top = AppRunner.next(100);
    assertTrue(top instanceof TopActivity);
    assertTrue(splash.isFinishing());
    LatLng target = MapTop.getMap().getCameraPosition().target;
    // With nothing saved, the camera opens at 35.681382,139.766084.
    assertEquals(35.681382, target.latitude, 1e-6);
    assertEquals(139.766084, target.longitude, 1e-6);
  }

  @Test
  public void topOpensAtTheLastPlace() {
    // The place is saved before launch so the top screen can read it when it starts.
    ParkingPrefs prefs = new ParkingPrefs(RuntimeEnvironment.getApplication(), Context.MODE_PRIVATE);
    prefs.setLatitude(34.7025);
    prefs.setLongitude(135.4959);
    AppRunner.launchOnPhone();
    assertEquals(34.7025, MapTop.getMap().getCameraPosition().target.latitude, 1e-6);
  }

  @Test
  public void withoutPlayServicesTheSplashStaysWithItsDialog() {
    Activity splash = AppRunner.start(AppRunner.launcherIntent());
    // Even after a full second no activity follows, and pressing Back on the splash finishes it.
    assertNull(AppRunner.next(1000));
    assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    splash.onBackPressed();
    assertTrue(splash.isFinishing());
  }
}
