/*
 * When the first-time dialog ends, it first runs the activity's ad-fetched step and then asks for
 * the exit interstitial, in that order.
 */
package com.calldorado.android.ui;

import com.calldorado.android.Logger2;

final class CallerIdActivity$30 implements FirstTimeDialog.DialogEndedListener {
    final CallerIdActivity callerIdActivity;

    CallerIdActivity$30(CallerIdActivity callerIdActivity) {
        this.callerIdActivity = callerIdActivity;
    }

    @Override
    public final void onDialogEnded() {
        Logger2.debug(CallerIdActivity.TAG, "onFirsttimeDialogEnded()");
        this.callerIdActivity.onAdFetched("showFirstTimeDialog");
        this.callerIdActivity.showInterstitial("aftercall_exit_interstitial");
    }
}
