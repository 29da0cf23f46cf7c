/*
 * Polls connectivity on a background thread until a network is up or the task is cancelled.
 * Between checks it sleeps for a delay that doubles up to a one-minute cap. The result reaches
 * onPostExecute, which hands it to deliverResult; that method stores it and passes it to the
 * optional listener at most once.
 */
package com.calldorado.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.calldorado.util.GenericCompletedListener;
import com.calldorado.util.NetworkUtil;

import unnamed.ClogLogger;

public class ExponentialPollTask extends AsyncTask<Void,Void,Boolean> {

    private static final String logTag = ExponentialPollTask.class.getSimpleName();
    private Context context;
    private final long maxSleepMillis = 60000;
    private long currentSleepMillis = 100;
    private boolean networkConnected = false;
    private GenericCompletedListener completedListener;
    private boolean completionNotified = false;

    public ExponentialPollTask(final Context context, final GenericCompletedListener completedListener) {
        this.context = context;
        this.completedListener = completedListener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // A cancelled task leaves the loop and returns false. AsyncTask then calls onCancelled
        // instead of onPostExecute, so the listener is not told.
        while (!networkConnected && !isCancelled()) {
            try {
                ClogLogger.debug(logTag, "Polling network - isNetworkConnected=" + networkConnected);

                if (!NetworkUtil.isNetworkConnected(context)) {
                    ClogLogger.info(logTag, "SleepTime=" + currentSleepMillis);
                    Thread.sleep(currentSleepMillis);
                    // Delays run 100, 200, 400 and so on up to 51200 ms. The next value, 102400,
                    // is clamped to 60000, which then holds.
                    currentSleepMillis = Math.min(currentSleepMillis * 2, maxSleepMillis);
                } else {
                    networkConnected = true;
                    ClogLogger.debug(logTag, "Polling network - isNetworkConnected=" + networkConnected);
                    return networkConnected;
                }
            } catch (InterruptedException interruptedException) {
                // Clears the interrupt flag and polls again. The doubling step is skipped, so the
                // next sleep has the same length.
                Thread.interrupted();
            } catch (Exception e) {
            }
        }
        return networkConnected;
    }

    @Override
    protected void onPostExecute(Boolean networkConnected) {
        deliverResult(networkConnected);
    }

    protected void deliverResult(Boolean networkConnected) {
        this.networkConnected = networkConnected;
        ClogLogger.info(logTag, "Post Execute - Network connected? " + this.networkConnected);

        // completionNotified keeps the listener from firing twice if deliverResult is called
        // again.
        if (completedListener != null && !completionNotified) {
            completionNotified = true;
            completedListener.onComplete(this.networkConnected);
        }
    }
}
