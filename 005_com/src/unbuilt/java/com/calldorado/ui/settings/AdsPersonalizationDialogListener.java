/*
 * Handles the two buttons of the ad personalization dialog shown by SettingsActivity. Yes records
 * a stats event, closes the dialog and tries to open the Google Play services ads privacy screen,
 * while No only closes the dialog.
 */
package com.calldorado.ui.settings;

import android.app.Dialog;
import android.content.Intent;

import com.calldorado.log.ClogLogger;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.util.CustomizationUtil;

class AdsPersonalizationDialogListener implements CustomizationUtil.MaterialDialogListener
{
    final SettingsActivity activity;

    AdsPersonalizationDialogListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onButtonYes(Dialog mdDialog)
    {
        StatsReceiver.broadcastStats(this.activity, "customize_ad_personalization_continue_click", null);
        ClogLogger.logDebug(SettingsActivity.TAG, "callback yes on personalized ads dialog  = disable");

        mdDialog.dismiss();

        // Open Ads Personalized settings in device
        try
        {
            Intent intent = new Intent("com.google.android.gms.settings.ADS_PRIVACY");
            // The screen's result comes back to SettingsActivity under request code 69.
            this.activity.startActivityForResult(intent, 69);
        }
        catch (Exception e)
        {
            ClogLogger.logError(SettingsActivity.TAG, "Failed to take user to Device/Settings/Google/Ads");
        }
    }

    @Override
    public void onButtonNo(Dialog mdDialog)
    {
        mdDialog.dismiss();
    }
}
