package com.landevex.android.splash;

/** Google の広告イベントをこのパッケージの AdListener に転送する。 */
final class a_2 extends com.google.android.gms.ads.AdListener {
	/**
	 * Each overridden callback is passed unchanged to the wrapped listener; other events are not
	 * forwarded.
	 */
	final AdListener b;

	a_2(AdListener listener) {
		this.b = listener;
	}

	@Override
	public void onAdLoaded() {
		b.onAdLoaded();
	}

	@Override
	public void onAdOpened() {
		b.onAdOpened();
	}

	@Override
	public void onAdClosed() {
		b.onAdClosed();
	}
}
