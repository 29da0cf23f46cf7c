/*
 * Handles the permission dialog. "Yes" records the current fine-location grant state in the
 * permission helper and opens this app's system details screen; "no" only closes the dialog.
 */
package com.calldorado.ui.settings;

import android.content.Intent;
import android.net.Uri;

import unnamed.PermissionChecker;
import unnamed.TwoButtonDialog;

class PermissionDialogListener implements TwoButtonDialog.TwoButtonDialogListener {
    final SettingsActivity activity;

    PermissionDialogListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNo(TwoButtonDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onYes(TwoButtonDialog dialog) {
        String str = "android.permission.ACCESS_FINE_LOCATION";
        boolean locationPermission = PermissionChecker.permissionStatusString(this.activity, str);
        this.activity.settingsManager.getPermissionHelper().setLocationGranted(locationPermission);
        String str2 = "android.settings.APPLICATION_DETAILS_SETTINGS";
        String str3 = "package";
        // The URI takes the form "package:" plus this app's package name, which points the
        // settings screen at this app's own details page.
        Intent settingsIntent = new Intent(str2).setData(Uri.fromParts(str3, this.activity.getPackageName(), (String) null));
        // When the launcher is null the settings screen is not opened, but the dialog is still
        // dismissed below.
        if (this.activity.activityResultLauncher != null) {
            this.activity.activityResultLauncher.launch(settingsIntent);
        }
        dialog.dismiss();
    }
}
