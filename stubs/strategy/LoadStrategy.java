// Stand-in for ironSource's waterfall load strategy.
package strategy;

public interface LoadStrategy {
}
