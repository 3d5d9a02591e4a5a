// Stand-in for ironSource's ad request info, handed when ad parameters are built; nothing reads it.
package app.adevents;

public class AdRequestInfo {
}
