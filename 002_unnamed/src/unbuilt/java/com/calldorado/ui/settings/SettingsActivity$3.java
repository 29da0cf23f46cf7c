/*
 * Receives the broadcast that starts cleanup and passes the work to the app's third-party cleaner.
 * It supplies a CleaningListener that reports back to the same activity. When no cleaner is
 * registered, the cleanup fails at once through onThirdPartyCleanupFailed.
 */
package com.calldorado.ui.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calldorado.CalldoradoApplication;
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;

import unnamed.DebugLog;

class SettingsActivity$3 extends BroadcastReceiver {
    final SettingsActivity activity;

    SettingsActivity$3(SettingsActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        // Looked up on every broadcast, so a cleaner registered after the activity was created is
        // still used.
        CalldoradoThirdPartyCleaner calldoradoThirdPartyCleaner = CalldoradoApplication.getInstance(activity).getThirdPartyCleaner();
        DebugLog.d(SettingsActivity.TAG, "onReceive: calldoradoThirdPartyCleaner " + calldoradoThirdPartyCleaner + ((calldoradoThirdPartyCleaner != null) ? " is set and ready to do in-app cleanup" : " is not set, can't do in-app cleanup. Failing the clean."));
        if (calldoradoThirdPartyCleaner != null) {
            // The result comes back later through CleaningListener.onAllDone or onAllFail, not
            // from this call.
            calldoradoThirdPartyCleaner.doCleaningWork(this.activity, new CleaningListener(this));
        } else {
            DebugLog.d(SettingsActivity.TAG, "No CalldoradoThirdPartyCleaner class found");
            this.activity.onThirdPartyCleanupFailed();
        }
    }
}
