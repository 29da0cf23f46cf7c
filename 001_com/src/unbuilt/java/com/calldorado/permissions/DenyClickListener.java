/*
 * Button listener for a dialog that reports refusal to the opt-in page. It posts a false response
 * onto the activity's UI thread.
 */
package com.calldorado.permissions;

import android.content.DialogInterface;

final class DenyClickListener implements DialogInterface.OnClickListener {
    final DynamicOptIn activity;

    DenyClickListener(DynamicOptIn activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.runOnUiThread(new DialogResponseRunnable(
                this.activity, false));
    }
}
