package com.calldorado.blocking;

import android.view.View;

import unnamed.ClogLogger;

/**
 * Opens the country picker when the flag label is in use. Each click creates a new picker that
 * replaces the dialog's previous one.
 */
class FlagClickListener implements View.OnClickListener {
    final BlockNumberDialog2 dialog;

    FlagClickListener(BlockNumberDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        ClogLogger.debug(BlockNumberDialog2.TAG, "Clicked country selector");
        assert dialog.countryPicker != null;
        dialog.countryPicker = new CountryPickerDialog(dialog.context, new FlagCountryCallback(this));
        // The picker closes only through a selection or the back button.
        dialog.countryPicker.setCanceledOnTouchOutside(false);
        dialog.countryPicker.show();
    }
}
