// Stand-in for ironSource's waterfall ad manager: keeps the instance's config, the pool of its ad
// units and the auction values that its requests carry; subclasses say how to build their units.
// It is enabled while its config lists ad units.
package ads.waterfall;

import adunit.AdUnitInfo;
import app.adloader.AdLoaderBase;
import config.InstanceConfig;
import configuration.AdSettings;
import core.EventReporter;
import instances.BannerAdBase;
import loading.LoadSettings;
import strategy.LoadStrategy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class WaterfallAdManager {
  protected final InstanceConfig instanceConfig;
  protected final InstancePool instancePool = new InstancePool();
  protected boolean checkNetwork;
  protected JSONObject auctionId;
  protected int sessionDepth;
  protected String genericParams;

  protected WaterfallAdManager(
      InstanceConfig config, AdUnitInfo ad, EventReporter reporter, boolean reportExcluded) {
    this.instanceConfig = config;
  }

  public boolean isEnabled() {
    return !instanceConfig.adUnits.isEmpty();
  }

  /** Both manual modes count as manual. */
  protected boolean isManualLoad() {
    return instanceConfig.getLoadSettings().mode != LoadSettings.Mode.AUTOMATIC_LOAD;
  }

  protected abstract boolean isReloadEnabled();

  public abstract boolean isAvailable();

  protected abstract LoadStrategy createStrategy();

  protected abstract String getProviderKey();

  protected abstract String getProviderName();

  protected abstract JSONObject parseJson(AdSettings settings);

  protected abstract BannerAdBase createAd(
      AdSettings settings, AdLoaderBase loader, int order, String controllerName);

  protected static final class InstancePool {
    private final List instances = new ArrayList();

    public List getInstances() {
      return instances;
    }
  }
}
