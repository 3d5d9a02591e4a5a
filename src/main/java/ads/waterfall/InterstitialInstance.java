/*
 * Binds the waterfall base to interstitials. It wraps the placement and unit list in an
 * InterstitialInstanceConfig, chooses the interstitial load strategy and reads the interstitial
 * JSON section from AdSettings. It then builds InterstitialAd instances that report back to this
 * object.
 */
package ads.waterfall;

import adunit.AdUnitInfo;
import app.ads.AdRequestConfig;
import app.ads.InterstitialAd;
import config.InterstitialInstanceConfig;
import configuration.AdSettings;
import configuration.InterstitialConfigurations;
import app.adcore.AdFormats;
import core.EventReporter;
import instances.BannerAdBase;
import app.adloader.AdLoaderBase;
import strategy.InterstitialLoadStrategy;
import strategy.LoadStrategy;

import java.util.List;

import org.json.JSONObject;

public final class InterstitialInstance extends AbstractAdInstance {

  public InterstitialInstance(
      List adUnits,
      InterstitialConfigurations environment,
      String placementId,
      AdUnitInfo ad,
      EventReporter reporter,
      boolean reportExcluded) {
    super(
        new InterstitialInstanceConfig(placementId, adUnits, environment),
        ad,
        reporter,
        reportExcluded);
  }

  @Override
  protected final LoadStrategy createStrategy() {
    return new InterstitialLoadStrategy();
  }

  @Override
  protected final String getProviderKey() {
    // The provider key and name label this waterfall; the rewarded counterpart uses OPW_RV and RV.
    return "OPW_IS";
  }

  @Override
  protected final String getProviderName() {
    return "IS";
  }

  @Override
  protected final JSONObject parseJson(AdSettings settings) {
    return settings.getInterstitialSettings();
  }

  @Override
  protected final BannerAdBase createAd(
      AdSettings settings,
      AdLoaderBase loader,
      int order,
      String controllerName) {
    // Each request combines the caller's order and controller name with the unit id and load
    // timeout from the config, plus the base's auctionId, sessionDepth and genericParams as they
    // stand when each ad is created.
    AdRequestConfig request =
        new AdRequestConfig(
            AdFormats.AdType.INTERSTITIAL,
            instanceConfig.getAdUnitId(),
            order,
            auctionId,
            controllerName,
            sessionDepth,
            genericParams,
            settings,
            instanceConfig.getLoadTimeout());
    return new InterstitialAd(request, loader, this);
  }
}
