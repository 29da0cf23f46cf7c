/*
 * Handles the support email dialog: Yes opens an email to the support address from the client
 * config, and both buttons then close the dialog.
 */
package com.calldorado.ui.settings;

import android.app.Dialog;

import com.calldorado.util.AppUtils;
import com.calldorado.util.CustomizationUtil;

class EmailDialogListener implements CustomizationUtil.MaterialDialogListener
{
    final SettingsActivity activity;

    EmailDialogListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onButtonYes(Dialog dialog)
    {
        AppUtils.sendEmail(this.activity, this.activity.configs.getClientConfig().getSupportEmail());
        dialog.dismiss();
    }

    @Override
    public void onButtonNo(Dialog dialog)
    {
        dialog.dismiss();
    }
}
