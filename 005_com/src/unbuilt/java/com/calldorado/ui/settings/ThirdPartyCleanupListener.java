/*
 * Receives the result of the third-party cleanup and passes it on to SettingsActivity.
 */
package com.calldorado.ui.settings;

import com.calldorado.log.ClogLogger;
import com.calldorado.util.third_party.ThirdPartyListener;

class ThirdPartyCleanupListener implements ThirdPartyListener
{
    final SettingsActivity$3 receiver;

    ThirdPartyCleanupListener(SettingsActivity$3 receiver)
    {
        this.receiver = receiver;
    }

    @Override
    public void onAllDone()
    {
        // A success that arrives after the cleanup timed out is dropped. Otherwise
        // thirdPartyCleaningDone is set first, so it is already true inside
        // onThirdPartyCleaningDone.
        if (!this.receiver.activity.cleanupTimedOut)
        {
            this.receiver.activity.thirdPartyCleaningDone = true;
            this.receiver.activity.onThirdPartyCleaningDone();
        }
        else
        {
            ClogLogger.logDebug(SettingsActivity.TAG, "onAllDone: Too late! A timeout is called and hereby failed the cleaning");
        }
    }

    @Override
    public void onAllFail()
    {
        // Failure is passed on whether or not a timeout has already happened.
        this.receiver.activity.onCleaningFailed();
    }
}
