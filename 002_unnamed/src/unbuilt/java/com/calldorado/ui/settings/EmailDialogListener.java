/*
 * Handles the email dialog. "Yes" composes an email whose body comes from the current settings,
 * then closes the dialog; "no" only closes it.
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
        SettingsActivity settingsActivity = this.activity;
        // The body is read at click time, so it matches the settings at the moment the user
        // confirms.
        AppUtils.sendEmail(settingsActivity, settingsActivity.settingsManager.getSettings().getEmailBody());
        dialog.dismiss();
    }

    @Override
    public void onButtonNo(Dialog dialog) {
        dialog.dismiss();
    }
}
