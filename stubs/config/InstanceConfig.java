// Stand-in for ironSource's waterfall instance config: the ad unit id, its ad units, the load
// timeout and the load settings.
package config;

import java.util.List;

import loading.LoadSettings;

public class InstanceConfig {
  private final String adUnitId;
  public final List adUnits;
  private final int loadTimeout;
  private final LoadSettings loadSettings;

  public InstanceConfig(String adUnitId, List adUnits, int loadTimeout, LoadSettings loadSettings) {
    this.adUnitId = adUnitId;
    this.adUnits = adUnits;
    this.loadTimeout = loadTimeout;
    this.loadSettings = loadSettings;
  }

  public String getAdUnitId() {
    return adUnitId;
  }

  public int getLoadTimeout() {
    return loadTimeout;
  }

  public LoadSettings getLoadSettings() {
    return loadSettings;
  }
}
