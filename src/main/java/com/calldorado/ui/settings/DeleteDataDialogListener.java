/*
 * Button callbacks for the delete-data confirmation dialog. No only dismisses the dialog if it is
 * still showing. Yes records a stats event; with no internet connection it shows a toast and
 * dismisses the dialog. Otherwise it switches the dialog to its loading state and starts the
 * cleaner broadcast and the cleanup timeout on SettingsActivity.
 */
package com.calldorado.ui.settings;

import android.widget.Toast;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.util.Util;

import unnamed.ProgressDialog;

class DeleteDataDialogListener implements ProgressDialog.DialogCallback {

    final SettingsActivity settingsActivity;

    DeleteDataDialogListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    // cancel delete
    @Override
    public void onNoClick(ProgressDialog dialog) {

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        ALog.INSTANCE.d(SettingsActivity.TAG, "callback no on delete info dialog  = cancel");
    }

    // Delete info
    @Override
    public void onYesClick(ProgressDialog dialog) {
        ALog.INSTANCE.d(SettingsActivity.TAG, "callback yes on delete info dialog  = delete");
        CalldoradoStats.dispatchCDOEvent(settingsActivity, "are_you_sure_delete_your_data_and_content_settings_click");

        if (!Util.isInternetAvailable(settingsActivity)) {
            Toast.makeText(settingsActivity, "Failed to delete data. Please try again later",
                    Toast.LENGTH_LONG).show();
            // Only the offline path dismisses here; on the online path the dialog stays open in
            // its loading state.
            dialog.dismiss();

        } else {
            // If there is an implementation of ThirdPartyCleaner it will be called
            ALog.INSTANCE.d(SettingsActivity.TAG, "onYes: Performing cleanup!");
            dialog.setLoading(true);
            // Cleared before the broadcast and the timeout start, so a flag set by an earlier
            // attempt cannot make the cleanup completion callbacks treat this run as timed out.
            settingsActivity.timeoutReached = false;

            settingsActivity.sendCleanerBroadcast();
            settingsActivity.startCleanupTimeout();
        }
    }
}
