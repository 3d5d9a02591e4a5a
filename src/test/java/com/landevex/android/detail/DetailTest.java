/*
 * Each test launches the app against a new server, searches, and opens a park's detail screen
 * through its marker. The tests then check the screen's fields, the map-type switch, the
 * navigation choice dialog, the post flow, the share chooser, a reservable park's partner page and
 * coupon, and Street View. Results and the selected park are read back through static holders
 * (LocationData, RankCalculator, MapHelper, PanoramaStore, NaviPreferences), so each test works on
 * what the latest launch and tap left there.
 */
package com.landevex.android.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import androidx.fragment.app.DialogFragment;
import app.utils.DateUtils;
import app.utils.DialogUtils;
import appinfo.ParkingPrefs;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import android.widget.ImageView;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewSource;
import com.landevex.android.post.PostTop;
import java.util.HashMap;
import java.util.Map;
import navi.NaviPreferences;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import panorama.PanoramaStore;
import schedule.ScheduleUtils;
import settings.AppSettings;
import android.content.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.landevex.android.AppRunner;
import com.landevex.android.R;
import map.MapHelper;
import map.MapTop;
import model.LocationData;
import model.ParkingSpot;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import rank.RankCalculator;

/** A park's marker, its details, and its Street View. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
  /**
   * The top screen of the latest launch; search(true) replaces it.
   */
  private Activity top;

  /**
   * Every test starts from a search made with "discount" off; the reservable-park test relaunches
   * with it on.
   */
  @Before
  public void search() throws Exception {
    search(false);
  }

  /**
   * commit writes the preference synchronously, so it is in place before the launch reads it.
   */
  private void search(boolean discount) throws Exception {
    RuntimeEnvironment.getApplication().getSharedPreferences("PrefLandeVex", 0).edit()
        .putBoolean("discount", discount).commit();
    // launch starts a fresh server, and AppRunner.search clears LocationData before pressing
    // search, so no markers from an earlier run remain.
    top = AppRunner.launch();
    AppRunner.search(top);
  }

  /** Taps the park's marker, then its info window, and returns the details screen. */
  private InfoActivity open(String name) {
    // Matches on the end of the title, so a title with text before the park's name still matches.
    GoogleMap map = MapTop.getMap();
    for (Marker marker : map.getMarkers()) {
      if (marker.getTitle().endsWith(name)) {
        // Clicking the marker shows its info window first, and the assertion checks that the
        // window's title mirrors the marker's title.
        map.clickMarker(marker);
        assertEquals(marker.getTitle(), ((TextView) map.getInfoWindowView().findViewById(R.id.title)).getText().toString());
        map.clickInfoWindow(marker);
        // Clicking the info window asks for the detail screen, which next(0) starts.
        InfoActivity info = (InfoActivity) AppRunner.next(0);
        // The Street View button turning visible marks the detail screen as loaded, which the
        // later checks rely on.
        AppRunner.waitFor(() -> info.findViewById(R.id.street_view_button).getVisibility() == View.VISIBLE);
        return info;
      }
    }
    // No marker ended with the name, so the test fails with that name.
    throw new AssertionError(name);
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void aMarkerOpensTheParksDetails() {
    InfoActivity info = open("丸の内一丁目パーキング");
    // Opening the screen leaves the tapped park's index in RankCalculator, so the expected values
    // come from that park.
    ParkingSpot spot = LocationData.getParkings().get(RankCalculator.getSelectedIndex());
    assertEquals("丸の内一丁目パーキング", text(info, R.id.text_view_name));
    assertEquals(spot.getPrice() + "円", text(info, R.id.text_view_charge));
    assertEquals(RankCalculator.formatDistance(spot.getDistance()), text(info, R.id.text_view_distance));
    assertEquals(info.getString(R.string.parking_full_status_probably), text(info, R.id.text_view_full_status));
    assertEquals("24時間", text(info, R.id.text_view_parking_address));
    assertEquals(spot.getAddress(), text(info, R.id.text_view_inquiry));
    assertEquals(spot.getRank() + "位", text(info, R.id.text_view_rank));
    // The hint ad layout is expected to hold no children.
    assertEquals(0, ((ViewGroup) info.findViewById(R.id.hint_ad_layout)).getChildCount());
    assertEquals(DateUtils.formatDuration(LocationData.getDuration()), text(info, R.id.text_view_application_time));

    // The detail map starts as hybrid with the satellite-on icon, and one press switches it to
    // normal.
    assertEquals(GoogleMap.MAP_TYPE_HYBRID, MapHelper.getMap().getMapType());
    assertEquals(R.drawable.ic_satellite_on, shadowOf(((ImageView) info.findViewById(R.id.map_switch_button)).getDrawable()).getCreatedFromResId());
    info.findViewById(R.id.map_switch_button).performClick();
    assertEquals(GoogleMap.MAP_TYPE_NORMAL, MapHelper.getMap().getMapType());

    // The more link shows the name in an alert dialog, and a long press on the name copies it to
    // the clipboard.
    info.findViewById(R.id.text_view_more).performClick();
    assertEquals("丸の内一丁目パーキング", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    info.findViewById(R.id.text_view_name).performLongClick();
    ClipboardManager clipboard = info.getSystemService(ClipboardManager.class);
    assertEquals("丸の内一丁目パーキング", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
  }

  /**
   * waitFor with a condition that is already true skips its loop and idles the main looper once,
   * enough for the dialog fragment tagged "dialog" to be added.
   */
  private static Dialog choiceDialog(InfoActivity info, int button) {
    info.findViewById(button).performClick();
    AppRunner.waitFor(() -> true);
    return ((DialogFragment) info.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
  }

  /**
   * Builds a ResolveInfo that the shadow package manager can match an intent to; nonLocalizedLabel
   * gives a label without needing resources.
   */
  private static ResolveInfo app(String packageName, String activity, String label) {
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = packageName;
    info.activityInfo.name = activity;
    info.activityInfo.applicationInfo = new ApplicationInfo();
    info.activityInfo.applicationInfo.packageName = packageName;
    info.nonLocalizedLabel = label;
    return info;
  }

  @Test
  public void aVacancyTimeInAnotherFormatStillOpensTheDetails() {
    for (ParkingSpot spot : LocationData.getParkings()) {
      // A last-vacancy time in slash format must not keep the screen from opening, and the status
      // still reads as probably.
      if (spot.getName().equals("丸の内一丁目パーキング")) spot.setFvLast("2025/05/01 09:30");
    }
    InfoActivity info = open("丸の内一丁目パーキング");
    assertEquals(info.getString(R.string.parking_full_status_probably), text(info, R.id.text_view_full_status));
  }

  @Test
  public void navigationStartsTheChosenAppOrOffersItsStorePage() {
    InfoActivity info = open("丸の内一丁目パーキング");
    ParkingSpot spot = LocationData.getParkings().get(RankCalculator.getSelectedIndex());
    Application application = RuntimeEnvironment.getApplication();
    // With checkActivities on, starting an intent that no registered activity resolves to throws,
    // so only the registered targets can start.
    shadowOf(application).checkActivities(true);
    // The intent is built from the park's coordinates, so it matches the one the app sends and
    // resolves to the registered app.
    Intent maps = new Intent(Intent.ACTION_VIEW,
        Uri.parse("google.navigation:ll=" + spot.getLatitude() + "," + spot.getLongitude()));
    shadowOf(application.getPackageManager()).addResolveInfoForIntent(maps,
        app("com.google.android.apps.maps", "com.google.android.maps.Navigation", "Maps"));
    // Cancelling must clear DialogUtils' shown state, or the next choiceDialog call would not open
    // a new dialog.
    choiceDialog(info, R.id.call_button).cancel();
    AppRunner.waitFor(() -> true);
    assertFalse(DialogUtils.isShown());
    choiceDialog(info, R.id.call_button).findViewById(R.id.dialogPark).performClick();
    assertEquals(maps.getData(), shadowOf(application).getNextStartedActivity().getData());

    // The app chosen here is not registered, so the app shows an alert; the store intent is
    // registered before its positive button is pressed so that the store page can start.
    choiceDialog(info, R.id.call_button).findViewById(R.id.dialogNavicon).performClick();
    Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.co.denso.navicon.view"));
    shadowOf(application.getPackageManager()).addResolveInfoForIntent(store,
        app("com.android.vending", "com.android.vending.AssetBrowserActivity", "Store"));
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppRunner.waitFor(() -> true);
    assertEquals(store.getData(), shadowOf(application).getNextStartedActivity().getData());
  }

  @Test
  public void anUpdateRequestOpensThePostFlowForThePark() {
    InfoActivity info = open("丸の内一丁目パーキング");
    ParkingSpot spot = LocationData.getParkings().get(RankCalculator.getSelectedIndex());
    // Sets the first-start-post preference to false before the post flow is started.
    new ParkingPrefs(info, Context.MODE_PRIVATE).setFirstStartPost(false);
    // Keeps the detail map instance so the test can check later that the switch still acts on it
    // after returning.
    GoogleMap[] detailMap = new GoogleMap[1];
    ((SupportMapFragment) info.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> detailMap[0] = m);
    choiceDialog(info, R.id.more_button).findViewById(R.id.btnPostMethodMain).performClick();
    // Pausing and stopping the detail screen does what Android does when the post screen covers
    // it.
    AppRunner.controller(info).pause().stop();
    Activity post = AppRunner.next(0);
    assertTrue(post instanceof PostTop);
    // The park's latitude and id are handed over through NaviPreferences, along with a capacity of
    // 120 and mode 1.
    assertEquals(spot.getLatitude(), NaviPreferences.getLat(), 1e-9);
    assertEquals(spot.getId(), NaviPreferences.getPid());
    assertEquals(120, NaviPreferences.getCapacity());
    assertEquals(1, AppSettings.getMode());

    // Waits until MapHelper points at another map, so the check below shows that the detail screen
    // takes its own map back on resume.
    AppRunner.waitFor(() -> MapHelper.getMap() != detailMap[0]);
    AppRunner.controller(post).pause().stop().destroy();
    // After the post screen is destroyed, the detail screen restarts and resumes; one press must
    // then turn its own map from hybrid to normal.
    AppRunner.controller(info).restart().resume();
    info.findViewById(R.id.map_switch_button).performClick();
    assertEquals(GoogleMap.MAP_TYPE_NORMAL, detailMap[0].getMapType());
  }

  @Test
  public void shareOffersTheTextTargetsAndEachTypeDoesItsAction() {
    InfoActivity info = open("丸の内一丁目パーキング");
    Application application = RuntimeEnvironment.getApplication();
    // Four text/plain send targets are registered, so the chooser has four apps to sort into share
    // types.
    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
    ShadowPackageManager pm = shadowOf(application.getPackageManager());
    pm.addResolveInfoForIntent(send, app("com.google.android.gm", "com.google.android.gm.ComposeActivityGmailExternal", "Gmail"));
    pm.addResolveInfoForIntent(send, app("com.twitter.android", "com.twitter.composer.ComposerShareActivity", "Twitter"));
    pm.addResolveInfoForIntent(send, app("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity", "LINE"));
    pm.addResolveInfoForIntent(send, app("org.example.notes", "org.example.notes.Share", "Notes"));
    info.findViewById(R.id.share_button).performClick();
    Intent chooser = shadowOf(application).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser's main intent is the clipboard target; the others come as initial intents, and
    // every target is keyed by its share-type extra, 0 when absent.
    Intent clipboardTarget = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
    Map<Integer, Intent> byType = new HashMap<>();
    byType.put(clipboardTarget.getIntExtra("key_intent_share_type", 0), clipboardTarget);
    for (Parcelable other : others) {
      Intent target = (Intent) other;
      byType.put(target.getIntExtra("key_intent_share_type", 0), target);
    }
    // The notes app, the one registered target not among the app's known types, falls under type
    // 0.
    assertEquals("org.example.notes.Share", byType.get(0).getComponent().getClassName());
    String text = clipboardTarget.getStringExtra("key_intent_share_info");
    assertTrue(text.startsWith("「丸の内一丁目パーキング」"));

    // Starting a target runs its handler, which then starts the next activity or copies text; type
    // 4 puts the share text on the clipboard.
    AppRunner.start(byType.get(4));
    ClipboardManager clipboard = application.getSystemService(ClipboardManager.class);
    assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    // Types 1 and 2 pass the text on as a URL, and type 3 goes to the mail package.
    AppRunner.start(byType.get(1));
    assertTrue(shadowOf(application).getNextStartedActivity().getDataString().startsWith("https://twitter.com/intent/tweet?text="));
    AppRunner.start(byType.get(2));
    assertTrue(shadowOf(application).getNextStartedActivity().getDataString().startsWith("line://msg/text/"));
    AppRunner.start(byType.get(3));
    assertEquals("com.google.android.gm", shadowOf(application).getNextStartedActivity().getComponent().getPackageName());
  }

  @Test
  public void aReservableParkOpensItsPartnerPageAndCopiesItsCoupon() throws Exception {
    // Relaunches with "discount" on and searches again before opening the reservable park.
    search(true);
    InfoActivity info = open("八重洲二丁目予約駐車場");
    // For this park the more button is hidden, and its coupon text is shown and copied.
    assertEquals(View.GONE, info.findViewById(R.id.more_button).getVisibility());
    assertEquals("J6R2D2C3P0", text(info, R.id.private_text_view));
    info.findViewById(R.id.button_private_text_copy).performClick();
    ClipboardManager clipboard = info.getSystemService(ClipboardManager.class);
    assertEquals("J6R2D2C3P0", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

    // This park uses the search_copy_layout variant of the search button.
    info.findViewById(R.id.search_copy_layout).findViewById(R.id.search_button).performClick();
    Intent tab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, tab.getAction());
    assertTrue(tab.getDataString().startsWith("https://reserve.example/parks/1010?ref=landevex&search_lng="));
    // The start time formatted by ScheduleUtils.formatStartTime(0), followed by "_", must appear
    // as search_in.
    assertTrue(tab.getDataString().contains("&search_in=" + ScheduleUtils.formatStartTime(0) + "_"));
  }

  @Test
  public void streetViewOpensAtTheParkTurnedTowardsItWithItsTip() {
    InfoActivity info = open("丸の内一丁目パーキング");
    ParkingSpot spot = LocationData.getParkings().get(RankCalculator.getSelectedIndex());
    // Turns the Street View tip preference on, so the tip's snackbar shows.
    new ParkingPrefs(info, Context.MODE_PRIVATE).setSnackbarDStreet(true);
    // Clearing the stored location lets the wait below notice the location the new screen saves.
    PanoramaStore.saveLocation(null);
    info.findViewById(R.id.street_view_button).performClick();
    StreetViewFragmentActivity street = (StreetViewFragmentActivity) AppRunner.next(0);
    AppRunner.waitFor(() -> PanoramaStore.loadLocation() != null);
    assertEquals(spot.getLatitude(), PanoramaStore.loadLocation()[0], 1e-9);
    LatLng from = new LatLng(PanoramaStore.loadLocation()[0], PanoramaStore.loadLocation()[1]);
    // The heading from the stored panorama position to the park must equal the stored
    // point-of-view bearing, within 0.001 degrees.
    float bearing = (float) SphericalUtil.computeHeading(from, new LatLng(spot.getLatitude(), spot.getLongitude()));
    assertEquals(bearing, PanoramaStore.getPointOfView()[0], 1e-3);

    // Turned east and stepped on, then the screen is turned: the new one faces east again.
    StreetViewPanorama[] panorama = new StreetViewPanorama[1];
    SupportStreetViewPanoramaFragment fragment = (SupportStreetViewPanoramaFragment)
        street.getSupportFragmentManager().findFragmentById(R.id.streetviewpanorama);
    fragment.getStreetViewPanoramaAsync(p -> panorama[0] = p);
    AppRunner.waitFor(() -> panorama[0] != null);
    // Turns the camera to a bearing of 90 (east), then moves the position 0.0001 degrees of
    // longitude east of the park.
    panorama[0].animateTo(new StreetViewPanoramaCamera(0, 0, 90), 0);
    panorama[0].setPosition(new LatLng(spot.getLatitude(), spot.getLongitude() + 1e-4), StreetViewSource.OUTDOOR);
    // Waits until the bearing of 90 has been stored before recreating the screen, as a rotation
    // would.
    AppRunner.waitFor(() -> PanoramaStore.getPointOfView()[0] == 90);
    street = (StreetViewFragmentActivity) AppRunner.controller(street).recreate().get();
    AppRunner.waitFor(() -> true);
    // The recreated screen keeps the moved position and the bearing of 90 rather than turning back
    // towards the park.
    assertEquals(spot.getLongitude() + 1e-4, PanoramaStore.loadLocation()[1], 1e-9);
    assertEquals(90, PanoramaStore.getPointOfView()[0], 1e-3);

    // The snackbar's action turns the tip preference off.
    street.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
    assertFalse(new ParkingPrefs(street, Context.MODE_PRIVATE).getSnackbarDStreet());
    // The close button finishes the Street View screen.
    street.findViewById(R.id.imgb_close).performClick();
    assertTrue(street.isFinishing());
  }
}
