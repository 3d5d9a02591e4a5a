// Stand-in for ironSource's ad settings (one class for configuration.AdSettings and
// app.adsettings.AdSettings): the settings JSON with a section per format and the banner layout id.
package configuration;

import org.json.JSONObject;

public class AdSettings {
  private final JSONObject json;

  public AdSettings(JSONObject json) {
    this.json = json;
  }

  public JSONObject getInterstitialSettings() {
    return json.optJSONObject("interstitial");
  }

  public JSONObject getRewardedVideoSettings() {
    return json.optJSONObject("rewardedVideo");
  }

  public JSONObject getBannerSettings() {
    return json.optJSONObject("banner");
  }

  public String getBannerLayoutId() {
    return json.optString("bannerLayoutId");
  }
}
