// Stand-in for ironSource's interstitial ad unit (one class for instances.InterstitialAdBase and
// app.adunits.InterstitialAdBase): takes an interstitial or rewarded listener; ready when its
// loader holds an ad for its unit id.
package instances;

import app.adloader.AdLoaderBase;
import app.ads.AdRequestConfig;
import app.adsettings.AdSettingsWrapper;

public class InterstitialAdBase extends BannerAdBase {
  public InterstitialAdBase(
      AdRequestConfig config,
      AdLoaderBase loader,
      AdSettingsWrapper settings,
      Object listener) {
    super(config, loader, settings, listener);
  }

  public boolean isReady() {
    return loader.ads.containsKey(config.unitId);
  }
}
