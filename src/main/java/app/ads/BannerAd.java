/*
 * Builds banner ad requests by extending the base unit's body and ad parameters. The body gains
 * the banner size when the settings leave the layout id empty, and the ad parameters gain a fixed
 * size and a placement. createRequest puts the headers and the extended body into one AdRequest,
 * and the refresh flag fixed at construction is reported to the base class.
 */
package app.ads;

import android.text.TextUtils;

import app.adcore.AdFormats;
import app.adcore.AdUtils;
import app.adcore.BannerSize;

import app.adsettings.AdPlacement;
import app.adsettings.AdSettingsWrapper;

import app.adloader.AdLoaderBase;

import app.adrequest.AdRequest;

import app.adevents.AdListener;
import app.adevents.AdRequestInfo;

import app.adlisteners.BannerAdListener;

import instances.BannerAdBase;

import java.util.Map;

/**
 * Banner unit that also acts as its own AdListener. It adds a banner size and a placement to the
 * requests built by the base class.
 */
public final class BannerAd extends BannerAdBase implements AdListener {
   private final boolean refreshEnabled;
   private final BannerSize bannerSize;

   public BannerAd(
           AdRequestConfig config, AdLoaderBase loader, BannerSize bannerSize, AdPlacement placement, boolean refreshEnabled, BannerAdListener listener
   ) {
      // The settings wrapper pairs the full settings with their banner section, so config and
      // config.settings must be non-null here.
      super(config, loader, new AdSettingsWrapper(config.settings, config.settings.getBannerSettings(), AdFormats.AdType.BANNER), listener);
      this.bannerSize = bannerSize;
      this.placement = placement;
      this.refreshEnabled = refreshEnabled;
   }

   @Override
   public final Map buildBodyParams(Map params) {
      Map result = super.buildBodyParams(params);
      AdRequestConfig requestConfig = this.config;
      // The banner layout is only sent when the settings do not define one
      if (requestConfig != null && this.bannerSize != null && TextUtils.isEmpty(requestConfig.settings.getBannerLayoutId())) {
         result.put("bannerLayout", this.bannerSize);
      }

      return result;
   }

   @Override
   public final AdRequest createRequest(String url, Map params) {
      Map headers = this.getHeaders();
      // The body is built through the override above, so the banner layout rule applies to every
      // request made here.
      params = this.buildBodyParams(params);
      return new AdRequest(url, headers, params);
   }

   @Override
   public final Map buildAdParams(AdRequestInfo info) {
      Map result = super.buildAdParams(info);
      BannerSize size = this.bannerSize;
      // Adaptive sizes add nothing here; only a fixed size is written into the parameters.
      if (size != null && !size.isAdaptive()) {
         AdUtils.putSize(result, this.bannerSize.getSize());
      }

      if (this.placement != null) {
         result.put("placement", this.getPlacementParam());
      }

      return result;
   }

   @Override
   public final boolean isRefreshEnabled() {
      return this.refreshEnabled;
   }
}
