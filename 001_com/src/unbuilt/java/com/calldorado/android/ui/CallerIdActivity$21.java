/*
 * Listens for consent status changes, logs the old and new status, and hands the new one to
 * CallerIdActivity$21$5 via runOnUiThread. That way the stats, config update and ad handling run
 * on the activity's UI thread.
 */
package com.calldorado.android.ui;

import android.support.annotation.NonNull;

import com.calldorado.android.Logger2;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.ConsentStatusChangeListener;

final class CallerIdActivity$21 implements ConsentStatusChangeListener {
    final CallerIdActivity callerIdActivity;

    CallerIdActivity$21(CallerIdActivity callerIdActivity) {
        this.callerIdActivity = callerIdActivity;
    }

    public final void onConsentStateChange(@NonNull ConsentStatus oldConsentStatus, @NonNull ConsentStatus newConsentStatus, boolean canCollectPersonalInformation) {
        Logger2.debug(CallerIdActivity.TAG, "oldConsent: " + oldConsentStatus.name() + ",      newConsent: " + newConsentStatus.name());
        // The flag saying whether personal information can be collected is not passed on; only the
        // new status reaches the runnable.
        this.callerIdActivity.runOnUiThread(new CallerIdActivity$21$5(this, newConsentStatus));
    }
}
