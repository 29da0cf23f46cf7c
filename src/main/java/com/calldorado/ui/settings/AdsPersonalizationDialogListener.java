/*
 * Button callbacks for the ad personalization dialog on the settings screen. Yes records a stats
 * event, dismisses the dialog and then tries to open the Google Play services ads privacy settings
 * through an action intent with request code 69. If that start fails, it only logs. No just
 * dismisses.
 */
package com.calldorado.ui.settings;

import android.app.Dialog;
import android.content.Intent;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.util.CustomizationUtil;

class AdsPersonalizationDialogListener implements CustomizationUtil.MaterialDialogListener {

    final SettingsActivity settingsActivity;

    AdsPersonalizationDialogListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onButtonYes(Dialog dialog) {
        CalldoradoStats.dispatchCDOEvent(settingsActivity, "customize_ad_personalization_continue_click");
        ALog.INSTANCE.d(SettingsActivity.TAG, "callback yes on personalized ads dialog  = disable");
        dialog.dismiss();
        try {
            String intentString = "com.google.android.gms.settings.ADS_PRIVACY";
            // startActivityForResult throws ActivityNotFoundException when nothing on the device
            // handles this action; the catch turns that into a log line.
            settingsActivity.startActivityForResult(new Intent(intentString), 69);
        } catch (Exception e) {
            ALog.INSTANCE.e(SettingsActivity.TAG, "Failed to take user to Device/Settings/Google/Ads");
        }
    }

    @Override
    public void onButtonNo(Dialog dialog) {
        dialog.dismiss();
    }
}
