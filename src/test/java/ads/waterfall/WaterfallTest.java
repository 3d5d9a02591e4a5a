/*
 * Plain JUnit checks of the ad-loading classes. An interstitial instance whose pool holds one ad
 * counts as available only once the loader has an ad under its placement. A rewarded instance with
 * the same reload settings is not in manual-load mode. A BannerAd turns its size and placement
 * into request parameters.
 */
package ads.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import adunit.AdUnitInfo;
import app.adcore.AdFormats;
import app.adcore.BannerSize;
import app.adloader.AdLoaderBase;
import app.ads.AdRequestConfig;
import app.ads.BannerAd;
import app.adsettings.AdPlacement;
import configuration.AdSettings;
import configuration.InterstitialConfigurations;
import configuration.RewardedVideoConfigurations;
import core.EventReporter;
import java.util.List;
import java.util.Map;
import loading.LoadSettings;
import org.json.JSONObject;
import org.junit.Test;

public class WaterfallTest {
  @Test
  public void unitsComeFromInstanceConfigAndBannerAddsSizePlacementAndLayout() throws Exception {
    // Reload mode with a second argument of 0; the same settings object also goes to the rewarded
    // instance below.
    LoadSettings reload = new LoadSettings(LoadSettings.Mode.MANUAL_WITH_AUTOMATIC_RELOAD, 0);
    AdSettings settings = new AdSettings(new JSONObject("{\"interstitial\":{},\"banner\":{}}"));
    AdLoaderBase loader = new AdLoaderBase();
    InterstitialInstance instance = new InterstitialInstance(List.of("net"),
        new InterstitialConfigurations(5000, reload), "place", new AdUnitInfo(), new EventReporter(), false);
    // The ad created for this instance goes into its pool, so isAvailable now depends only on what
    // the loader holds.
    instance.instancePool.getInstances().add(instance.createAd(settings, loader, 1, "ctrl"));
    assertFalse(instance.isAvailable());
    // Putting an entry under "place", the instance's placement, is what flips isAvailable from
    // false to true.
    loader.ads.put("place", "ad");
    assertTrue(instance.isAvailable());
    assertFalse(new RewardedVideoInstance(List.of("net"), new RewardedVideoConfigurations(5000, reload),
        "place", false, new AdUnitInfo(), new EventReporter(), false).isManualLoad());

    BannerSize size = new BannerSize(320, 50, false);
    BannerAd banner = new BannerAd(new AdRequestConfig(AdFormats.AdType.BANNER, "b", 0, null, null, 0,
        null, settings, 0), loader, size, new AdPlacement("top"), true, null);
    // With no extra parameters passed, the map holds only the size's width (320) and height (50)
    // and the placement name "top".
    assertEquals(Map.of("width", 320, "height", 50, "placement", "top"), banner.buildAdParams(null));
    // The request carries the BannerSize object itself under "bannerLayout", not its numbers, so
    // equality is checked against size.
    assertEquals(size, banner.createRequest("url", Map.of("k", 1)).params.get("bannerLayout"));
  }
}
