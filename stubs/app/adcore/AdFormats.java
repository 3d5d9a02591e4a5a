// Stand-in for ironSource's ad formats (one class for core.AdFormats, adformats.AdFormats and
// app.adcore.AdFormats).
package app.adcore;

public final class AdFormats {
	public enum AdType {
		REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER, NATIVE_AD
	}
}
