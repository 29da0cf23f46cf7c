/*
 * Registered by SettingsActivity, whose instance it keeps to serve as the Context and to report
 * failure. When a cleaner is registered, the cleaning work runs with a CleanupListener wrapping
 * this receiver. When none is registered, the activity shows the cleanup failure at once.
 */
package com.calldorado.ui.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;

/**
 * Receives the cleaner broadcast and runs the app's CalldoradoThirdPartyCleaner. CleanupListener
 * then decides whether the third-party step follows.
 */
class CleanerReceiver extends BroadcastReceiver {

    /**
     * Used both as the Context for the cleaner lookup and as the target for failure reporting.
     */
    final SettingsActivity settingsActivity;

    CleanerReceiver(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The lookup uses the activity, not the broadcast's context argument.
        CalldoradoThirdPartyCleaner calldoradoThirdPartyCleaner =
                CalldoradoApplication.getInstance(settingsActivity).getThirdPartyCleaner();

        // The log line names the cleaner, or null, and states which branch follows.
        ALog.INSTANCE.d(SettingsActivity.TAG, "onReceive: calldoradoThirdPartyCleaner " +
                calldoradoThirdPartyCleaner + ((calldoradoThirdPartyCleaner != null)
                ? " is set and ready to do in-app cleanup" :
                " is not set, can't do in-app cleanup. Failing the clean."));

        // Without a registered cleaner nothing is deleted, and the failure is shown right away.
        if (calldoradoThirdPartyCleaner != null) {
            //do the in-app cleanup then startThirdPartyCleanup
            calldoradoThirdPartyCleaner.doCleaningWork(settingsActivity,
                    new CleanupListener(this));
        } else {
            // This is the only branch that reports failure from here; success and later steps go
            // through CleanupListener.
            ALog.INSTANCE.d(SettingsActivity.TAG, "No CalldoradoThirdPartyCleaner class found");
            //signifies no clean was done because an implementation of CalldoradoThirdPartyCleaner
            //wasn't found

            settingsActivity.showCleanupFailure();
        }
    }
}
