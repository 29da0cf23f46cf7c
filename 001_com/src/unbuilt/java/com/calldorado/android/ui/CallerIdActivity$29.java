/*
 * Shows a staging mode notice over the root layout, then calls an activity helper, but only when
 * the activity and rootLayout exist and the client config is in staging mode.
 */
package com.calldorado.android.ui;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.util.BlockDialogs;

final class CallerIdActivity$29 implements Runnable {
    final CallerIdActivity callerIdActivity;

    CallerIdActivity$29(CallerIdActivity callerIdActivity) {
        this.callerIdActivity = callerIdActivity;
    }

    @Override
    public final void run() {
        if (this.callerIdActivity != null && this.callerIdActivity.rootLayout != null && CalldoradoApplication.get(this.callerIdActivity).getClientConfig().isStagingMode()) {
            BlockDialogs.showMessage(this.callerIdActivity, this.callerIdActivity.rootLayout, "STAGING MODE ENABLED!");
            CallerIdActivity.access$5600(this.callerIdActivity);
        }
    }
}
