package com.calldorado.ui.settings;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.util.third_party.ThirdPartyListener;

/**
 * A listener that will trigger the startThirdPartyCleanup method after a successful
 * in-app data cleanup (unless a timeout was reached), or will show a failure if the
 * in-app cleanup failed.
 */
class CleanupListener implements ThirdPartyListener {

    final CleanerReceiver receiver;

    CleanupListener(CleanerReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onAllDone() {
        // A success that arrives after the timeout fired is ignored, so the third-party step never
        // starts once the cleanup has been failed.
        if (!receiver.settingsActivity.timeoutReached) {
            //mark in-app data as cleared
            receiver.settingsActivity.inAppDataCleared = true;

            receiver.settingsActivity.startThirdPartyCleanup();
        } else {
            ALog.INSTANCE.d(SettingsActivity.TAG, "onAllDone: Too late! A timeout is called and hereby failed the cleaning");
        }
    }

    @Override
    public void onAllFail() {
        // The failure is shown whatever the timeout state.
        receiver.settingsActivity.showCleanupFailure();
    }
}
