// Stand-in for ironSource's per-format settings: the ad settings, the format's section and type.
package app.adsettings;

import app.adcore.AdFormats;
import configuration.AdSettings;

import org.json.JSONObject;

public class AdSettingsWrapper {
  public final AdSettings settings;
  public final JSONObject section;
  public final AdFormats.AdType type;

  public AdSettingsWrapper(AdSettings settings, JSONObject section, AdFormats.AdType type) {
    this.settings = settings;
    this.section = section;
    this.type = type;
  }
}
