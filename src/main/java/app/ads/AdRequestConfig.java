/*
 * Holds the values for one ad request in public mutable fields, which the ad unit classes read
 * when they build requests.
 */
package app.ads;

import app.adcore.AdFormats;

import configuration.AdSettings;

import org.json.JSONObject;

public final class AdRequestConfig {
   public AdFormats.AdType adType;
   public AdSettings settings;
   public String format;
   public int height;
   public String label;
   public int timeoutMillis;
   public String unitId;
   public int width;
   public JSONObject extras;

   /**
    * Arguments are stored as given, with no checks; the ad units call getters on settings in their
    * constructors, so settings must be non-null.
    */
   public AdRequestConfig(
           AdFormats.AdType adType, String unitId, int width, JSONObject extras, String format, int height, String label, AdSettings settings, int timeoutMillis
   ) {
      this.adType = adType;
      this.unitId = unitId;
      this.width = width;
      this.extras = extras;
      this.format = format;
      this.height = height;
      this.label = label;
      this.settings = settings;
      this.timeoutMillis = timeoutMillis;
   }
}
