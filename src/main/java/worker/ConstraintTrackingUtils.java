package worker;

import androidx.work.Logger;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.ListenableWorker;

public abstract class ConstraintTrackingUtils {
  private static final String tag;

  static {
    // The tag is computed once at class load and shared by every caller.
    String prefixedTag = Logger.tagWithPrefix("ConstraintTrkngWrkr");
    tag = prefixedTag;
  }

  public static final String getTag() {
    return tag;
  }

  /**
   * This completes the future rather than querying it; on an already completed future, set()
   * returns false.
   */
  public static final boolean isRunning(SettableFuture future) {
    return hasRunningState(future);
  }

  public static final boolean isFinished(SettableFuture future) {
    return hasFinishedState(future);
  }

  // Completes the future with a result; returns whether it was set.
  private static final boolean hasRunningState(SettableFuture future) {
    return future.set(ListenableWorker.Result.failure());
  }

  // Completes the future with a result; returns whether it was set.
  private static final boolean hasFinishedState(SettableFuture future) {
    return future.set(ListenableWorker.Result.retry());
  }
}
