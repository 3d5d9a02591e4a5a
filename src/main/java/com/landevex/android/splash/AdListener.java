/*
 * Callbacks for a splash screen; GoogleAdEventForwarder relays Google ad events to them.
 */
package com.landevex.android.splash;

/** スプラッシュ画面が受け取る広告イベント。 */
interface AdListener {
	void onAdLoaded();

	void onAdOpened();

	void onAdClosed();
}
