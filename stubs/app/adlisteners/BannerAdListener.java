// Stand-in for ironSource's banner ad unit listener.
package app.adlisteners;

public interface BannerAdListener {
}
