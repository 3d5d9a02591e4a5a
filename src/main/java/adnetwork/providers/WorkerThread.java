/*
 * Runs posted tasks one at a time on a single background HandlerThread created with the singleton.
 * post() hands each Runnable to a Handler bound to that thread's looper, and uncaught exceptions
 * on that thread go to ThreadExceptionHandler.
 */
package adnetwork.providers;

import android.os.Handler;
import android.os.HandlerThread;

import errorhandling.ThreadExceptionHandler;

public final class WorkerThread extends Thread {
	private static WorkerThread instance = null;
	private HandlerLooper looper;
	
	private WorkerThread() {
		super();
		looper = new HandlerLooper(WorkerThread.class.getSimpleName());
		looper.start();
		// The handler is created only after start(), because getLooper() waits until the started
		// thread has prepared its looper.
		looper.handler = new Handler(looper.getLooper());
	}
	
	public synchronized static WorkerThread getInstance() {
		if (instance == null)
			instance = new WorkerThread();
		return instance;
	}
	
	public synchronized void post(Runnable task) {
		if (looper == null)
			return;
		if (looper.handler != null)
			looper.handler.post(task);
	}
	
	final class HandlerLooper extends HandlerThread {
		Handler handler;
		private WorkerThread outer;
		
		HandlerLooper(String threadName) {
			super(threadName);
			outer = WorkerThread.this;
			setUncaughtExceptionHandler(new ThreadExceptionHandler());
		}
	}
}
