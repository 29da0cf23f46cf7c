/*
 * Runs a third-party library stop call on a background thread. When it finishes, it notifies the
 * listener and then, if requested, sends a "user_consent_revoked_by_user" stats event. The
 * listener is called before the event is sent.
 */
package com.calldorado.util.third_party;

import android.content.Context;
import android.os.AsyncTask;

import com.appvestor.android.stats.CalldoradoStats;
import com.calldorado.CalldoradoApplication;

public class CalldoradoThirdPartyAsync extends AsyncTask
{
    private static final String TAG = CalldoradoThirdPartyAsync.class.getSimpleName();
    final private long SLEEP_TIME = 100;
    final private int WAIT_COUNTER_LIMIT = 50;
    boolean shouldClearInappDataAfter3rdPartyCleared = false;
    private Context context;
    private ThirdPartyListener thirdPartyListener;

    public CalldoradoThirdPartyAsync(Context context, boolean shouldClearInappDataAfter3rdPartyCleared, ThirdPartyListener thirdPartyListener)
    {
        this.context = context;
        this.shouldClearInappDataAfter3rdPartyCleared = shouldClearInappDataAfter3rdPartyCleared;
        this.thirdPartyListener = thirdPartyListener;
    }

    /**
     * This constructor leaves context null and the flag false, so onPostExecute only notifies the
     * listener.
     */
    public CalldoradoThirdPartyAsync(ThirdPartyListener thirdPartyListener)
    {
        this.shouldClearInappDataAfter3rdPartyCleared = false;
        this.thirdPartyListener = thirdPartyListener;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object o)
    {
        if (thirdPartyListener != null)
        {
            thirdPartyListener.onAllDone();
        }

        // The event needs both the flag and a non-null context; if either is missing, only the
        // listener callback runs.
        if (shouldClearInappDataAfter3rdPartyCleared && context != null)
        {
            CalldoradoStats.dispatchCDOEvent(context, "user_consent_revoked_by_user");
        }


        super.onPostExecute(o);
    }

    @Override
    protected Object doInBackground(Object[] objects)
    {
        // Returns null because onPostExecute acts only on the task's fields and ignores the
        // result.
        CalldoradoApplication.getInstance(context).getThirdPartyLibraries().stopTutela();
        return null;
    }
}
