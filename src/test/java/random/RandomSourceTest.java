/*
 * Checks that the default RandomSource is a PerThreadRandom. It must return the same Random on
 * repeated calls within a thread and a different one on another thread. It also checks that
 * DEFAULT yields varied ints.
 */
package random;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import org.junit.Test;

public class RandomSourceTest {
  @Test
  public void defaultDrawsFromOneRandomPerThread() throws Exception {
    PerThreadRandom source = (PerThreadRandom) RandomSource.getInstance();
    Random mine = source.getRandom();
    assertSame(mine, source.getRandom());
    Random[] other = new Random[1];
    // getRandom runs on a second thread so its Random can be compared with this thread's.
    Thread thread = new Thread(() -> other[0] = source.getRandom());
    thread.start();
    thread.join();
    assertNotSame(mine, other[0]);
    Set<Integer> drawn = new HashSet<>();
    for (int i = 0; i < 20; i++) {
      drawn.add(RandomSource.DEFAULT.nextInt());
    }
    // Twenty draws must give more than one distinct value.
    assertTrue(drawn.size() > 1);
  }
}
