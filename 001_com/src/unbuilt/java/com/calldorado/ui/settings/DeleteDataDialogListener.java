/*
 * Handles the delete-data confirmation dialog. No dismisses it, and yes deletes the stored stats
 * data. On success it starts the third-party cleanup broadcast under a timeout while the dialog
 * shows a loading state.
 */
package com.calldorado.ui.settings;

import android.widget.Toast;

import com.calldorado.stats.StatsManager;

import unnamed.ClogLogger;
import unnamed.ProgressDialog;

class DeleteDataDialogListener implements ProgressDialog.ClickListener {
    final SettingsActivity activity;

    DeleteDataDialogListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNo(ProgressDialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        ClogLogger.debug(SettingsActivity.TAG, "callback no on delete info dialog " + " = cancel");
    }

    @Override
    public void onYes(ProgressDialog dialog) {
        ClogLogger.debug(SettingsActivity.TAG, "callback yes on delete info dialog " + " = delete");
        // When deletion reports failure, a toast is shown and the dialog closes without starting
        // any cleanup.
        if(!StatsManager.deleteAllData(activity)) {
            Toast.makeText(activity, "Failed to delete data. Please try again later", Toast.LENGTH_LONG).show();
            dialog.dismiss();
        } else {
            ClogLogger.debug(SettingsActivity.TAG, "onYes: Performing cleanup!");
            dialog.setLoading(true);
            // The timeout flag is reset before broadcasting, so a timeout left over from an
            // earlier attempt does not make CleanupCompletionListener ignore this run's success.
            // The dialog stays open in loading mode.
            activity.inAppTimedOut = false;
            activity.sendCleanerClassBroadcast();
            activity.startInAppTimeout();
        }
    }
}
