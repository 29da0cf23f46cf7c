/*
 * Button listener for a dialog that reports acceptance to the opt-in page. It posts a true
 * response onto the activity's UI thread.
 */
package com.calldorado.permissions;

import android.content.DialogInterface;

final class AcceptClickListener implements DialogInterface.OnClickListener {
    final DynamicOptIn activity;

    AcceptClickListener(DynamicOptIn activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.runOnUiThread(new DialogResponseRunnable(
                this.activity, true));
    }
}
