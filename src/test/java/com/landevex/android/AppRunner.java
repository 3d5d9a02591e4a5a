package com.landevex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Does the host's part in tests: the device's packages, starting activities as Android does. */
public final class AppRunner {
  private AppRunner() {}

  /** Installs the Google Play services package, as a phone has it. */
  public static void installPlayServices() {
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

  private static Application app() {
    return RuntimeEnvironment.getApplication();
  }
}
