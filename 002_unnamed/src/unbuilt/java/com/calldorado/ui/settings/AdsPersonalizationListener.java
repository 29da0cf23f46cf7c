/*
 * Handles the two buttons of the ad-personalization dialog. "Yes" records a stats event, closes
 * the dialog and tries to open the system ads privacy screen. "No" only closes the dialog.
 */
package com.calldorado.ui.settings;

import android.app.Dialog;
import android.content.Intent;

import com.calldorado.stats.StatsReceiver;
import com.calldorado.util.CustomizationUtil;

import unnamed.DebugLog;

class AdsPersonalizationListener implements CustomizationUtil.MaterialDialogListener {
    final SettingsActivity activity;

    AdsPersonalizationListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonYes(Dialog dialog) {
        StatsReceiver.broadcastStats(this.activity, "customize_ad_personalization_continue_click", null);
        DebugLog.d(SettingsActivity.TAG, "callback yes on personalized ads dialog  = disable");
        dialog.dismiss();
        try {
            String str = "com.google.android.gms.settings.ADS_PRIVACY";
            // Started for a result with request code 69, so the activity's result handling sees
            // the return. If the device has no handler for this action, the exception is logged
            // instead of crashing.
            this.activity.startActivityForResult(new Intent(str), 69);
        } catch (Exception e) {
            DebugLog.e(SettingsActivity.TAG, "Failed to take user to Device/Settings/Google/Ads");
        }
    }

    @Override
    public void onButtonNo(Dialog dialog) {
        dialog.dismiss();
    }
}
