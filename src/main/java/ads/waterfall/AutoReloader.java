package ads.waterfall;

import app.adcore.AdUtils;
import core.ReloadCallback;
import loading.LoadSettings;
import logging.SdkLog;
import timer.LifecycleTimer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives reloads for one ad unit. An interval reload goes through the lifecycle-aware scheduler,
 * and a one-shot delayed reload goes through a plain java.util.Timer.
 */
public final class AutoReloader {

  final ReloadCallback listener;
  final LoadSettings config;
  private Timer timer;
  final LifecycleTimer scheduler;

  public AutoReloader(LoadSettings config, ReloadCallback listener) {
    this.config = config;
    this.listener = listener;
    scheduler =
        new LifecycleTimer(
                () -> {
                  listener.reload();
                },
                com.ironsource.lifecycle.b_2.a(),
                new AdUtils());
  }

  /**
   * Clears the reference after cancelling so a second call does nothing.
   */
  private void cancelTimer() {
    if (timer != null) {
      timer.cancel();
      this.timer = null;
    }
  }

  /**
   * Cancels any pending one-shot reload first, so at most one is queued. The reload runs on the
   * Timer's own background thread, not the caller's, and that thread ends after it.
   */
  void scheduleReload(long delay) {
    cancelTimer();
    timer = new Timer();
    final Timer own = timer;
    timer.schedule(
        new TimerTask() {
          @Override
          public void run() {
            own.cancel();
            listener.reload();
          }
        },
        delay);
  }

  /**
   * Starts only when mode is MANUAL_WITH_AUTOMATIC_RELOAD and the interval is positive. Otherwise
   * this call does nothing.
   */
  public final void startAutomaticReload() {
    if (config.mode == LoadSettings.Mode.MANUAL_WITH_AUTOMATIC_RELOAD && config.reloadInterval > 0L) {
      SdkLog.INTERNAL.verbose();
      scheduler.start(config.reloadInterval);
    }
  }
}
