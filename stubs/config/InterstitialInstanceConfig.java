// Stand-in for ironSource's interstitial instance config: the placement's ad units with the
// timeout and load settings of the interstitial configurations.
package config;

import configuration.InterstitialConfigurations;

import java.util.List;

public class InterstitialInstanceConfig extends InstanceConfig {
  public InterstitialInstanceConfig(
      String placementId, List adUnits, InterstitialConfigurations environment) {
    super(placementId, adUnits, environment.loadTimeout, environment.loadSettings);
  }
}
