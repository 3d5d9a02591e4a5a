/*
 * Interstitial ad unit whose only work is to hand the base class a settings wrapper built from the
 * interstitial section of the request settings.
 */
package app.ads;

import app.adcore.AdFormats;

import app.adsettings.AdSettingsWrapper;

import app.adloader.AdLoaderBase;

import app.adlisteners.InterstitialAdListener;

import instances.InterstitialAdBase;

public final class InterstitialAd extends InterstitialAdBase {
   public InterstitialAd(AdRequestConfig config, AdLoaderBase loader, InterstitialAdListener listener) {
      super(config, loader, new AdSettingsWrapper(config.settings, config.settings.getInterstitialSettings(), AdFormats.AdType.INTERSTITIAL), listener);
   }
}
