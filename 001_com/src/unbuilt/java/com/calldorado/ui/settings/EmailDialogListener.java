/*
 * Yes sends an email to the activity's address with the body from the general config, then
 * dismisses the dialog; no only dismisses it.
 */
package com.calldorado.ui.settings;

import android.app.Dialog;

import com.calldorado.util.AppUtils;
import com.calldorado.util.CustomizationUtil;

class EmailDialogListener implements CustomizationUtil.MaterialDialogListener {
    final SettingsActivity activity;

    EmailDialogListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonYes(Dialog dialog) {
        AppUtils.sendEmail(
                activity, activity.emailAddress, activity.configs.getGeneralConfig().getEmailBody());

        // Dismissal follows the send call, so the dialog stays up until sendEmail returns.
        dialog.dismiss();
    }

    @Override
    public void onButtonNo(Dialog dialog) {
        dialog.dismiss();
    }
}
