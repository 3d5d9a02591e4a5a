// Stand-in for ironSource's thread exception handler: writes an uncaught exception to the log.
package errorhandling;

import android.util.Log;

public class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {
	@Override
	public void uncaughtException(Thread thread, Throwable error) {
		Log.e("ThreadExceptionHandler", thread.getName(), error);
	}
}
