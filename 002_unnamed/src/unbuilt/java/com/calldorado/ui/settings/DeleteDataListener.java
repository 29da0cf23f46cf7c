/*
 * Answers the delete-data confirmation dialog. "No" closes it. "Yes" checks connectivity and, when
 * online, starts cleanup by broadcasting to the activity's cleaner receiver and then arming a
 * timeout.
 */
package com.calldorado.ui.settings;

import android.widget.Toast;

import com.calldorado.stats.StatsReceiver;
import com.calldorado.util.Util;

import unnamed.DebugLog;
import unnamed.TwoButtonDialog;

class DeleteDataListener implements TwoButtonDialog.TwoButtonDialogListener {
    final SettingsActivity activity;

    DeleteDataListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNo(TwoButtonDialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        DebugLog.d(SettingsActivity.TAG, "callback no on delete info dialog  = cancel");
    }

    @Override
    public void onYes(TwoButtonDialog dialog) {
        DebugLog.d(SettingsActivity.TAG, "callback yes on delete info dialog  = delete");
        StatsReceiver.broadcastStats(this.activity, "are_you_sure_delete_your_data_and_content_settings_click", null);
        // Without a connection the user sees a long toast and the dialog closes, with no cleanup
        // state changed.
        if (!Util.isInternetAvailable(this.activity)) {
            Toast.makeText(this.activity, "Failed to delete data. Please try again later", 1).show();
            dialog.dismiss();
            return;
        }
        DebugLog.d(SettingsActivity.TAG, "onYes: Performing cleanup!");
        dialog.showProgress(true);
        // Reset before the broadcast so a timeout from an earlier attempt cannot make
        // CleaningListener discard this run's success.
        this.activity.timeoutReached = false;
        this.activity.sendCleanerClassBroadcast();
        this.activity.startCleanupTimeout();
    }
}
