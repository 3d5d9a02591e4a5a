// Stand-in for ironSource's rewarded video load strategy.
package strategy;

public class RewardedVideoLoadStrategy implements LoadStrategy {
}
