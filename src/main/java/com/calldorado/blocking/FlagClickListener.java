/*
 * Opens a new country picker when the flag is clicked, stores it in the owning manual-number
 * dialog's countryPicker field, and passes a FlagCountryCallback that wraps this listener.
 */
package com.calldorado.blocking;

import android.view.View;

import com.calldorado.log.ClogLogger;

class FlagClickListener implements View.OnClickListener {
    final ManualNumberDialog dialog;

    FlagClickListener(ManualNumberDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        ClogLogger.logDebug(ManualNumberDialog.TAG, "Clicked country selector");
        assert dialog.countryPicker != null;
        dialog.countryPicker = new CountryPickerDialog(dialog.context, new ManualNumberDialog.FlagCountryCallback(this));
        // Taps outside the picker do not close it.
        dialog.countryPicker.setCanceledOnTouchOutside(false);
        dialog.countryPicker.show();
    }
}
