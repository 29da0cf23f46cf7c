/*
 * Checks network connectivity on a background thread until a connection is seen or the task is
 * cancelled. Between checks it sleeps, and the delay doubles from 100 ms up to a 60 s cap. The
 * result passes from doInBackground to onPostExecute, which reports it to the listener at most
 * once. A cancelled AsyncTask gets onCancelled instead of onPostExecute, so in that case the
 * listener is not called.
 */
package com.calldorado.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.calldorado.log.ClogLogger;
import com.calldorado.util.GenericCompletedListener;
import com.calldorado.util.NetworkUtil;

/**
 * An AsyncTask that polls for a network connection, using an exponential backoff
 * policy. Calls the listener once a network connection is available.
 */
public class ExponentialPollTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = ExponentialPollTask.class.getSimpleName();
    private Context context;
    private GenericCompletedListener completedListener;
    private final long maxSleepTime = 60*1000; //60 seconds
    /**
     * This is the current delay. It runs 100, 200, 400 … 51200 ms, and the next doubling gives
     * 102400, which is capped to 60000 for every later wait.
     */
    private long sleepTime = 100;
    private boolean networkConnected = false;
    private boolean callbackSent = false;

    public ExponentialPollTask(Context context, GenericCompletedListener listener) {
        this.context = context;
        this.completedListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        while(!networkConnected && !isCancelled()) {
            try {
                ClogLogger.logDebug(TAG, "Polling network - isNetworkConnected=" + networkConnected);

                networkConnected = NetworkUtil.isNetworkConnected(context);

                if(networkConnected){ //Connection obtained, return true
                    networkConnected = true;
                    ClogLogger.logDebug(TAG, "Polling network - isNetworkConnected=" + networkConnected);
                    return networkConnected;
                }else{ //No connection yet, try again in sleepTime milliseconds
                    ClogLogger.logInfo(TAG, "SleepTime=" + sleepTime);
                    Thread.sleep(sleepTime);
                    sleepTime = Math.min(sleepTime * 2, maxSleepTime);
                }
            } catch (InterruptedException e) {
                // Thread.interrupted() clears the interrupt flag, so the loop goes on. After
                // cancel(true), isCancelled() is already true and the loop condition ends the
                // task.
                Thread.interrupted();
            } catch (Exception e) {
                // ignored, keep polling
            }
        }

        return networkConnected;
    }

    @Override
    protected void onPostExecute(Boolean isNetworkConnected) {
        this.networkConnected = isNetworkConnected;
        ClogLogger.logInfo(TAG, "Post Execute - Network connected? " + networkConnected);

        // The callbackSent flag stops a second onComplete if this method is entered again.
        if(completedListener != null && !callbackSent){
            callbackSent = true;
            completedListener.onComplete(this.networkConnected);
        }
    }
}
