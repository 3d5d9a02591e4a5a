package com.landevex.android.post;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import api.ApiRequests;
import com.google.android.material.navigation.NavigationView;
import com.landevex.android.AppRunner;
import com.landevex.android.R;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import parkserver.ParkServer;

/** The host's part in the post and history runs: the phone, the server, the activity stack. */
public final class PostSteps {
  private PostSteps() {}

  /**
   * A phone at the place with what the post screens use (Play services, storage, a camera app,
   * every permission granted), the server stand-in, and the app started from the launcher: returns
   * the top screen.
   */
  public static ActivityController<? extends Activity> launch(double lat, double lng) throws Exception {
    ApiRequests.serverBase = ParkServer.start();
    AppRunner.installPlayServices();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Camera");
    IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
    capture.addCategory(Intent.CATEGORY_DEFAULT);
    shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
    shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, capture);
    // FileProvider keeps the folders it read in a static map; each test's app has its own.
    ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    moveTo(lat, lng);
    ActivityController<? extends Activity> splash = open(AppRunner.launcherIntent());
    idle();
    return next(splash);
  }

  /** The device's location provider reports the place. */
  public static void moveTo(double lat, double lng) {
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(lat);
    here.setLongitude(lng);
    here.setTime(System.currentTimeMillis());
    shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(here);
  }

  /** Picks the item in the top screen's drawer and opens the screen that it asks for. */
  public static ActivityController<? extends Activity> drawer(ActivityController<?> top, int item) {
    ((NavigationView) top.get().findViewById(R.id.nv_navigation_view)).getMenu()
        .performIdentifierAction(item, 0);
    return next(top);
  }

  /** Starts the activity that the intent names and brings it to resumed. */
  public static ActivityController<? extends Activity> open(Intent intent) {
    return AppRunner.controller(AppRunner.start(intent));
  }

  /** Opens the activity that the screen below asked for; the screen below pauses and stops. */
  public static ActivityController<? extends Activity> next(ActivityController<?> below) {
    idle();
    Intent intent = shadowOf(app()).getNextStartedActivity();
    below.pause();
    ActivityController<? extends Activity> opened = open(intent);
    below.stop();
    return opened;
  }

  /** Leaves the top screen (back, unless it closed itself), bringing the screen below back. */
  public static void back(ActivityController<?> top, ActivityController<?> below) {
    if (!top.get().isFinishing()) top.get().onBackPressed();
    top.pause();
    below.restart().resume();
    top.stop().destroy();
    idle();
  }

  /** Waits for a dialog with a title (a progress dialog has none) and returns it. */
  public static AlertDialog titledDialog() throws InterruptedException {
    await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
        && ShadowAlertDialog.getLatestAlertDialog().isShowing()
        && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().length() > 0);
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  /** Lets the main looper run, and OkHttp's threads answer, until done holds (5 s at most). */
  public static void await(BooleanSupplier done) {
    AppRunner.waitFor(done);
  }

  public static void click(ActivityController<? extends Activity> screen, int id) {
    screen.get().findViewById(id).performClick();
  }

  public static String text(ActivityController<? extends Activity> screen, int id) {
    return ((TextView) screen.get().findViewById(id)).getText().toString();
  }

  /** The post history file, as PostTop writes it after each post. */
  public static File historyFile() {
    return new File(app().getExternalFilesDir(null), "post_history.txt");
  }

  public static String history() throws IOException {
    return historyFile().exists() ? new String(Files.readAllBytes(historyFile().toPath()), StandardCharsets.UTF_8) : "";
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
  }

  private static Application app() {
    return RuntimeEnvironment.getApplication();
  }
}
