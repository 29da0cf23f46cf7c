/*
 * Reacts to loading of the consent dialog. On success it shows the dialog if personalInfo exists.
 * On failure it passes the interstitial ad to the same helper that is called after an explicit
 * consent answer, so the ad path goes on without one.
 */
package com.calldorado.android.ui;

import android.support.annotation.NonNull;

import com.calldorado.android.Logger2;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.mobileads.MoPubErrorCode;

final class CallerIdActivity$22 implements ConsentDialogListener {
    final CallerIdActivity callerIdActivity;

    CallerIdActivity$22(CallerIdActivity callerIdActivity) {
        this.callerIdActivity = callerIdActivity;
    }

    public final void onConsentDialogLoaded() {
        // With no personalInfo object the loaded dialog is simply not shown.
        if (this.callerIdActivity.personalInfo != null) {
            Logger2.debug(CallerIdActivity.TAG, "Showing Mopub consent dialog");
            this.callerIdActivity.personalInfo.showConsentDialog();
        }
    }

    public final void onConsentDialogLoadFailed(@NonNull MoPubErrorCode moPubErrorCode) {
        Logger2.debug(CallerIdActivity.TAG, "Mopub Consent dialog failed to load.");
        CallerIdActivity.access$8500(this.callerIdActivity, this.callerIdActivity.interstitialAd);
    }
}
