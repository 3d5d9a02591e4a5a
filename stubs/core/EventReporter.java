// Stand-in for ironSource's event reporter, handed to a waterfall manager; nothing reads it.
package core;

public class EventReporter {
}
