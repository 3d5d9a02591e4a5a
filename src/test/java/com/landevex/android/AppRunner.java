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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Does the host's part in tests: the device's packages, starting activities as Android does. */
public final class AppRunner {
  private AppRunner() {}

  /** Makes the device what a phone is: Google Play services installed, an Android ID set. */
  public static void installPlayServices() {
    Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1c0ffee5a1c0de");
    PackageInfo info = new PackageInfo();
    info.packageName = "com.google.android.gms";
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = info.packageName;
    shadowOf(app().getPackageManager()).installPackage(info);
  }

  /** The launcher's intent for this app, resolved through the manifest. */
  public static Intent launcherIntent() {
    return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
  }

  /** Starts the activity that the intent resolves to and brings it to resumed. */
  public static Activity start(Intent intent) {
    String name = app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    try {
      return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /** Lets time pass on the main looper, then starts the next activity that was asked for, if any. */
  public static Activity next(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    Intent next = shadowOf(app()).getNextStartedActivity();
    return next == null ? null : start(next);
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
