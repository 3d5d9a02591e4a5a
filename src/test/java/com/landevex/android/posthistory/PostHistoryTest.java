/*
 * Robolectric tests for the post history screen, opened from the drawer item nav_parking_control.
 * Posts are sent as multipart forms straight to the ParkServer that PostSteps.launch starts, and
 * their returned ids are written into the history file that the screen reads. The tests check the
 * rows and their unread marks, the flag written back on a tap, a notice for an unknown id, the
 * no-data screen, paging past 30 rows, and thumbnails served without a declared length.
 */
package com.landevex.android.posthistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.landevex.android.post.PostSteps.history;
import static com.landevex.android.post.PostSteps.historyFile;
import static com.landevex.android.post.PostSteps.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import api.ApiRequests;
import appinfo.ParkingPrefs;
import com.sun.net.httpserver.HttpServer;
import com.google.android.gms.maps.model.LatLng;
import com.landevex.android.R;
import com.landevex.android.post.PostSteps;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import map.MapHelper;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The post history list and a post's details, with posts made on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PostHistoryTest {
  /**
   * Set by each test's launch; openHistory opens the drawer from it.
   */
  private ActivityController<? extends Activity> top;

  @Test
  public void listsThePostsAndOpensOneWithItsPhoto() throws Exception {
    top = PostSteps.launch(35.6800, 139.7660);
    // The plain post lists under its status with an empty subtitle, while the update with a memo
    // and pid 1004 lists under a park name and address.
    String plain = post(null, "");
    String update = post("入口は北側", "1004");
    // Records go newest first, so the update is row 0 and the plain post is row 1; both end in 0
    // and show as unread.
    writeHistory(update + ",35.6818,139.7736,1,0∴" + plain + ",35.68,139.766,1,0∴");
    ActivityController<? extends Activity> list = openHistory();
    assertEquals("日本橋三丁目コインパーキング|東京都中央区日本橋3-2-14|unread,受付済み||unread,", rows(list));

    tap(row(list, 1));
    // The tap rewrites the file with only the tapped record's last field turned from 0 to 1.
    assertEquals(update + ",35.6818,139.7736,1,0∴" + plain + ",35.68,139.766,1,1∴", history());
    ActivityController<? extends Activity> info = PostSteps.next(list);
    // The details repeat the plain post: capacity 10, no memo section, and its coordinates as the
    // first marker.
    assertEquals("駐車場情報", text(info, R.id.postUsageLabel));
    assertEquals("受付済み", text(info, R.id.textCode));
    assertEquals("10台", text(info, R.id.textSeat));
    assertEquals(View.GONE, info.get().findViewById(R.id.linearMemo).getVisibility());
    assertEquals(View.VISIBLE, info.get().findViewById(R.id.linearTime).getVisibility());
    assertEquals(new LatLng(35.68, 139.766), MapHelper.getMap().getMarkers().get(0).getPosition());
    LinearLayout photos = info.get().findViewById(R.id.imageViewList);
    // The thumbnail loads in the background, so the test waits until the first child row holds an
    // image.
    PostSteps.await(() -> ((LinearLayout) photos.getChildAt(0)).getChildCount() == 1);
    ImageView thumbnail = (ImageView) ((LinearLayout) photos.getChildAt(0)).getChildAt(0);
    assertNotNull(thumbnail.getDrawable());
    thumbnail.performClick();
    PostSteps.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    ActivityController<? extends Activity> preview = PostSteps.next(info);
    // A width of 640 matches the posted 640×480 JPEG.
    assertEquals(640, ((ImageView) preview.get().findViewById(R.id.iv_preview)).getDrawable().getIntrinsicWidth());
    PostSteps.back(preview, info);
    PostSteps.back(info, list);
    PostSteps.back(list, top);

    // On reopening, the file is read again: the plain post's mark is gone and the update's stays.
    assertEquals("日本橋三丁目コインパーキング|東京都中央区日本橋3-2-14|unread,受付済み||,", rows(openHistory()));
  }

  @Test
  public void aDeletedPostGivesItsNoticeAndTheTappedPostIsMarked() throws Exception {
    top = PostSteps.launch(35.6800, 139.7660);
    String older = post(null, "");
    String newer = post(null, "");
    // Record 99 names a post this test never made, which brings the deletion notice; its negative
    // button clears getPhErrorDialog1, and no titled notice appears on the next opening.
    writeHistory("99,35.1,139.1,1,0∴" + newer + ",35.68,139.766,1,0∴" + older + ",35.68,139.766,1,0∴");
    ActivityController<? extends Activity> list = openHistory();
    AlertDialog notice = PostSteps.titledDialog();
    assertEquals(list.get().getString(R.string.pub_reference_deletion_msg), shadowOf(notice).getMessage());
    notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    PostSteps.idle();
    assertFalse(new ParkingPrefs(list.get(), 0).getPhErrorDialog1());

    // Record 99 gets no row, so row 1 is the older post, and its flag is the one set.
    tap(row(list, 1));
    assertEquals("99,35.1,139.1,1,0∴" + newer + ",35.68,139.766,1,0∴" + older + ",35.68,139.766,1,1∴", history());
    PostSteps.back(PostSteps.next(list), list);
    PostSteps.back(list, top);
    openHistory();
    // Only an untitled dialog shows on reopening, so the dismissed notice does not return.
    assertEquals("", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
  }

  @Test
  public void withoutPostsTheNoDataScreenShows() throws Exception {
    top = PostSteps.launch(35.6800, 139.7660);
    ActivityController<? extends Activity> list = PostSteps.drawer(top, R.id.nav_parking_control);
    // With no history file, the drawer item opens a layout that has tb_main but no lv_main.
    assertNull(list.get().findViewById(R.id.lv_main));
    assertNotNull(list.get().findViewById(R.id.tb_main));
  }

  @Test
  public void theNextPageLoadsAtTheEndOfTheList() throws Exception {
    top = PostSteps.launch(35.6800, 139.7660);
    StringBuilder records = new StringBuilder();
    // insert(0, …) puts each new post first, keeping the file newest first; 31 posts are one more
    // than the first page holds.
    for (int i = 0; i < 31; i++) {
      records.insert(0, post(null, "") + ",35.68,139.766,1,0∴");
    }
    writeHistory(records.toString());
    ActivityController<? extends Activity> list = openHistory();
    ListView rows = list.get().findViewById(R.id.lv_main);
    // The first page holds 30 rows; selecting row 29, the last, makes the list fetch the rest,
    // bringing the count to 31.
    assertEquals(30, rows.getAdapter().getCount());
    rows.setSelection(29);
    PostSteps.await(() -> rows.getAdapter().getCount() == 31);
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // the image decoded as a phone decodes it
  public void thumbnailsShowWhenTheServerDeclaresNoLength() throws Exception {
    top = PostSteps.launch(35.6800, 139.7660);
    writeHistory(post(null, "") + ",35.68,139.766,1,0∴");
    String server = ApiRequests.serverBase;
    // A proxy on a free loopback port forwards each request to the ParkServer address saved above.
    // It copies the Host header and, for a POST, the body with its content type.
    HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    chunked.createContext("/", exchange -> {
      Request.Builder request = new Request.Builder().url(server + exchange.getRequestURI())
          .header("Host", exchange.getRequestHeaders().getFirst("Host"));
      byte[] body = exchange.getRequestBody().readAllBytes();
      if (exchange.getRequestMethod().equals("POST")) {
        request.post(RequestBody.create(body, MediaType.get(exchange.getRequestHeaders().getFirst("Content-Type"))));
      }
      try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
        byte[] answer = response.body().bytes();
        // A length of 0 makes HttpServer send the body chunked, so the app receives it with no
        // Content-Length.
        exchange.sendResponseHeaders(response.code(), 0);
        exchange.getResponseBody().write(answer);
      }
      exchange.close();
    });
    chunked.start();
    // The switch happens after the post was made, so only the screens' own requests pass through
    // the proxy.
    ApiRequests.serverBase = "http://127.0.0.1:" + chunked.getAddress().getPort();
    ActivityController<? extends Activity> list = openHistory();
    tap(row(list, 0));
    ActivityController<? extends Activity> info = PostSteps.next(list);
    LinearLayout photos = info.get().findViewById(R.id.imageViewList);
    PostSteps.await(() -> ((LinearLayout) photos.getChildAt(0)).getChildCount() == 1);
    // The proxy is stopped once the image has arrived and before the drawable is checked.
    chunked.stop(0);
    assertNotNull(((ImageView) ((LinearLayout) photos.getChildAt(0)).getChildAt(0)).getDrawable());
  }

  /** A post made on the server stand-in through HTTP, as the app sends it; returns its id. */
  private static String post(String memo, String pid) throws IOException {
    // A blank 640×480 JPEG is sent as photo_signboard_1; capacity is 10 without a memo and 12 with
    // one, and memo and pid are sent only for an update.
    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
    MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("capacity", memo == null ? "10" : "12").addFormDataPart("lat", "35.68").addFormDataPart("lng", "139.766")
        .addFormDataPart("photo_signboard_1", "photo_signboard_1", RequestBody.create(jpeg.toByteArray(), MediaType.get("image/jpeg")));
    if (memo != null) form.addFormDataPart("memo", memo).addFormDataPart("pid", pid);
    Request request = new Request.Builder().url(ApiRequests.serverBase + "/cmd/postParkInfo/").post(form.build()).build();
    // The server answers postedID=<id>; stripping the prefix leaves the id that a history record
    // starts with.
    return new OkHttpClient().newCall(request).execute().body().string().replace("postedID=", "");
  }

  private ActivityController<? extends Activity> openHistory() throws InterruptedException {
    ActivityController<? extends Activity> list = PostSteps.drawer(top, R.id.nav_parking_control);
    ListView rows = list.get().findViewById(R.id.lv_main);
    // The adapter is set asynchronously; once it exists, rows() and row() can read the list's
    // children.
    PostSteps.await(() -> rows.getAdapter() != null);
    return list;
  }

  /** Each row as title|subtitle|unread mark. */
  private static String rows(ActivityController<? extends Activity> list) {
    StringBuilder shown = new StringBuilder();
    ListView rows = list.get().findViewById(R.id.lv_main);
    // Only child views that exist are read, so rows outside the laid-out area are left out.
    for (int i = 0; i < rows.getChildCount(); i++) {
      View row = rows.getChildAt(i);
      shown.append(((TextView) row.findViewById(R.id.posthistory_title)).getText()).append('|')
          .append(((TextView) row.findViewById(R.id.posthistory_subtitle)).getText()).append('|')
          .append(row.findViewById(R.id.posthistory_unread).getVisibility() == View.VISIBLE ? "unread" : "").append(',');
    }
    return shown.toString();
  }

  private static View row(ActivityController<? extends Activity> list, int index) {
    return ((ListView) list.get().findViewById(R.id.lv_main)).getChildAt(index);
  }

  private static void tap(View view) {
    long now = SystemClock.uptimeMillis();
    // A DOWN and UP at (1,1) with the current uptime form a tap.
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
  }

  /** Writes the history file as PostTop does after each post, newest first. */
  private static void writeHistory(String records) throws IOException {
    Files.write(historyFile().toPath(), records.getBytes(StandardCharsets.UTF_8));
  }
}
