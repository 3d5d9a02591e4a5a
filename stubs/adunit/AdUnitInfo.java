// Stand-in for ironSource's ad unit info, handed to a waterfall manager; nothing reads it.
package adunit;

public class AdUnitInfo {
}
