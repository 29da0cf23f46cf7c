package com.calldorado.blocking;

import android.view.View;

import unnamed.ClogLogger;

/**
 * Opens the country picker when the text label is in use. Each click creates a new picker that
 * replaces the dialog's previous one.
 */
class PrefixClickListener implements View.OnClickListener {
    final BlockNumberDialog2 dialog;

    PrefixClickListener(BlockNumberDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ClogLogger.debug(BlockNumberDialog2.TAG, "Clicked country selector");
        assert dialog.countryPicker != null;
        dialog.countryPicker = new CountryPickerDialog(dialog.context, new PrefixCountryCallback(
                this));
        // The picker closes only through a selection or the back button.
        dialog.countryPicker.setCanceledOnTouchOutside(false);
        dialog.countryPicker.show();
    }
}
