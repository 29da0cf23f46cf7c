/*
 * Turns the user's pick from the four-item "add number" list into one way of adding a blocked
 * entry. Index 0 opens the contacts picker. Index 1 opens the call-log picker, but only if
 * READ_CALL_LOG is granted. Indices 2 and 3 open the prefix dialog and the manual-entry dialog.
 * Each branch first broadcasts its own stats event. The two dialogs are stored on the activity and
 * refresh its blocked count when they are dismissed.
 */
package com.calldorado.android.blocking;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.Logger2;
import com.calldorado.util.PermissionUtils;

/**
 * The index passed to onClick follows the order of the items array that BlockActivity builds, so
 * reordering either side changes which action a tap runs.
 */
final class AddNumberDialogListener implements android.content.DialogInterface.OnClickListener {

    final BlockActivity activity;

    AddNumberDialogListener(BlockActivity blockActivity) {
        activity = blockActivity;
    }

    /**
     * Any index outside 0 to 3 does nothing.
     */
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (i == 0) {
            StatsReceiver.broadcastStats(activity.context, "call_blocking_addmanual_contacts", null);
            Logger2.log("BlockActivity", "User selected to add number from contacts");
            Intent intent = new Intent(activity, BlockFromContactsActivity.class);
            activity.startActivity(intent);
        } else if (i == 1) {
            StatsReceiver.broadcastStats(activity.context, "call_blocking_addmanual_calllog", null);
            // Without the permission the picker is not opened and the user only sees a long toast;
            // the log line below runs either way.
            if (PermissionUtils.hasPermission(activity, android.Manifest.permission.READ_CALL_LOG)) {
                Intent intent = new Intent(activity, BlockFromCallLogActivity.class);
                activity.startActivity(intent);
            }
            else {
                Toast.makeText(activity,"Requires READ_CALL_LOG permission", Toast.LENGTH_LONG).show();
            }
            Logger2.log("BlockActivity", "User selected to add number from call log");
        } else if (i == 2) {
            StatsReceiver.broadcastStats(activity.context, "call_blocking_addmanual_prefix", null);
            Logger2.log("BlockActivity", "User selected to block prefix");
            activity.prefixDialog = new BlockPrefixDialog(activity);
            // Each time the dialog is dismissed, the activity recounts the blocked entries so the
            // My List title shows the new total.
            DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.updateBlockedCount();
                }
            };
            activity.prefixDialog.setOnDismissListener(onDismiss);
            // The dialog is not shown while the activity is finishing, because its window is going
            // away. Outside-touch cancelling is turned off so that only the dialog's own controls
            // close it.
            if (activity.prefixDialog != null && !activity.isFinishing()) {
                activity.prefixDialog.setCanceledOnTouchOutside(false);
                activity.prefixDialog.show();
            }

        } else if (i == 3) {
            StatsReceiver.broadcastStats(activity.context, "call_blocking_addmanual_manual", null);
            Logger2.log("BlockActivity", "User selected to manually enter number");
            activity.manualEntryDialog = new ManualEntryDialog(activity);
            DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.updateBlockedCount();
                }
            };
            activity.manualEntryDialog.setOnDismissListener(onDismiss);
            if (activity.manualEntryDialog != null && !activity.isFinishing()) {
                activity.manualEntryDialog.setCanceledOnTouchOutside(false);
                activity.manualEntryDialog.show();
            }
        }
    }
}
