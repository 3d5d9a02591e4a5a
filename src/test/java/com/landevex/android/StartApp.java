package com.landevex.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import api.ApiRequests;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import parkserver.ParkServer;

/**
 * Starts the app as a phone does (README: mvn -B -q test -Dtest=StartApp): the server stand-in,
 * Google Play services on the device, the launcher activity, the splash waited out. Prints the
 * activity reached and writes its screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  @Test
  public void start() throws Exception {
    ApiRequests.serverBase = ParkServer.start();
    AppRunner.installPlayServices();
    AppRunner.start(AppRunner.launcherIntent());
    Activity reached = AppRunner.next(500);
    System.out.println("Reached: " + reached.getClass().getName());
    View screen = reached.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen: target/start-screen.png");
  }
}
