/*
 * Base for full-screen waterfall ad units that never auto-reload and report availability from
 * their pool of loaded instances. isAvailable answers false when the unit is disabled or, with
 * checkNetwork set, the device is offline; otherwise it answers true once any pooled instance is
 * ready.
 */
package ads.waterfall;

import adunit.AdUnitInfo;
import android.content.Context;
import appcontext.ContextProvider;
import config.InstanceConfig;
import core.EventReporter;
import device.DeviceUtils;
import instances.InterstitialAdBase;
import app.adlisteners.InterstitialAdListener;

import java.util.List;

public abstract class AbstractAdInstance extends WaterfallAdManager
    implements InterstitialAdListener {

  protected AbstractAdInstance(
      InstanceConfig config,
      AdUnitInfo ad,
      EventReporter reporter,
      boolean reportExcluded) {
    super(config, ad, reporter, reportExcluded);
  }

  @Override
  protected final boolean isReloadEnabled() {
    return false;
  }

  @Override
  public final boolean isAvailable() {
    if (!isEnabled()) {
      return false;
    }
    if (checkNetwork) {
      Context context = ContextProvider.getInstance().getContext();
      if (!DeviceUtils.isNetworkConnected(context)) {
        return false;
      }
    }
    // Pool elements must be InterstitialAdBase, since the cast is unchecked; an empty pool yields
    // false.
    for (InterstitialAdBase ad : (List<InterstitialAdBase>) instancePool.getInstances()) {
      if (ad.isReady()) {
        return true;
      }
    }
    return false;
  }
}
