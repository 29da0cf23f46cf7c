/*
 * Receives the outcome of the third-party cleaner's work and reports it to the settings activity
 * reached through the receiver.
 */
package com.calldorado.ui.settings;

import com.calldorado.util.third_party.ThirdPartyListener;

import unnamed.ClogLogger;

class CleanupCompletionListener implements ThirdPartyListener {
    final CleanupReceiver receiver;

    CleanupCompletionListener(CleanupReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onAllDone() {
        // A success that arrives after the in-app timeout has fired is ignored and
        // inAppDataCleared stays unset; otherwise the flag is set before runThirdPartyCleanup
        // runs.
        if(!receiver.activity.inAppTimedOut) {
            receiver.activity.inAppDataCleared = true;
            receiver.activity.runThirdPartyCleanup();
        } else {
            ClogLogger.debug(SettingsActivity.TAG, "onAllDone: Too late! A timeout is called and hereby failed the cleaning");
        }
    }

    @Override
    public void onAllFail() {
        // A failure always goes to the failure dialog, whether or not the timeout fired.
        receiver.activity.showCleanupFailedDialog();
    }
}
