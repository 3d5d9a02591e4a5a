/*
 * Measures the milliseconds from construction, or from the last resetTimer call, until finishTask.
 * It stores that count in the task's duration and then runs the task. The constructor hands this
 * listener to com.ironsource.lifecycle.b_2.
 */
package timing;

public final class ElapsedTimer implements PauseListener {
    private long startTime;
    private final TimedTask task;

    public ElapsedTimer(TimedTask task) {
        this.task = task;
        com.ironsource.lifecycle.b_2.a().b(this);
        startTime = System.currentTimeMillis();
    }

    @Override
    public final void resetTimer() {
        startTime = System.currentTimeMillis();
    }

    @Override
    public final void finishTask() {
        task.duration = System.currentTimeMillis() - startTime;
        task.run();
    }
}
