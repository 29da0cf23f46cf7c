/*
 * Runs on the UI thread after a consent change. An explicit yes or no each sends its own stat,
 * then refreshes the client config's consent and passes the interstitial ad to an activity helper.
 * Any other status does nothing.
 */
package com.calldorado.android.ui;

import com.calldorado.analytics.StatsReceiver;
import com.mopub.common.privacy.ConsentStatus;

final class CallerIdActivity$21$5 implements Runnable {
    final ConsentStatus newConsentStatus;
    final CallerIdActivity$21 parent;

    CallerIdActivity$21$5(CallerIdActivity$21 callerIdActivity$21, ConsentStatus consentStatus) {
        this.parent = callerIdActivity$21;
        this.newConsentStatus = consentStatus;
    }

    @Override
    public final void run() {
        // Statuses are compared by enum name string, so only these two names trigger any work.
        if ("EXPLICIT_YES".equals(this.newConsentStatus.name())) {
            StatsReceiver.broadcastStats(this.parent.callerIdActivity, "mopub_consent_yes", null);
        } else if ("EXPLICIT_NO".equals(this.newConsentStatus.name())) {
            StatsReceiver.broadcastStats(this.parent.callerIdActivity, "mopub_consent_no", null);
        }
        if ("EXPLICIT_YES".equals(this.newConsentStatus.name()) || "EXPLICIT_NO".equals(this.newConsentStatus.name())) {
            this.parent.callerIdActivity.clientConfig.updateConsent();
            CallerIdActivity.access$8500(this.parent.callerIdActivity, this.parent.callerIdActivity.interstitialAd);
        }
    }
}
