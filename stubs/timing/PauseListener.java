// Stand-in for ironSource's lifecycle listener: told when the app comes back (resetTimer) and when
// it goes to the background (finishTask).
package timing;

public interface PauseListener {
    void resetTimer();

    void finishTask();
}
