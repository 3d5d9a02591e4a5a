// Stand-in for ironSource's rewarded video instance config: the placement's ad units with the
// timeout and load settings of the rewarded video configurations.
package config;

import configuration.RewardedVideoConfigurations;

import java.util.List;

public class RewardedVideoInstanceConfig extends InstanceConfig {
  public final boolean preparedOnLifecycle;

  public RewardedVideoInstanceConfig(
      String placementId,
      List adUnits,
      RewardedVideoConfigurations environment,
      boolean preparedOnLifecycle) {
    super(placementId, adUnits, environment.loadTimeout, environment.loadSettings);
    this.preparedOnLifecycle = preparedOnLifecycle;
  }
}
