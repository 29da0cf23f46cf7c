/*
 * Opens a country picker when the text-style country row of BlockNumberDialog is tapped, and
 * passes a FlagCountryCallback that writes the chosen country back into that dialog.
 */
package com.calldorado.blocking;

import android.view.View;

import com.calldorado.log.ClogLogger;

class CountryFlagClickListener implements View.OnClickListener
{
    final BlockNumberDialog dialog;

    CountryFlagClickListener(BlockNumberDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        ClogLogger.logDebug(BlockNumberDialog.TAG, "Clicked country selector");

        try
        {
            assert dialog.countryDialog != null;

            // UI creation
            dialog.countryDialog = new CountryPickerDialog(dialog.context, new FlagCountryCallback(CountryFlagClickListener.this));

            // Keep the picker open on touches outside it
            dialog.countryDialog.setCanceledOnTouchOutside(false);
            // Shows the picker that was just stored in the dialog's countryDialog field, where the
            // callback later dismisses it.
            dialog.countryDialog.show();
        }
        catch (NullPointerException e)
        {
            // A NullPointerException while building or showing the picker is printed, and the tap
            // has no effect.
            e.printStackTrace();
        }

    }
}
