/*
 * Dialog callbacks on the settings screen: Yes reads the support email address from the host app
 * config, opens an email to it through AppUtils.sendEmail and then dismisses the dialog; No only
 * dismisses.
 */
package com.calldorado.ui.settings;

import android.app.Dialog;

import com.calldorado.util.AppUtils;
import com.calldorado.util.CustomizationUtil;

class EmailDialogListener implements CustomizationUtil.MaterialDialogListener {

    final SettingsActivity settingsActivity;

    EmailDialogListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onButtonYes(Dialog dialog) {
        String mail = settingsActivity.configs.getHostAppConfig().getSupportEmailAddress();
        AppUtils.sendEmail(settingsActivity, mail);
        dialog.dismiss();
    }

    @Override
    public void onButtonNo(Dialog dialog) {
        dialog.dismiss();
    }
}
