/*
 * Receives the result of third-party cleaning started from the settings receiver and reports it to
 * the activity. A success that arrives after the cleanup timeout is ignored.
 */
package com.calldorado.ui.settings;

import com.calldorado.util.third_party.ThirdPartyListener;

import unnamed.DebugLog;

class CleaningListener implements ThirdPartyListener {
    final SettingsActivity$3 receiver;

    CleaningListener(SettingsActivity$3 receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onAllDone() {
        // Once timeoutReached is set, a late success is only logged, so the activity's data
        // clearing does not run.
        if (!receiver.activity.timeoutReached) {
            receiver.activity.thirdPartyCleaned = true;
            receiver.activity.clearThirdPartyData();
        } else {
            DebugLog.d(SettingsActivity.TAG, "onAllDone: Too late! A timeout is called and hereby failed the cleaning");
        }
    }

    @Override
    public void onAllFail() {
        receiver.activity.onThirdPartyCleanupFailed();
    }
}
