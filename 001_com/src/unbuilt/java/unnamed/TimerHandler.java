/*
 * Keeps one process-wide repeating timer that calls a registered listener with null every
 * refreshInterval milliseconds. getInstance creates the singleton lazily with double-checked
 * locking. startTimer cancels any current task and purges the Timer before scheduling a new one,
 * so each start replaces the previous schedule; cancelTimer stops it the same way. The listener is
 * read on every tick, so setListener may be called before or after startTimer.
 */
package unnamed;

import com.calldorado.util.GenericCompletedListener;

import java.util.Timer;
import java.util.TimerTask;

public class TimerHandler {

	private static TimerHandler instance = null;

	private GenericCompletedListener listener;
	private static final String TAG = "CH_";
	private Timer timer;
	private TimerTask timerTask;

	public static TimerHandler getInstance() {
		if (instance == null) {
			synchronized (TimerHandler.class) {
				if (instance == null) {
					ClogLogger.debug(TAG, "New timer handler instance");
					instance = new TimerHandler();
				}
			}
		}

		return instance;
	}

	private TimerHandler() {
		ClogLogger.debug(TAG, "TimerHandler constructed");
		timer = new Timer();
	}

	/**
	 * Cancelling marks the task dead, and purge then removes cancelled tasks from the Timer's
	 * queue; the Timer itself stays alive so later starts can reuse it.
	 */
	final private void cancelCurrentTask() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		if (timer != null) {
			int purged = timer.purge();
			ClogLogger.debug(TAG, "cancelTimer timertasks purged from manager=" + purged);
		}
	}

	public void setListener(GenericCompletedListener listener) {
		this.listener = listener;
	}

	/**
	 * A refreshInterval of zero or less makes Timer.schedule throw IllegalArgumentException, and
	 * by then the old task has already been cancelled.
	 */
	public void startTimer(final long refreshInterval) {
		ClogLogger.debug(TAG, "startTimer " + refreshInterval);

		cancelCurrentTask();

		timerTask = new TimerTask() {
			@Override
			public void run() {
				ClogLogger.debug(TAG, "TimerHandler - exec at: " + System.currentTimeMillis() + ", refreshInterval=" + refreshInterval);
				if(listener != null){
					// This runs on the Timer's single background thread, not the caller's thread.
					listener.onComplete(null);
				}
			}
		};
		// Runs first after refreshInterval ms, then every refreshInterval ms
		timer.schedule(timerTask, refreshInterval, refreshInterval);


	}

	public void cancelTimer() {
		ClogLogger.debug(TAG, "cancelTimer");

		cancelCurrentTask();
	}
}
