// Stand-in for ironSource's banner size: width and height in dp, or adaptive.
package app.adcore;

import android.util.Size;

public final class BannerSize {
  private final Size size;
  private final boolean adaptive;

  public BannerSize(int width, int height, boolean adaptive) {
    this.size = new Size(width, height);
    this.adaptive = adaptive;
  }

  public boolean isAdaptive() {
    return adaptive;
  }

  public Size getSize() {
    return size;
  }
}
