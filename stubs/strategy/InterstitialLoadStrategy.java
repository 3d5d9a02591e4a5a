// Stand-in for ironSource's interstitial load strategy.
package strategy;

public class InterstitialLoadStrategy implements LoadStrategy {
}
