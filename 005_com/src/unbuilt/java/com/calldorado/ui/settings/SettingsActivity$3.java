/*
 * Broadcast receiver that starts the in-app third-party cleanup for SettingsActivity. On receive
 * it takes the cleaner from the application. If one is set, it runs the cleaning work and
 * ThirdPartyCleanupListener reports the outcome back to the activity. Otherwise the cleaning is
 * reported as failed straight away.
 */
package com.calldorado.ui.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calldorado.CalldoradoApplication;
import com.calldorado.log.ClogLogger;
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;

class SettingsActivity$3 extends BroadcastReceiver {
    final SettingsActivity activity;

    SettingsActivity$3(SettingsActivity activity) {
        super();
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent)
    {
        CalldoradoThirdPartyCleaner calldoradoThirdPartyCleaner = CalldoradoApplication.getInstance(this.activity).getThirdPartyCleaner();

        ClogLogger.logDebug(SettingsActivity.TAG,
                "onReceive: calldoradoThirdPartyCleaner " + calldoradoThirdPartyCleaner + " is " + ((calldoradoThirdPartyCleaner != null) ? "set and ready to do in-app cleanup" : "not set, can't do in-app cleanup. Failing the clean."));

        if (calldoradoThirdPartyCleaner != null)
        {
            calldoradoThirdPartyCleaner.doCleaningWork(this.activity, new ThirdPartyCleanupListener(this));
        }
        else
        {
            ClogLogger.logDebug(SettingsActivity.TAG, "No CalldoradoThirdPartyCleaner class found");

            // With no cleaner there is nothing to wait for, so the activity hears of the failure
            // immediately.
            this.activity.onCleaningFailed();
        }
    }
}
