/*
 * Decides, when run, whether a serial interstitial loader should show its ad. If a result is
 * ready, it attaches a close listener that hides the loading layout once the ad completes, then
 * shows the ad. If there is no result or no loader, it hides the activity's loading layout at
 * once.
 */
package com.calldorado.ui;

import android.view.View;

import unnamed.ClogLogger;
import unnamed.InterstitialSerialLoader;

class InterstitialLoadRunnable implements Runnable {
    final InterstitialSerialLoader interstitial;
    final BaseActivity activity;

    InterstitialLoadRunnable(BaseActivity activity, InterstitialSerialLoader interstitial) {
        this.activity = activity;
        this.interstitial = interstitial;
    }

    @Override
    public void run() {
        if (this.interstitial != null) {
            if (this.interstitial.isResultReady()) {
                ClogLogger.debug(BaseActivity.TAG, " isl has a result");
                interstitial.setInterstitialListener(new InterstitialCloseListener(this));
                interstitial.show();
            } else {
                ClogLogger.debug(BaseActivity.TAG, " isl has no result, removing layout");
                // The layout is null-checked because the activity may not have assigned it yet.
                if (activity.interstitialLoadLayout != null) {
                    activity.interstitialLoadLayout.setVisibility(View.GONE);
                }
            }
            ClogLogger.debug(BaseActivity.TAG, " isl " + this.interstitial.toString());
        } else {
            ClogLogger.debug(BaseActivity.TAG, "InterstitialSerialLoader is null, not showing anything new");
            if (activity.interstitialLoadLayout != null) {
                activity.interstitialLoadLayout.setVisibility(View.GONE);
            }
        }
    }

}
