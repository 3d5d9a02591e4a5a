// Stand-in for ironSource's ad unit base (one class for instances.BannerAdBase and
// app.adunits.BannerAdBase): keeps the request config, the loader and the placement, and gives the
// request's headers and parameters (none of its own) for subclasses to add to.
package instances;

import app.adevents.AdRequestInfo;
import app.adloader.AdLoaderBase;
import app.ads.AdRequestConfig;
import app.adsettings.AdPlacement;
import app.adsettings.AdSettingsWrapper;

import java.util.HashMap;
import java.util.Map;

public class BannerAdBase {
  protected AdRequestConfig config;
  protected AdPlacement placement;
  protected final AdLoaderBase loader;

  /** listener: the unit's banner, interstitial or rewarded listener. */
  public BannerAdBase(
      AdRequestConfig config, AdLoaderBase loader, AdSettingsWrapper settings, Object listener) {
    this.config = config;
    this.loader = loader;
  }

  public Map getHeaders() {
    return new HashMap();
  }

  public Map buildBodyParams(Map params) {
    return new HashMap(params);
  }

  public Map buildAdParams(AdRequestInfo info) {
    return new HashMap();
  }

  public String getPlacementParam() {
    return placement.name;
  }

  public boolean isRefreshEnabled() {
    return false;
  }
}
