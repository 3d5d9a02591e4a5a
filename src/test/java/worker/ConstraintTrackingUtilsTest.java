/*
 * Checks that setFailed and setRetry complete a SettableFuture with failure or retry and report
 * whether they set it. A second completion returns false and keeps the first result. Also checks
 * the log tag.
 */
package worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.work.ListenableWorker;
import androidx.work.impl.utils.futures.SettableFuture;
import org.junit.Test;

public class ConstraintTrackingUtilsTest {
  @Test
  public void completesFutureOnce() throws Exception {
    SettableFuture<ListenableWorker.Result> failed = SettableFuture.create();
    assertTrue(ConstraintTrackingUtils.setFailed(failed));
    // The future already holds failure, so setRetry returns false and the value stays failure.
    assertFalse(ConstraintTrackingUtils.setRetry(failed));
    assertEquals(ListenableWorker.Result.failure(), failed.get());
    SettableFuture<ListenableWorker.Result> retried = SettableFuture.create();
    assertTrue(ConstraintTrackingUtils.setRetry(retried));
    assertEquals(ListenableWorker.Result.retry(), retried.get());
    assertEquals("WM-ConstraintTrkngWrkr", ConstraintTrackingUtils.getTag());
  }
}
