/*
 * Receives the country picked from the text-style row, sets the owning dialog's prefix and its
 * country label text, and closes the picker.
 */
package com.calldorado.blocking;

import com.calldorado.data.Country;
import com.calldorado.util.TelephonyUtil;

import com.calldorado.log.ClogLogger;

class FlagCountryCallback implements CountryPickerDialog.BlockCountryPickerListener{
    
    
    final CountryFlagClickListener clickListener;
    FlagCountryCallback(CountryFlagClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCountrySelected(Country country) {
        String countryCode = country.getCode().toLowerCase();
        ClogLogger.logDebug(BlockNumberDialog.TAG, "countryCode " +countryCode  + ",     country.getCountryZipCode() = " + country.getZipCode());
        // The saved prefix comes from TelephonyUtil for the lower-case code, while the label below
        // shows the Country's own getZipCode value.
        clickListener.dialog.prefix = String.valueOf(TelephonyUtil.getPhonePrefix(countryCode));
        clickListener.dialog.countryLabel.setText(countryCode.toUpperCase() + "  +" + country.getZipCode());
        // Closes the picker through the dialog field that CountryFlagClickListener assigned before
        // showing it.
        clickListener.dialog.countryDialog.dismiss();
    }
}
