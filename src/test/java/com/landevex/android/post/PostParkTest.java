/*
 * Robolectric tests that drive the post flow end to end: PostSteps.launch starts the app with a
 * local ParkServer, and the drawer or a park's details leads through PostStartActivity to PostTop.
 * The cells of PostTop open the map, photo, capacity and memo screens. Each screen is opened with
 * open() and left with PostSteps.back, which step the activity stack by hand. Photos come from
 * shoot(), which plays the camera app by writing a file where the app's capture URI points. Sends
 * are checked through the result dialog and the history file that PostSteps.history reads.
 */
package com.landevex.android.post;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.landevex.android.post.PostSteps.click;
import static com.landevex.android.post.PostSteps.history;
import static com.landevex.android.post.PostSteps.historyFile;
import static com.landevex.android.post.PostSteps.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import androidx.exifinterface.media.ExifInterface;
import app.utils.StorageUtils;
import appinfo.ParkingPrefs;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.landevex.android.R;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import map.MapHelper;
import map.MapTop;
import model.LocationData;
import model.ParkingSpot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import rank.RankCalculator;

/** Posting a park, from the drawer or as an update request from a park's details. */
@RunWith(RobolectricTestRunner.class)
public class PostParkTest {
  /**
   * Each test sets top; proceed sets post, so startPost or proceed must run before open() or any
   * send.
   */
  private ActivityController<? extends Activity> top;
  private ActivityController<? extends Activity> post;

  /** What the camera app writes into the file that it was given. */
  private interface Camera {
    void shoot(File file) throws IOException;
  }

  /**
   * Writes a blank 320×240 RGB JPEG; the third test pads it to make an oversized photo and
   * replaces it with PNG data to make a refused one.
   */
  private static final Camera JPEG = file -> ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", file);

  @Test
  public void postsANewParkFromTheDrawer() throws Exception {
    top = PostSteps.launch(35.6800, 139.7660);
    startPost(true);
    // Passing the guide with the box checked clears the first-post flag, and send starts disabled
    // on an empty post.
    assertFalse(new ParkingPrefs(post.get(), 0).getFirstStartPost());
    assertFalse(post.get().findViewById(R.id.img_post_send).isEnabled());

    ActivityController<? extends Activity> map = open(R.id.cell_post_map);
    // The marker starts at the launch position, since 35.6800 and 139.7660 are the same doubles as
    // 35.68 and 139.766.
    assertEquals(new LatLng(35.68, 139.766), MapHelper.getMarker().getPosition());
    click(map, R.id.imageBtnMapControl);
    assertEquals(GoogleMap.MAP_TYPE_HYBRID, MapHelper.getMap().getMapType());
    // The device moves 0.001 in each axis, and the GPS button recentres on it; the loading overlay
    // must be gone once the looper has idled.
    PostSteps.moveTo(35.6810, 139.7670);
    click(map, R.id.imageBtnGPS);
    PostSteps.idle();
    assertEquals(View.GONE, map.get().findViewById(R.id.layout_loading).getVisibility());
    PostSteps.back(map, post);
    // The chosen point is read back from the post screen's own SupportMapFragment; the one-element
    // array carries the map out of the callback, and the idle lets it run.
    GoogleMap[] postMap = new GoogleMap[1];
    ((SupportMapFragment) ((PostTop) post.get()).getSupportFragmentManager().findFragmentById(R.id.map_post))
        .getMapAsync(m -> postMap[0] = m);
    PostSteps.idle();
    assertEquals(new LatLng(35.681, 139.767), postMap[0].getCameraPosition().target);
    assertEquals(new LatLng(35.681, 139.767), postMap[0].getMarkers().get(0).getPosition());

    ActivityController<? extends Activity> photo = open(R.id.cell_post_photo);
    // The shot lands in StorageUtils.getImagePath, stamped by the app with the map point chosen
    // above, a DATETIME in yyyy:MM:dd HH:mm:ss form and model "1".
    File shot = shoot(photo, JPEG);
    assertEquals(new File(StorageUtils.getImagePath()), shot.getParentFile());
    ExifInterface exif = new ExifInterface(shot.getPath());
    assertArrayEquals(new double[] {35.681, 139.767}, exif.getLatLong(), 1e-5);
    assertTrue(exif.getAttribute(ExifInterface.TAG_DATETIME).matches("\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    assertEquals("1", exif.getAttribute(ExifInterface.TAG_MODEL));
    // A count of 2 is the one photo plus the camera cell that shoot() taps as the last item; the
    // small JPEG rounds to 0.0MB in the total.
    assertEquals(2, ((GridView) photo.get().findViewById(R.id.pht_grid)).getCount());
    assertEquals("写真の合計 0.0MB（上限 14MB）", text(photo, R.id.pht_textamount));
    ((GridView) photo.get().findViewById(R.id.pht_grid)).performItemClick(null, 0, 0);
    ActivityController<? extends Activity> preview = PostSteps.next(photo);
    assertTrue(((ImageView) preview.get().findViewById(R.id.iv_preview)).getDrawable() != null);
    click(preview, R.id.iv_cancel);
    PostSteps.back(preview, photo);
    PostSteps.back(photo, post);

    // The keys 2 then 5 make the post screen show its 25-and-over label; imageBtnPS confirms the
    // value.
    ActivityController<? extends Activity> capacity = open(R.id.cell_post_capacity);
    click(capacity, R.id.txt_post_capacity_1_2);
    click(capacity, R.id.txt_post_capacity_1_5);
    click(capacity, R.id.imageBtnPS);
    PostSteps.back(capacity, post);
    ActivityController<? extends Activity> memo = open(R.id.cell_post_memo);
    ((EditText) memo.get().findViewById(R.id.editTextMemo)).setText("入口は北側");
    PostSteps.back(memo, post);
    assertEquals("25台以上", text(post, R.id.post_capacity_read));
    assertEquals("入口は北側", text(post, R.id.post_memo_read));

    click(post, R.id.img_post_send);
    AlertDialog done = PostSteps.titledDialog();
    assertEquals(post.get().getString(R.string.send_post_succeeded_title), shadowOf(done).getTitle());
    // A record is the post id, the chosen lat and lng, 1 and 0, and it ends with ∴.
    assertEquals("1,35.681,139.767,1,0∴", history());
    // Confirming resets the screen: send is hidden, capacity shows its placeholder again, and the
    // photo_signboard_ files are removed from the image folder.
    done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    PostSteps.idle();
    assertEquals(View.GONE, post.get().findViewById(R.id.img_post_send).getVisibility());
    assertEquals(post.get().getString(R.string.post_count_read), text(post, R.id.post_capacity_read));
    assertEquals(0, StorageUtils.listMatching(shot.getParentFile(), "(photo_signboard_)").size());
    PostSteps.back(post, top);
    assertTrue(PostSteps.drawer(top, R.id.nav_post).get() instanceof PostTop);
  }

  @Test
  public void anUpdateRequestStartsAfreshAtTheParkAndGoesFirst() throws Exception {
    top = PostSteps.launch(35.6800, 139.7660);
    // The box is left unchecked; the memo typed below is dropped by pressing back and confirming
    // the dialog, so the later update must not show it.
    startPost(false);
    PostSteps.back(open(R.id.cell_post_map), post);
    ActivityController<? extends Activity> memo = open(R.id.cell_post_memo);
    ((EditText) memo.get().findViewById(R.id.editTextMemo)).setText("前の投稿のメモ");
    PostSteps.back(memo, post);
    post.get().onBackPressed();
    PostSteps.idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    PostSteps.back(post, top);
    // A record with id 7 is planted so that the update's record can be seen landing ahead of it.
    Files.write(historyFile().toPath(), "7,35.1,139.1,1,1∴".getBytes(StandardCharsets.UTF_8));

    PostSteps.moveTo(35.6790, 139.7650);
    click(top, R.id.btn_search);
    // The search is done once the map has more than one marker. Info windows are clicked only
    // until one of them has started an activity, which is the park's details.
    PostSteps.await(() -> MapTop.getMap().getMarkers().size() > 1);
    for (Marker marker : MapTop.getMap().getMarkers()) {
      if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) MapTop.getMap().clickInfoWindow(marker);
    }
    ActivityController<? extends Activity> info = PostSteps.next(top);
    // The park whose details show is the one RankCalculator selected on the info-window click.
    ParkingSpot spot = (ParkingSpot) LocationData.getParkings().get(RankCalculator.getSelectedIndex());
    click(info, R.id.more_button);
    PostSteps.idle();
    ShadowDialog.getLatestDialog().findViewById(R.id.btnPostMethodMain).performClick();
    // more_button opens a dialog whose btnPostMethodMain leads to the guide; with the box checked,
    // the guide opens PostTop for the update.
    proceed(PostSteps.next(info), true);
    // An update shows the edit title, the memo placeholder instead of the dropped memo, and the
    // park's own capacity.
    assertEquals(post.get().getString(R.string.nav_post_edit), text(post, R.id.toolbar_post_title));
    assertEquals(post.get().getString(R.string.post_memo_read), text(post, R.id.post_memo_read));
    assertEquals(spot.getCapacity(), text(post, R.id.post_capacity_read));

    LatLng park = new LatLng(spot.getLatitude(), spot.getLongitude());
    ActivityController<? extends Activity> map = open(R.id.cell_post_map);
    assertEquals(post.get().getString(R.string.post_map_read), text(map, R.id.textView_titleFunction));
    // For an update, the GPS button centres on the park, not on the device position set by moveTo.
    click(map, R.id.imageBtnGPS);
    PostSteps.idle();
    assertEquals(park, MapHelper.getMarker().getPosition());
    PostSteps.back(map, post);
    ActivityController<? extends Activity> photo = open(R.id.cell_post_photo);
    // The photo's Exif still carries the device position from moveTo, not the park's.
    assertArrayEquals(new double[] {35.679, 139.765}, new ExifInterface(shoot(photo, JPEG).getPath()).getLatLong(), 1e-5);
    PostSteps.back(photo, post);

    click(post, R.id.img_post_send);
    PostSteps.titledDialog();
    // The park's new record is written ahead of the planted record 7, newest first.
    assertEquals("1," + park.latitude + "," + park.longitude + ",1,0∴7,35.1,139.1,1,1∴", history());
  }

  @Test
  public void capacityKeysPhotoLimitsAndARefusedPhoto() throws Exception {
    top = PostSteps.launch(35.6800, 139.7660);
    startPost(true);
    PostSteps.back(open(R.id.cell_post_map), post);
    ActivityController<? extends Activity> capacity = open(R.id.cell_post_capacity);
    String shown = "";
    // Each key names a button: BS is imageBtnBS, MODE is capacity_mode_select, a single digit d is
    // txt_post_capacity_1_d, and a key such as 2_3 is used as written.
    for (String key : "0,0,7,1,2,3,4,BS,MODE,2_3,2_0,2_1,MODE".split(",")) {
      click(capacity, key.equals("BS") ? R.id.imageBtnBS : key.equals("MODE") ? R.id.capacity_mode_select
          : capacity.get().getResources().getIdentifier("txt_post_capacity_" + (key.length() == 1 ? "1_" : "") + key, "id", "com.landevex.android"));
      shown = shown + text(capacity, R.id.textViewCapacity) + ",";
    }
    // Traced: the zeros stay 0, then 7, 71, 712 and 7123; the 4 is ignored, so the value caps at
    // four digits; BS gives 712 and MODE keeps it; 2_3, 2_0 and 2_1 set 100, 10 and 30; MODE back
    // keeps 30.
    assertEquals("0,0,7,71,712,7123,7123,712,712,100,10,30,30,", shown);
    click(capacity, R.id.imageBtnPS);
    PostSteps.back(capacity, post);
    assertEquals("30台", text(post, R.id.post_capacity_read));

    ActivityController<? extends Activity> photo = open(R.id.cell_post_photo);
    // Padding the JPEG to 15,000,000 bytes makes the total 15.0MB, over the 14MB limit, and send
    // is then disabled.
    shoot(photo, file -> {
      JPEG.shoot(file);
      new RandomAccessFile(file, "rw").setLength(15_000_000);
    });
    assertEquals("写真の合計 15.0MB（上限 14MB）", text(photo, R.id.pht_textamount));
    PostSteps.back(photo, post);
    assertFalse(post.get().findViewById(R.id.img_post_send).isEnabled());
    photo = open(R.id.cell_post_photo);
    GridView grid = photo.get().findViewById(R.id.pht_grid);
    // A long press on item 0 offers deletion; confirming removes the oversized photo and leaves
    // only the camera cell.
    grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
    PostSteps.idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    PostSteps.idle();
    assertEquals(photo.get().getString(R.string.foundation_delete_success), ShadowToast.getTextOfLatestToast());
    assertEquals(1, grid.getCount());
    // PNG data written where the camera URI points makes the send fail with a message naming
    // photo_signboard_1, and no record is written.
    shoot(photo, file -> ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", file));
    PostSteps.back(photo, post);

    click(post, R.id.img_post_send);
    AlertDialog error = PostSteps.titledDialog();
    assertEquals(post.get().getString(R.string.send_err), shadowOf(error).getTitle());
    assertTrue(shadowOf(error).getMessage().toString().endsWith("photo_signboard_1 is no JPEG"));
    assertEquals("", history());
  }

  @Test
  public void theGpsButtonWaitsForTheLocationPermission() throws Exception {
    top = PostSteps.launch(35.6800, 139.7660);
    startPost(true);
    // Location is denied only here, after launch granted it, so the GPS button must request it
    // first.
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    ActivityController<? extends Activity> map = open(R.id.cell_post_map);
    click(map, R.id.imageBtnGPS);
    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(map.get()).getLastRequestedPermission().requestedPermissions[0]);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // The result is delivered by hand after granting; the map then finishes loading and centres on
    // the launch position.
    map.get().onRequestPermissionsResult(31, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
        new int[] {PackageManager.PERMISSION_GRANTED});
    PostSteps.idle();
    assertEquals(View.GONE, map.get().findViewById(R.id.layout_loading).getVisibility());
    assertEquals(new LatLng(35.68, 139.766), MapHelper.getMap().getCameraPosition().target);
  }

  /** From the drawer: the first-post guide (its box checked or not), then the post screen. */
  private void startPost(boolean agree) {
    proceed(PostSteps.drawer(top, R.id.nav_post), agree);
  }

  /**
   * The drawer path and the details path both pass through PostStartActivity; the checkbox is set
   * before proceed is clicked, and the screen that proceed starts becomes post.
   */
  private void proceed(ActivityController<? extends Activity> start, boolean agree) {
    assertTrue(start.get() instanceof PostStartActivity);
    ((CheckBox) start.get().findViewById(R.id.cb_agree_permission)).setChecked(agree);
    click(start, R.id.post_start_proceed);
    post = PostSteps.next(start);
  }

  /** Taps a cell of the post screen and returns the screen it opens. */
  private ActivityController<? extends Activity> open(int cell) {
    // The cells start their activities from the post screen, so post must already be set.
    click(post, cell);
    ActivityController<? extends Activity> opened = PostSteps.next(post);
    PostSteps.idle();
    return opened;
  }

  /** Taps the camera cell, plays the camera's part (a shot, RESULT_OK) and returns to the photos. */
  private static File shoot(ActivityController<? extends Activity> photo, Camera camera) throws IOException {
    GridView grid = photo.get().findViewById(R.id.pht_grid);
    // The camera cell is always the grid's last item, so tapping it adds a photo after any
    // existing ones.
    grid.performItemClick(null, grid.getCount() - 1, 0);
    Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // The output URI must come from the app's FileProvider, and the photo is written under
    // getExternalFilesDir(null) by the URI's last path segment.
    assertEquals("com.landevex.android.fileprovider", uri.getAuthority());
    File file = new File(photo.get().getExternalFilesDir(null), uri.getLastPathSegment());
    // The photo screen stays stopped while the camera writes. It then gets RESULT_OK with no data,
    // as a camera that wrote to EXTRA_OUTPUT answers, and it restarts so that it shows the new
    // file.
    photo.pause().stop();
    camera.shoot(file);
    shadowOf(photo.get()).receiveResult(capture, Activity.RESULT_OK, null);
    photo.restart().resume();
    PostSteps.idle();
    return file;
  }
}
