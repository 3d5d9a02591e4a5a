/*
 * Tests the top screen's other controls: the explain dialog, tapping the title to fit the camera
 * to the results, the guide overlay's tip positions, the zoom switch, and the navigation drawer's
 * items. Setup saves the zoom button as off before launch, so every test starts with zoom controls
 * off. drawer() fires a menu item by id and returns the activity it started. The drawer test
 * covers the information pages, the mail intent, the review dialog, the posting screens and the
 * toast shown when no mail app exists.
 */
package com.landevex.android.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.SwitchCompat;
import appinfo.ParkingPrefs;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.material.navigation.NavigationView;
import com.landevex.android.AppRunner;
import com.landevex.android.R;
import com.landevex.android.guide.GuideActivity;
import com.landevex.android.information.InformationActivity;
import com.landevex.android.post.PostStartActivity;
import com.landevex.android.posthistory.PostHistoryActivity;
import highlight.Highlight;
import highlight.HighlightProvider;
import map.MapTop;
import model.LocationData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The top screen's explain dialog, fit to results, guide, zoom switch and drawer. */
@RunWith(RobolectricTestRunner.class)
public class TopExtrasTest {
  private TopActivity top;

  @Before
  public void startTop() throws Exception {
    // Starting with zoom off makes setChecked(true) in the switch test a real change.
    new ParkingPrefs(RuntimeEnvironment.getApplication(), Context.MODE_PRIVATE).setZoomBtn(false);
    top = (TopActivity) AppRunner.launch();
  }

  private Activity drawer(int item) {
    NavigationView navigation = top.findViewById(R.id.nv_navigation_view);
    navigation.getMenu().performIdentifierAction(item, 0);
    return AppRunner.next(0);
  }

  @Test
  public void explainDialogAndZoomToFitTheResults() {
    top.findViewById(R.id.iv_explain).performClick();
    assertEquals(top.getString(R.string.info_dialog_title),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

    AppRunner.search(top);
    // The camera is moved away to 36.5,138.0 at zoom 16. After the title is tapped, the centre
    // must be back within 0.01 of the search point and the zoom must be wider than 16.
    MapTop.moveCameraTo(36.5, 138.0, 16f, -1, -1, 2);
    top.findViewById(R.id.search_title).performClick();
    CameraPosition camera = MapTop.getMap().getCameraPosition();
    assertEquals(LocationData.getLatitude(), camera.target.latitude, 0.01);
    assertEquals(LocationData.getLongitude(), camera.target.longitude, 0.01);
    assertTrue(camera.zoom < 16f);
  }

  @Test
  public void theGuidePlacesItsTipsOverTheFiveControls() {
    AppRunner.search(top);
    shadowOf(top).clickMenuItem(R.id.action_guide);
    GuideActivity guide = (GuideActivity) AppRunner.next(0);
    // There are five highlights, and index 1 must match the search area's window y and height.
    assertEquals(5, HighlightProvider.getHighlights().size());
    View searchArea = top.findViewById(R.id.ll_search_area);
    int[] at = new int[2];
    searchArea.getLocationInWindow(at);
    Highlight search = HighlightProvider.getHighlights().get(1);
    assertEquals(at[1], search.getTop());
    assertEquals(searchArea.getHeight(), search.getHeight());
    // The guide places its tips when it gains window focus. The left tip sits above the search
    // area with topMargin = top − height/4 − tipHeight; for example, top 300, height 120 and tip
    // 60 give 300 − 30 − 60 = 210.
    AppRunner.controller(guide).windowFocusChanged(true);
    View tip = guide.findViewById(R.id.img_txt_left);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tip.getLayoutParams();
    assertEquals(search.getTop() - search.getHeight() / 4 - tip.getHeight(), params.topMargin);
    // Each of the five tips must fit horizontally inside the decor view's width.
    for (int id : new int[] {R.id.spot_name_tap, R.id.img_txt_left, R.id.img_txt_side, R.id.coming_update, R.id.img_txt_btm}) {
      int left = ((RelativeLayout.LayoutParams) guide.findViewById(id).getLayoutParams()).leftMargin;
      assertTrue(left >= 0 && left + guide.findViewById(id).getWidth() <= guide.getWindow().getDecorView().getWidth());
    }
    guide.findViewById(R.id.img_cls_hlt).performClick();
    assertTrue(guide.isFinishing());
  }

  @Test
  public void theZoomSwitchIsSavedAndSwapsTheListIcon() {
    AppRunner.search(top);
    NavigationView navigation = top.findViewById(R.id.nv_navigation_view);
    SwitchCompat zoom = navigation.getMenu().findItem(R.id.zoom_control_state).getActionView()
        .findViewById(R.id.control_switch);
    zoom.setChecked(true);
    assertTrue(MapTop.getUiSettings().isZoomControlsEnabled());
    assertTrue(new ParkingPrefs(top, Context.MODE_PRIVATE).getZoomBtn());
    assertEquals(View.VISIBLE, top.findViewById(R.id.iv_mode_on).getVisibility());
    assertEquals(View.GONE, top.findViewById(R.id.iv_mode_off).getVisibility());
    zoom.setChecked(false);
    assertFalse(new ParkingPrefs(top, Context.MODE_PRIVATE).getZoomBtn());
    assertEquals(View.VISIBLE, top.findViewById(R.id.iv_mode_off).getVisibility());
  }

  @Test
  public void theDrawerOpensItsPages() {
    // URLs and menu items pair up by index: each item must open InformationActivity with a WebView
    // whose last URL ends with its path.
    String[] urls = {"/android_info/appinf.html", "/android/terms/", "/android/privacy_policy/"};
    int[] items = {R.id.nav_present, R.id.nav_coupon, R.id.nav_past};
    for (int i = 0; i < items.length; i++) {
      Activity page = drawer(items[i]);
      assertTrue(page instanceof InformationActivity);
      WebView web = page.findViewById(R.id.webView);
      assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(urls[i]));
    }
    // The extra value 2 must open the help page.
    Intent help = new Intent(top, InformationActivity.class).putExtra("key_intent_information", 2);
    WebView web = AppRunner.start(help).findViewById(R.id.webView);
    assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/android/post/help/"));

    NavigationView navigation = top.findViewById(R.id.nv_navigation_view);
    navigation.getMenu().performIdentifierAction(R.id.nav_report, 0);
    // getNextStartedActivity returns the intent the report item started, which must be a SENDTO.
    Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals(top.getString(R.string.res_mail_address), mail.getDataString());

    navigation.getMenu().performIdentifierAction(R.id.nav_review, 0);
    Dialog review = ShadowDialog.getLatestDialog();
    review.findViewById(R.id.iv_review_form).performClick();
    // The review image must open this app's store page.
    assertEquals("market://details?id=com.landevex.android",
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    review.findViewById(R.id.iv_close).performClick();
    assertFalse(review.isShowing());

    assertTrue(drawer(R.id.nav_post) instanceof PostStartActivity);
    assertTrue(drawer(R.id.nav_parking_control) instanceof PostHistoryActivity);

    // With checkActivities on, Robolectric throws when a started intent has no activity to handle
    // it, so the report item must catch that and show err_no_mail_app.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a phone without a mail app
    navigation.getMenu().performIdentifierAction(R.id.nav_report, 0);
    assertEquals(top.getString(R.string.err_no_mail_app), ShadowToast.getTextOfLatestToast());
  }
}
