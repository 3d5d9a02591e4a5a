// Stand-in for ironSource's ad utilities (one class for core.AdUtils and app.adcore.AdUtils):
// puts a banner size into ad parameters.
package app.adcore;

import android.util.Size;

import java.util.Map;

public final class AdUtils {
  public static void putSize(Map params, Size size) {
    params.put("width", size.getWidth());
    params.put("height", size.getHeight());
  }
}
