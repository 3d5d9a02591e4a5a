/*
 * Checks that finishTask runs the TimedTask with duration set to the time since the timer was
 * built, or since it was last reset.
 */
package timing;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ElapsedTimerTest {
  @Test
  public void finishTaskHandsTimeSinceStartOrResetToTask() throws Exception {
    long[] seen = new long[1];
    ElapsedTimer timer = new ElapsedTimer(new TimedTask() {
      @Override public void run() { seen[0] = duration; }
    });
    Thread.sleep(100);
    timer.finishTask();
    assertTrue(seen[0] >= 100);
    timer.resetTimer();
    timer.finishTask();
    // Right after the reset the measured time is near zero, well below the 100 ms sleep.
    assertTrue(seen[0] < 100);
  }
}
