/*
 * Binds the waterfall base to rewarded video in the same way as the interstitial variant. Its
 * config also carries preparedOnLifecycle, and it uses the rewarded strategy and JSON section. It
 * builds RewardedVideoAd instances that report to this object, which implements the rewarded
 * listener.
 */
package ads.waterfall;

import adunit.AdUnitInfo;
import app.ads.AdRequestConfig;
import app.ads.RewardedVideoAd;
import config.RewardedVideoInstanceConfig;
import configuration.AdSettings;
import configuration.RewardedVideoConfigurations;
import app.adcore.AdFormats;
import core.EventReporter;
import instances.BannerAdBase;
import app.adloader.AdLoaderBase;
import loading.LoadSettings;
import strategy.LoadStrategy;
import strategy.RewardedVideoLoadStrategy;

import java.util.List;

import org.json.JSONObject;

public final class RewardedVideoInstance extends AbstractRewardedInstance {

  public RewardedVideoInstance(
      List adUnits,
      RewardedVideoConfigurations environment,
      String placementId,
      boolean preparedOnLifecycle,
      AdUnitInfo ad,
      EventReporter reporter,
      boolean reportExcluded) {
    super(
        new RewardedVideoInstanceConfig(
            placementId,
            adUnits,
            environment,
            preparedOnLifecycle),
        ad,
        reporter,
        reportExcluded);
  }

  @Override
  protected final LoadStrategy createStrategy() {
    return new RewardedVideoLoadStrategy();
  }

  @Override
  protected final String getProviderKey() {
    return "OPW_RV";
  }

  @Override
  protected final String getProviderName() {
    return "RV";
  }

  @Override
  protected final boolean isManualLoad() {
    // Only plain MANUAL counts as manual load; MANUAL_WITH_AUTOMATIC_RELOAD and every other mode
    // return false.
    LoadSettings settings = instanceConfig.getLoadSettings();
    return settings.mode == LoadSettings.Mode.MANUAL;
  }

  @Override
  protected final JSONObject parseJson(AdSettings settings) {
    return settings.getRewardedVideoSettings();
  }

  @Override
  protected final BannerAdBase createAd(
      AdSettings settings,
      AdLoaderBase loader,
      int order,
      String controllerName) {
    // The request has the same shape as the interstitial variant and differs only in the
    // REWARDED_VIDEO ad type; order and controllerName come from the caller, the rest from the
    // unit config and base fields.
    AdRequestConfig request =
        new AdRequestConfig(
            AdFormats.AdType.REWARDED_VIDEO,
            instanceConfig.getAdUnitId(),
            order,
            auctionId,
            controllerName,
            sessionDepth,
            genericParams,
            settings,
            instanceConfig.getLoadTimeout());
    // Passing this as the listener routes the ad's callbacks to this instance.
    return new RewardedVideoAd(request, loader, this);
  }
}
