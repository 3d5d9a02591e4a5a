/*
 * Drives GoogleAdEventForwarder through loaded, opened, a failed load and closed in that order,
 * and checks that the wrapped AdListener records the three events it overrides in call order, with
 * the failed load in between leaving the close to arrive.
 */
package com.landevex.android.splash;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.LoadAdError;
import org.junit.Test;

public class SplashAdListenerTest {
  @Test
  public void forwardsLoadedOpenedAndClosedOnly() {
    StringBuilder calls = new StringBuilder();
    GoogleAdEventForwarder forwarder = new GoogleAdEventForwarder(new AdListener() {
      @Override public void onAdLoaded() { calls.append("loaded "); }
      @Override public void onAdOpened() { calls.append("opened "); }
      @Override public void onAdClosed() { calls.append("closed"); }
    });
    forwarder.onAdLoaded();
    forwarder.onAdOpened();
    forwarder.onAdFailedToLoad(new LoadAdError(3, "No fill."));
    forwarder.onAdClosed();
    assertEquals("loaded opened closed", calls.toString());
  }
}
