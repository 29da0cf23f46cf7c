package com.calldorado.blocking;

import com.calldorado.data.Country;

import unnamed.ClogLogger;

/**
 * Picker callback for the text label. It rewrites the label as "<CODE>  +<zip code>" and closes
 * the picker.
 */
class PrefixCountryCallback implements CountryPickerDialog.BlockCountryPickerListener {
    final PrefixClickListener listener;

    PrefixCountryCallback(PrefixClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCountrySelected(Country country) {
        String countryCode = country.getCode().toLowerCase();
        ClogLogger.debug(BlockNumberDialog2.TAG,
                "countryCode " + countryCode + ",     country.getCountryZipCode() = " + country.getZipCode());
        String countryCodeTxt = countryCode.toUpperCase() + "  +" + country.getZipCode();
        listener.dialog.countryLabel.setText(countryCodeTxt);
        listener.dialog.countryPicker.dismiss();
    }
}
