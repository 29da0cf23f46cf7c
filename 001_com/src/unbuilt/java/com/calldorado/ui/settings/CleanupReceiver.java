/*
 * Reacts to the cleaner broadcast by fetching the app's third-party cleaner and running it against
 * the settings activity. The result comes back through a CleanupCompletionListener that shares
 * this receiver's activity reference. With no cleaner, the failure dialog is shown at once.
 */
package com.calldorado.ui.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calldorado.CalldoradoApplication;
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;

import unnamed.ClogLogger;

class CleanupReceiver extends BroadcastReceiver {
    final SettingsActivity activity;

    CleanupReceiver(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The cleaner is looked up on each broadcast, and null means none is set, which fails the
        // clean.
        CalldoradoThirdPartyCleaner cleaner = CalldoradoApplication.getInstance(activity).getThirdPartyCleaner();
        ClogLogger.debug(SettingsActivity.TAG, "onReceive: calldoradoThirdPartyCleaner " + cleaner + (cleaner != null
        ? " is set and ready to do in-app cleanup"
        : " is not set, can't do in-app cleanup. Failing the clean."));
        if(cleaner != null) {
            // Passing this receiver lets the listener reach the activity through
            // receiver.activity.
            cleaner.doCleaningWork(activity, new CleanupCompletionListener(this));
        } else {
            ClogLogger.debug(SettingsActivity.TAG, "No CalldoradoThirdPartyCleaner class found");
            activity.showCleanupFailedDialog();
        }
    }
}
