/*
 * Receives the country picked from the flag-style row and updates the owning dialog in three
 * places: the stored prefix for save, the "+prefix" label, and the country label. It then closes
 * the picker. The flag is rebuilt from the upper-case code with the dialog's getFlagEmoji. When
 * that fails, the bare code is shown instead.
 */
package com.calldorado.blocking;

import com.calldorado.data.Country;
import com.calldorado.util.TelephonyUtil;

import com.calldorado.log.ClogLogger;

class PrefixCountryCallback implements CountryPickerDialog.BlockCountryPickerListener
{
    final PrefixClickListener clickListener;

    PrefixCountryCallback(PrefixClickListener clickListener) 
    {
        this.clickListener = clickListener;
    }

    @Override
    public void onCountrySelected(Country country)
    {
        String countryCode = country.getCode().toLowerCase();
        ClogLogger.logDebug(BlockNumberDialog.TAG, "countryCode " + countryCode + ",      prefix = " + country.getZipCode());

        // Appending "" turns the looked-up prefix into the String form the save handler checks for
        // emptiness.
        String countryPrefix = TelephonyUtil.getPhonePrefix(countryCode) +"";
        ClogLogger.logDebug(BlockNumberDialog.TAG, "countryPrefix = " + countryPrefix);
        clickListener.dialog.prefix = countryPrefix;

        String emojiFlag = null;
        try
        {
            // getFlagEmoji expects capital letters, so the lower-case code is converted back
            // before the call.
            emojiFlag = this.clickListener.dialog.getFlagEmoji(countryCode.toUpperCase());
        }
        catch (Exception e)
        {
            ClogLogger.logDebug(BlockNumberDialog.TAG, "Failed to find an emoji flag for countryCode: " + countryCode.toUpperCase());
        }

        // prefixLabel exists only on API 23+; below that only the stored prefix changes.
        if (clickListener.dialog.prefixLabel != null)
        {
            countryPrefix = "+" + countryPrefix;
            clickListener.dialog.prefixLabel.setText(countryPrefix);

        }

        if (emojiFlag != null && !emojiFlag.isEmpty())
        {
            clickListener.dialog.countryLabel.setText(emojiFlag.toUpperCase());
        } else
        {
            // Without a flag the label shows just the upper-case code, unlike the code-and-prefix
            // text FlagCountryCallback writes.
            clickListener.dialog.countryLabel.setText(countryCode.toUpperCase());
        }

        // Closes the picker that PrefixClickListener stored in the dialog before showing it.
        clickListener.dialog.countryDialog.dismiss();


    }
}
