package com.calldorado.blocking;

import com.calldorado.data.Country;
import com.calldorado.util.TelephonyUtil;

import unnamed.ClogLogger;

/**
 * Picker callback for the flag label. It updates the stored prefix, the prefix label and the flag,
 * then closes the picker.
 */
class FlagCountryCallback implements CountryPickerDialog.BlockCountryPickerListener {
    final FlagClickListener listener;

    FlagCountryCallback(FlagClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCountrySelected(Country country) {
        String countryCode = country.getCode().toLowerCase();
        ClogLogger.debug(BlockNumberDialog2.TAG, "countryCode " + countryCode);
        // The prefix is looked up from the lower-case code, the same way the dialog does it
        // initially.
        String phonePrefix = String.valueOf(TelephonyUtil.getPhonePrefix(countryCode));
        BlockNumberDialog2 dialog = listener.dialog;
        // Save reads this field, so the prefix applies to the next stored number.
        dialog.phonePrefix = phonePrefix;
        String emojiFlag = null;
        try {
            // toFlagEmoji needs upper-case letters to land in the regional indicator range.
            emojiFlag = dialog.toFlagEmoji(countryCode.toUpperCase());
        } catch (Exception ignored) {
            ClogLogger.debug(BlockNumberDialog2.TAG, "Failed to find an emoji flag for countryCode: " + countryCode.toUpperCase());
        }

        // prefixLabel is null below API 23.
        if(listener.dialog.prefixLabel != null) {
            String prefix2 = "+" + phonePrefix;
            listener.dialog.prefixLabel.setText(prefix2);
        }

        if(emojiFlag != null && !emojiFlag.isEmpty()) {
            listener.dialog.countryLabel.setText(emojiFlag.toUpperCase());
        } else {
            listener.dialog.countryLabel.setText(emojiFlag.toUpperCase());
        }

        listener.dialog.countryPicker.dismiss();
    }
}
