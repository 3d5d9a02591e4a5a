package com.landevex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import api.ApiRequests;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import map.MapTop;
import model.LocationData;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import parkserver.ParkServer;

/** Does the host's part in tests: the device's packages, starting activities as Android does. */
public final class AppRunner {
  private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

  private AppRunner() {}

  /** Makes the device what a phone in Japan is: Google Play services installed, an Android ID, Tokyo time. */
  public static void installPlayServices() {
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1c0ffee5a1c0de");
    PackageInfo info = new PackageInfo();
    info.packageName = "com.google.android.gms";
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = info.packageName;
    shadowOf(app().getPackageManager()).installPackage(info);
  }

  /** Starts the app as a phone does, against a new server stand-in; returns the screen after the splash. */
  public static Activity launch() throws Exception {
    ApiRequests.serverBase = ParkServer.start();
    return launchOnPhone();
  }

  /** Starts the app from the launcher on a phone, against the server set now; returns the screen after the splash. */
  public static Activity launchOnPhone() {
    installPlayServices();
    start(launcherIntent());
    return next(500);
  }

  /** Presses search on the top screen and waits for the markers of its result. */
  public static void search(Activity top) {
    LocationData.clear();
    top.findViewById(R.id.btn_search).performClick();
    waitFor(MapTop::hasMarkers);
  }

  /** The launcher's intent for this app, resolved through the manifest. */
  public static Intent launcherIntent() {
    return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
  }

  /** Starts the activity that the intent resolves to and brings it to resumed, with window focus. */
  public static Activity start(Intent intent) {
    String name = app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    try {
      ActivityController<? extends Activity> controller =
          Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup()
              .windowFocusChanged(true);
      CONTROLLERS.put(controller.get(), controller);
      return controller.get();
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /** The lifecycle of an activity that start() started. */
  public static ActivityController<? extends Activity> controller(Activity activity) {
    return CONTROLLERS.get(activity);
  }

  /** Lets time pass on the main looper, then starts the next activity that was asked for, if any. */
  public static Activity next(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    Intent next = shadowOf(app()).getNextStartedActivity();
    return next == null ? null : start(next);
  }

  /** Returns from a finished activity to its caller as Android does: the result goes back, the caller resumes. */
  public static void back(Activity finished, Activity caller) {
    shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
        shadowOf(finished).getResultIntent());
    controller(caller).resume();
  }

  /** Lets the main looper and the network threads run until done holds, for at most five seconds. */
  public static void waitFor(BooleanSupplier done) {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
    if (!done.getAsBoolean()) throw new AssertionError("timed out");
  }

  /** The message of the newest message dialog that the activity shows, or null. */
  public static String dialogMessage(FragmentActivity activity) {
    List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
    for (int i = fragments.size() - 1; i >= 0; i--) {
      Bundle args = fragments.get(i).getArguments();
      if (args != null && args.containsKey("message")) return args.getString("message");
    }
    return null;
  }

  private static Application app() {
    return RuntimeEnvironment.getApplication();
  }
}
