/*
 * Rewarded video ad unit whose only work is to hand the base class a settings wrapper built from
 * the rewarded video section of the request settings.
 */
package app.ads;

import app.adcore.AdFormats;

import app.adsettings.AdSettingsWrapper;

import app.adloader.AdLoaderBase;

import app.adlisteners.RewardedAdListener;

import app.adunits.RewardedAdBase;

public final class RewardedVideoAd extends RewardedAdBase {
   public RewardedVideoAd(AdRequestConfig config, AdLoaderBase loader, RewardedAdListener listener) {
      super(config, loader, new AdSettingsWrapper(config.settings, config.settings.getRewardedVideoSettings(), AdFormats.AdType.REWARDED_VIDEO), listener);
   }
}
