/*
 * Adds the RewardedAdListener contract to the full-screen waterfall base and keeps its fixed
 * no-reload rule and pool-based availability check unchanged.
 */
package ads.waterfall;

import adunit.AdUnitInfo;
import config.InstanceConfig;
import core.EventReporter;
import app.adlisteners.RewardedAdListener;

public abstract class AbstractRewardedInstance extends AbstractAdInstance
    implements RewardedAdListener {

  public AbstractRewardedInstance(
      InstanceConfig config,
      AdUnitInfo ad,
      EventReporter reporter,
      boolean reportExcluded) {
    super(config, ad, reporter, reportExcluded);
  }
}
