// Stand-in for ironSource's rewarded video configurations: load timeout and load settings.
package configuration;

import loading.LoadSettings;

public class RewardedVideoConfigurations {
  public final int loadTimeout;
  public final LoadSettings loadSettings;

  public RewardedVideoConfigurations(int loadTimeout, LoadSettings loadSettings) {
    this.loadTimeout = loadTimeout;
    this.loadSettings = loadSettings;
  }
}
