// Stand-in for ironSource's lifecycle-aware timer: runs the task every interval once started. The
// app feeds the lifecycle monitor no events, so it never pauses.
package timer;

import app.adcore.AdUtils;

import java.util.Timer;
import java.util.TimerTask;

public final class LifecycleTimer {
  private final Runnable task;

  public LifecycleTimer(Runnable task, com.ironsource.lifecycle.b_2 lifecycle, AdUtils utils) {
    this.task = task;
  }

  public void start(long interval) {
    new Timer().schedule(
        new TimerTask() {
          @Override
          public void run() {
            task.run();
          }
        },
        interval,
        interval);
  }
}
