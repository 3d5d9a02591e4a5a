// Stand-in for ironSource's rewarded ad unit listener (one type for
// listeners.RewardedAdListener and app.adlisteners.RewardedAdListener).
package app.adlisteners;

public interface RewardedAdListener {
}
