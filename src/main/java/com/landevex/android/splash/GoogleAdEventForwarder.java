/*
 * Relays the loaded, opened and closed callbacks of Google's AdListener to the wrapped package
 * AdListener, while other Google callbacks keep the base class behaviour.
 */
package com.landevex.android.splash;

/** Google の広告イベントをこのパッケージの AdListener に転送する。 */
final class GoogleAdEventForwarder extends com.google.android.gms.ads.AdListener {
	final AdListener listener;

	GoogleAdEventForwarder(AdListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAdLoaded() {
		listener.onAdLoaded();
	}

	@Override
	public void onAdOpened() {
		listener.onAdOpened();
	}

	@Override
	public void onAdClosed() {
		listener.onAdClosed();
	}
}
