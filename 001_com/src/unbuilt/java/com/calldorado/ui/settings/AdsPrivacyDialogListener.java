/*
 * Handles the two buttons of the personalized-ads dialog on the settings screen: yes dismisses the
 * dialog and tries to open the system ads privacy settings, and no only dismisses it.
 */
package com.calldorado.ui.settings;

import android.app.Dialog;
import android.content.Intent;

import com.calldorado.util.CustomizationUtil;

import unnamed.ClogLogger;

class AdsPrivacyDialogListener implements CustomizationUtil.MaterialDialogListener {
    final SettingsActivity activity;

    AdsPrivacyDialogListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonYes(Dialog dialog) {
        ClogLogger.debug(SettingsActivity.TAG, "callback yes on personalized ads dialog " + " = disable");
        dialog.dismiss();
        String action = "com.google.android.gms.settings.ADS_PRIVACY";
        try {
            Intent googleSettings = new Intent(action);
            // The result returns to the activity under request code 69; if no activity handles the
            // action, the exception lands in the catch and is only logged.
            activity.startActivityForResult(googleSettings, 69);
        } catch (Exception e) {
            ClogLogger.error(SettingsActivity.TAG, "Failed to take user to Device/Settings/Google/Ads");
        }
    }

    @Override
    public void onButtonNo(Dialog dialog) {
        dialog.dismiss();
    }
}
