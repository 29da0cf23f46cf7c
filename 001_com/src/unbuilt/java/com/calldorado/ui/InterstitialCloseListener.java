/*
 * Acts on an interstitial's report callbacks only on completion, hiding the loading layout of the
 * activity held by the runnable that attached this listener; success and error do nothing.
 */
package com.calldorado.ui;

import android.view.View;

import unnamed.ClogLogger;
import unnamed.ReportListener;

class InterstitialCloseListener implements ReportListener {
    final InterstitialLoadRunnable runnable;

    InterstitialCloseListener(InterstitialLoadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(int errorcode) {

    }

    @Override
    public void onComplete() {
        ClogLogger.debug(BaseActivity.TAG, "onAdClosed removing layout");
        if (runnable.activity.interstitialLoadLayout != null) {
            runnable.activity.interstitialLoadLayout.setVisibility(View.GONE);
        }
    }
}
