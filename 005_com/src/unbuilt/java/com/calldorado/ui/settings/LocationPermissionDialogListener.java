/*
 * Handles the dialog that sends the user to this app's system settings page to change the location
 * permission.
 */
package com.calldorado.ui.settings;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.calldorado.permissions.PermissionUtils;
import com.calldorado.ui.dialogs.ConfirmDialog;

class LocationPermissionDialogListener implements ConfirmDialog.ConfirmDialogListener
{
    final SettingsActivity activity;

    LocationPermissionDialogListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onNoClicked(ConfirmDialog confirmDialog)
    {
        confirmDialog.dismiss();
    }

    @Override
    public void onYesClicked(ConfirmDialog confirmDialog)
    {
        // Records whether ACCESS_FINE_LOCATION is granted right now, before the user leaves for
        // system settings.
        boolean locationIsGranted = PermissionUtils.isGranted(this.activity, Manifest.permission.ACCESS_FINE_LOCATION);
        this.activity.configs.getLocationConfig().setLocationGranted(locationIsGranted);

        Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // A package URI naming this app makes the intent open the app's own details page.
        i.setData(Uri.fromParts("package", this.activity.getPackageName(), null));

        // With no launcher registered nothing opens, but the dialog is still dismissed below.
        if (this.activity.appSettingsLauncher != null)
            this.activity.appSettingsLauncher.launch(i);

        confirmDialog.dismiss();
    }
}
