// Stand-in for ironSource's interstitial ad unit listener (one type for
// listeners.InterstitialAdListener and app.adlisteners.InterstitialAdListener).
package app.adlisteners;

public interface InterstitialAdListener {
}
