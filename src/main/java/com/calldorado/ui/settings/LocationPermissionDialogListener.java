/*
 * Dialog callbacks for the location permission prompt in settings. Yes stores whether fine
 * location is granted right now, opens this app's system details page through the activity's
 * settingsLauncher if it exists, and dismisses the dialog. No only dismisses.
 */
package com.calldorado.ui.settings;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;

import unnamed.PermissionUtil;
import unnamed.ProgressDialog;

class LocationPermissionDialogListener implements ProgressDialog.DialogCallback {

    final SettingsActivity settingsActivity;

    LocationPermissionDialogListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onNoClick(ProgressDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onYesClick(ProgressDialog dialog) {

        boolean hasGivenLocation = PermissionUtil.isPermissionGranted(settingsActivity, Manifest.permission.ACCESS_FINE_LOCATION);
        // Stored before the details page opens, so the config keeps the grant state from before
        // the user could change it there.
        settingsActivity.configs.getClientConfig().setFineLocationPermissionBeforeLaunch(hasGivenLocation);

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with this app's package name points the details screen at this app.
        Uri uri = Uri.fromParts("package", settingsActivity.getPackageName(), null);
        intent.setData(uri);

        ActivityResultLauncher<Intent> launcher = settingsActivity.settingsLauncher;
        // If the launcher is null, nothing opens, but the dialog is still dismissed.
        if (launcher != null) {
            launcher.launch(intent);
        }

        dialog.dismiss();
    }
}
