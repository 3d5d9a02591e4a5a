package worker;

import androidx.work.Logger;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.ListenableWorker;

public abstract class ConstraintTrackingUtils {
  private static final String tag;

  static {
    // The tag is computed once at class load and shared by every caller.
    tag = Logger.tagWithPrefix("ConstraintTrkngWrkr");
  }

  public static final String getTag() {
    return tag;
  }

  /**
   * On an already completed future, set() returns false.
   */
  public static final boolean setFailed(SettableFuture future) {
    return completeWithFailure(future);
  }

  public static final boolean setRetry(SettableFuture future) {
    return completeWithRetry(future);
  }

  // Completes the future with a result; returns whether it was set.
  private static final boolean completeWithFailure(SettableFuture future) {
    return future.set(ListenableWorker.Result.failure());
  }

  // Completes the future with a result; returns whether it was set.
  private static final boolean completeWithRetry(SettableFuture future) {
    return future.set(ListenableWorker.Result.retry());
  }
}
