/*
 * Reacts to the confirm dialog shown before deleting the user's data. No closes the dialog. Yes
 * records a stats event and, only when the network is connected, starts the cleanup on
 * SettingsActivity, leaving the dialog open in its in-progress state.
 */
package com.calldorado.ui.settings;

import android.widget.Toast;

import com.calldorado.log.ClogLogger;
import com.calldorado.stats.StatsHelper;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.dialogs.ConfirmDialog;

class DeleteDataDialogListener implements ConfirmDialog.ConfirmDialogListener
{
    final SettingsActivity activity;

    DeleteDataDialogListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onNoClicked(ConfirmDialog confirmDialog)
    {
        if (confirmDialog.isShowing())
            confirmDialog.dismiss();
        ClogLogger.logDebug(SettingsActivity.TAG, "callback no on delete info dialog  = cancel");
    }

    @Override
    public void onYesClicked(ConfirmDialog confirmDialog)
    {
        ClogLogger.logDebug(SettingsActivity.TAG, "callback yes on delete info dialog  = delete");

        StatsReceiver.broadcastStats(this.activity, "are_you_sure_delete_your_data_and_content_settings_click", null);

        // Without a connection nothing is deleted: the user sees a toast, the dialog closes and
        // the method returns early.
        if (!StatsHelper.isNetworkConnected(this.activity))
        {
            Toast.makeText(this.activity, "Failed to delete data. Please try again later",
                    Toast.LENGTH_LONG).show();
            confirmDialog.dismiss();
            return;
        }

        ClogLogger.logDebug(SettingsActivity.TAG, "onYes: Performing cleanup!");
        confirmDialog.setInProgress(true);

        // Cleared before cleanup starts so that a timeout flag left from an earlier attempt does
        // not make ThirdPartyCleanupListener discard this run's result.
        this.activity.cleanupTimedOut = false;

        this.activity.prepareCleanup();
        this.activity.performCleanup();
    }
}
