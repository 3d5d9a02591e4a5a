// Stand-in for ironSource's rewarded ad unit: an interstitial unit with a rewarded listener.
package app.adunits;

import app.adlisteners.RewardedAdListener;
import app.adloader.AdLoaderBase;
import app.ads.AdRequestConfig;
import app.adsettings.AdSettingsWrapper;
import instances.InterstitialAdBase;

public class RewardedAdBase extends InterstitialAdBase {
  public RewardedAdBase(
      AdRequestConfig config,
      AdLoaderBase loader,
      AdSettingsWrapper settings,
      RewardedAdListener listener) {
    super(config, loader, settings, listener);
  }
}
