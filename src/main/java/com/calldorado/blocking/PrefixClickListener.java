/*
 * Opens a country picker when the flag-style country row of BlockNumberDialog is tapped, wired to
 * PrefixCountryCallback, which updates both the flag and the separate prefix label.
 */
package com.calldorado.blocking;

import android.view.View;

import com.calldorado.log.ClogLogger;

class PrefixClickListener implements View.OnClickListener
{
    final BlockNumberDialog dialog;

    PrefixClickListener(BlockNumberDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        ClogLogger.logDebug(BlockNumberDialog.TAG, "Clicked country selector");
        assert dialog.countryDialog != null;

        // UI creation
        dialog.countryDialog = new CountryPickerDialog(dialog.context, new PrefixCountryCallback(PrefixClickListener.this));

        // Keep the picker open on touches outside it
        dialog.countryDialog.setCanceledOnTouchOutside(false);
        // The picker is kept in the dialog's countryDialog field so PrefixCountryCallback can
        // dismiss it after a selection.
        dialog.countryDialog.show();
    }
}
