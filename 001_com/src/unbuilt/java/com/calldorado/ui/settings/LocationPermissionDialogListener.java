/*
 * Handles the location permission dialog. Yes records in the permission config whether fine
 * location is granted right now, then opens this app's system details page; no only dismisses.
 */
package com.calldorado.ui.settings;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import unnamed.PermissionUtil;
import unnamed.ProgressDialog;

class LocationPermissionDialogListener implements ProgressDialog.ClickListener {
    final SettingsActivity activity;

    LocationPermissionDialogListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNo(ProgressDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onYes(ProgressDialog dialog) {
        boolean permissionGranted = PermissionUtil.hasPermission(
                activity, Manifest.permission.ACCESS_FINE_LOCATION);

        // The stored value reflects the permission at tap time, before any change the user makes
        // in system settings.
        activity.configs.getPermissionConfig().setLocationPermissionGranted(permissionGranted);

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package URI with this app's package name, the form the application details
        // settings action expects.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);

        // Without a registered launcher nothing opens, but the dialog is still dismissed.
        if (activity.settingsLauncher != null) {
            activity.settingsLauncher.launch(intent);
        }
        dialog.dismiss();
    }
}
