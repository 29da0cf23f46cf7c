/*
 * Runs as a delayed check on whether the activity's interstitial has loaded, rescheduling itself
 * every second up to the activity's retry limit. When the limit is used up without a load, it
 * counts a timeout in the client config, hides the loading layout and marks the interstitial as
 * failed, which stops later runs.
 */
package com.calldorado.android.ui;

import android.os.Handler;
import android.view.View;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.Logger2;

final class TimeoutRunnable implements Runnable {
    final BaseActivity activity;
    final CalldoradoApplication application;

    TimeoutRunnable(BaseActivity activity, CalldoradoApplication application) {
        this.activity = activity;
        this.application = application;
    }

    @Override
    public final void run() {
        if (activity.interstitialFailed) {
            Logger2.d(BaseActivity.TAG2, "interstitial timed out");
            return;
        }
        Logger2.d(BaseActivity.TAG2, "Loaded = " + activity.interstitialLoaded);
        // With maxRetries 2, the runs at retryCount 0 and 1 each reschedule, and the third run, at
        // count 2, takes the timeout branch.
        if (!activity.interstitialLoaded && activity.retryCount < activity.maxRetries) { //Check to see if interstitial has loaded yet, if not try placing it again
            activity.retryCount++;
            new Handler().postDelayed(new TimeoutRunnable(activity, CalldoradoApplication.getInstance(activity)), 1000L);
            Logger2.d(BaseActivity.TAG2, "Not loaded. Trying again as the " + activity.retryCount + " time out of " + activity.maxRetries);
        } else if (!activity.interstitialLoaded) // If placing it failed, remove the layout
        {
            application.getClientConfig().setInterstitialTimeoutCount(application.getClientConfig().getInterstitialTimeoutCount() + 1);
            // Requires the activity's loadingLayout to be assigned by now, since this line does
            // not check it for null.
            activity.loadingLayout.setVisibility(View.GONE);
            activity.interstitialFailed = true;
            Logger2.w(BaseActivity.TAG2, "Interstitial timed out, removing loadscreen");
        } else {
            Logger2.d(BaseActivity.TAG2, "Interstitial loaded");
        }
    }
}
