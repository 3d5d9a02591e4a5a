// Stand-in for ironSource's interstitial configurations: load timeout and load settings.
package configuration;

import loading.LoadSettings;

public class InterstitialConfigurations {
  public final int loadTimeout;
  public final LoadSettings loadSettings;

  public InterstitialConfigurations(int loadTimeout, LoadSettings loadSettings) {
    this.loadTimeout = loadTimeout;
    this.loadSettings = loadSettings;
  }
}
