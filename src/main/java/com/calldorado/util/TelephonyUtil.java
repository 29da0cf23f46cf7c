package com.calldorado.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.data.Country;
import com.calldorado.search.Search;
import com.calldorado.search.data_models.Address;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.data_models.Phone;
import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.search.manual_search.CDOSearchProcessListener;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.util.constants.EmergencyNumbers;
import com.calldorado.util.constants.PhoneCountryCodeHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import unnamed.PermissionUtil;
import unnamed.LocalizedStrings;

/**
 * Static helpers for phone numbers, call states and country lookup. The lookup tables are static
 * fields filled on first use and shared by all methods.
 */
@SuppressWarnings("WeakerAccess")
public class TelephonyUtil {
    private static final String TAG = "TelephonyUtil";
    private static final String HUAWEI_MANUFACTURE = "HUAWEI";
    /**
     * Public and filled lazily by several methods. getPhonePrefix reads it by country code, and
     * getCleanPhoneNo iterates its calling-code values.
     */
    public static HashMap<String, Integer> countryCodeTableMap;
    /**
     * Looked up by the numeric calling code split off a phone number; the value is a country code.
     */
    private static HashMap<Integer, String> mccCodeTable;

    /**
     * Cache for getAllCountries; null until its first call.
     */
    private static List<Country> allCountries;

    /**
     * Normalizes a phone number by trimming spaces, dashes and parenthesis
     *
     * @param phoneNo The phone number to normalize
     * @return The normalized phone number
     */
    public static String normalizePhone(String phoneNo) {
        if (phoneNo == null) {
            return null;
        }

        //Remove spaces
        phoneNo = phoneNo.replace(" ", "");
        //Remove dashes
        phoneNo = phoneNo.replace("-", "");
        //Remove opening parenthesis
        phoneNo = phoneNo.replace("(", "");
        //Remove closing parenthesis
        phoneNo = phoneNo.replace(")", "");

        // Append the part before the last star
        String compareNo;
        int lastStar = phoneNo.lastIndexOf("*");
        if (lastStar != -1) {
            compareNo = phoneNo.substring(0, lastStar);
            phoneNo += compareNo;
        }

        // Example: "0004612" becomes "04612"; only the first two zeros are dropped.
        if (phoneNo.startsWith("000")) {
            phoneNo = phoneNo.substring(2);
        }

        return phoneNo;
    }

    /**
     * Same as normalizePhone except that spaces are left in place.
     */
    public static String normalizePhoneForWic(String phoneNo) {
        if (phoneNo == null) {
            return null;
        }

        phoneNo = phoneNo.replace("-", "");
        phoneNo = phoneNo.replace("(", "");
        phoneNo = phoneNo.replace(")", "");

        // Append the part before the last star
        String compareNo;
        int lastStar = phoneNo.lastIndexOf("*");
        if (lastStar != -1) {
            compareNo = phoneNo.substring(0, lastStar);
            phoneNo += compareNo;
        }

        if (phoneNo.startsWith("000")) {
            phoneNo = phoneNo.substring(2);
        }

        return phoneNo;
    }

    /**
     * Returns null for null and leaves numbers not starting with "0#", "*" or "#" unchanged.
     */
    public static String trimHiddenNumber(String phoneNo) {
        if (phoneNo != null) {
            // Example: "0#31#5551234" becomes "5551234". The "0#" and everything up to the next
            // '#' are dropped; without a further '#' only the "0#" goes.
            if (phoneNo.startsWith("0#")) {
                phoneNo = phoneNo.substring(2);
                int idx = phoneNo.indexOf("#");
                if (idx != -1) {
                    if (idx == phoneNo.length()) {
                        phoneNo = "";
                    } else {
                        phoneNo = phoneNo.substring(idx + 1);
                    }
                }
            } else if (phoneNo.startsWith("*") || phoneNo.startsWith("#")) {
                // Example: "*31#5551234" becomes "5551234". With no '#' the first '*' is used
                // instead, so "#31*555" becomes "555".
                phoneNo = phoneNo.substring(1);
                int idx = phoneNo.indexOf("#");
                if (idx == -1) {
                    idx = phoneNo.indexOf("*");
                }
                if (idx != -1) {
                    if (idx == phoneNo.length()) {
                        phoneNo = "";
                    } else {
                        phoneNo = phoneNo.substring(idx + 1);
                    }
                }
            }
        }

        return phoneNo;
    }
    /**
     * Checks to see if a phone number is hidden
     *
     * @param phoneNumber Phone number to verify
     * @return True if the phone is hidden
     */
    public static boolean isHiddenPhone(String phoneNumber) {
        // "-1", "-2" and their parenthesised forms count as hidden, as do null and empty input.
        // The comparison is exact, so " -1" does not.
        return phoneNumber == null || phoneNumber.length() == 0 || phoneNumber.compareTo("-1") == 0
                || phoneNumber.compareTo("(-1)") == 0 || phoneNumber.compareTo("-2") == 0
                || phoneNumber.compareTo("(-2)") == 0;
    }

    /**
     * Compares two phone numbers taking into account that these could have zip codes included.
     * The last 6 digits of each number are compared against the other number; numbers shorter
     * than 6 chars must match exactly.
     *
     * @param res1 First phone number
     * @param res2 Second phone number
     * @return True if the numbers match else false
     */
    public static boolean comparePhones(String res1, String res2) {
        // Return false if null is compared
        if (res1 == null || res2 == null) {
            return false;
        }

        // Normalize the phone numbers for comparison
        res1 = normalizePhone(res1);
        // Cannot return null here because both inputs were checked above.
        res2 = normalizePhone(res2);

        // Example: "+46 70 123 45 67" normalizes to "+46701234567", and its tail "234567" is found
        // inside "0701234567", so the two match. A tail shorter than six characters must equal the
        // whole other number; a six-character tail may appear anywhere in it.
        String resN1 = res1;
        if (resN1.length() > 6) {
            resN1 = resN1.substring(resN1.length() - 6);
        }

        if (resN1.length() < 6 && res2.compareTo(resN1) == 0) {
            return true;
        } else if (resN1.length() >= 6 && res2.contains(resN1)) {
            return true;
        }

        // The same test is repeated the other way round, so the order of the arguments doesn't
        // matter.
        String resN2 = res2;
        if (resN2.length() > 6) {
            resN2 = resN2.substring(resN2.length() - 6);
        }

        if (resN2.length() < 6 && res1.compareTo(resN2) == 0) {
            return true;
        } else if (resN2.length() >= 6 && res1.contains(resN2)) {
            return true;
        }

        return false;
    }

    /**
     * True as soon as any digit appears, so "abc1" passes. Null and digit-free strings give false.
     */
    public static boolean isValidPhoneNumber(String str) {
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (c >= '0' && c <= '9') {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isNumeric(String str) {
        try {
            // Accepts anything Double.parseDouble does, including "1e3", "NaN" and surrounding
            // whitespace. Null throws NullPointerException rather than returning false.
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Checks to see if the phoneNumber is correct length
     *
     * @param phoneNumber - The phonenumber
     * @return {@code true} If it is null, empty or too long, {@code false} If it isn't null, empty or too long.
     */
    public static boolean isIncorrectLength(String phoneNumber) {
        // Up to 127 characters passes; 128 or more is too long.
        return phoneNumber == null || TextUtils.isEmpty(phoneNumber) || phoneNumber.length() >= 128;
    }


    /**
     * Checks to see if the phoneNumber has illegal chars
     *
     * @param phoneNumber - String to check
     * @return {@code true} if it has, {@code false} if it doesn't
     */
    public static boolean hasIllegalChars(String phoneNumber) {
        // With limit 2 the split stops at the first match, so more than one piece means at least
        // one of : ! " ; < > = | & ? occurs, including at either end. The input must not be null.
        // ';' is also the separator in getCleanPhoneNo output.
        String[] seperated = phoneNumber.split("[:!\";<>=|&?]", 2);
        int num = seperated.length;

        // The string contains one of the characters
        if (num > 1) {
            return true;
        }
        return false;
    }


    /**
     * checks to see if the input on a cdoPhoneNumber is correct, and if it isn't it will call onSearchFailed with an error string
     *
     * @param cdoPhoneNumber  - the CDOPhoneNumber to check
     * @param searchListener  - A Search listener to call onSearchFailed on
     * @return {@code true} if it has errors, {@code false} if it hasn't
     */
    public static boolean hasInputErrors(CDOPhoneNumber cdoPhoneNumber, CDOSearchProcessListener searchListener) {
        if (cdoPhoneNumber != null && cdoPhoneNumber.getPhoneNumber() != null) {
            // Length is checked first, so a number failing both checks reports only the length
            // error. Each failure calls onSearchFailed at most once and returns true; a null
            // listener just skips the callback.
            if (isIncorrectLength(cdoPhoneNumber.getPhoneNumber())) {
                try {
                    // The exception is thrown and caught only to print a stack trace; it never
                    // leaves this method.
                    throw new Exception("Phonenumber is not correct length");
                } catch (Exception e) {
                    e.printStackTrace();
                    if (searchListener != null) {
                        searchListener.onSearchFailed("ERROR_PHONENUMBER_INCORRECT_LENGTH");
                    }
                }
                return true;
            }

            if (hasIllegalChars(cdoPhoneNumber.getPhoneNumber())) {
                try {
                    throw new Exception("Phonenumber contains illegal characters");
                } catch (Exception e) {
                    e.printStackTrace();
                    if (searchListener != null) {
                        searchListener.onSearchFailed("ERROR_PHONENUMBER_CONTAINS_ILLEGAL_CHARS");
                    }
                }
                return true;
            }
            return false;
        } else {
            // A null CDOPhoneNumber, or a null number inside it, is reported as
            // ERROR_PHONENUMBER_NULL.
            if (searchListener != null) {
                searchListener.onSearchFailed("ERROR_PHONENUMBER_NULL");
            }
            return true;
        }
    }


    /*
        Can be used to check for permission to read the call log
     */
    public static boolean hasReadCallLogPermission(Context context) {
        String model = Build.MANUFACTURER;
        ALog.INSTANCE.d(TAG, "model is = " + model);
        // Exact, case-sensitive match on Build.MANUFACTURER. Those devices always get false,
        // whatever was granted.
        if (model.equals(HUAWEI_MANUFACTURE)) {
            return false;
        }

        int hasPermission = context.getApplicationContext().checkCallingOrSelfPermission("android.permission.READ_CALL_LOG");

        ALog.INSTANCE.d(TAG, "Permission to read from log: " + hasPermission);
        return hasPermission == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Checks to see if number is part of the emergency list
     *
     * @param isoCountryCode The country code
     * @param number         The number to be checked
     */
    public static boolean isEmergenzyNumber(String isoCountryCode, String number) {
        ALog.INSTANCE.d(TAG, "mcc = " + isoCountryCode + " : number = " + number);
        boolean blocked = false;
        // Null input counts as not an emergency number.
        if (number == null || isoCountryCode == null) {
            return blocked;
        }

        // Looked up by the exact country code string passed in, and the number is compared as
        // given, so formatting characters or a different letter case make it miss.
        String[] categories = EmergencyNumbers.emergencyMap.get(isoCountryCode);

        if (categories != null) {
            for (String emergenyNumbers : categories) {
                if (emergenyNumbers.equals(number)) {
                    blocked = true;
                    break;
                }
            }
        }

        return blocked;
    }


    /**
     * Prints all extras in the given intent as a string used when debugging
     *
     * @param intent - The intent where the extras are placed
     * @return The extras as a string
     */
    public static String printIntentExtra(Intent intent) {
        StringBuilder extra = new StringBuilder();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int count = 0;
            for (String key : extras.keySet()) {
                extra.append(key).append("=").append(intent.getExtras().get(key));
                // A comma goes between entries only, e.g. "a=1,b=2".
                if (count < extras.size() - 1) {
                    extra.append(",");
                }

                count++;
            }
        }
        return extra.toString();
    }


    /**
     * Gets the state of the phone, state beinf incoming call, outgoing call or idle
     *
     * @param intent - The intent that broadcast the change
     * @return int representation: 0 for idle, 1 for ringing, 2 for off hook
     */
    public static int getPhoneState(Intent intent) {

        // Missing extras, a missing state or an unknown state string all give 0, idle. Mapping:
        // idle 0, ringing 1, off hook 2; getPhoneStateString reverses it.
        int ret = TelephonyManager.CALL_STATE_IDLE;

        Bundle extras = intent.getExtras();
        if (extras != null) {
            String phone_state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            if (phone_state == null) {
                return ret;
            }

            ALog.INSTANCE.d(TAG, "TelephonyManager.EXTRA_STATE: " + phone_state);

            if (TelephonyManager.EXTRA_STATE_IDLE.equals(phone_state)) {
                ret = TelephonyManager.CALL_STATE_IDLE;
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phone_state)) {
                //Outgoing/in-call
                ret = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(phone_state)) {
                //Incoming call
                ret = TelephonyManager.CALL_STATE_RINGING;
            }
        }

        return ret;
    }


    /**
     * Gets the string representation of the state given
     *
     * @param state - State integer, e.g. 2 for off hook
     * @return String representation e.g. {@link TelephonyManager#EXTRA_STATE_OFFHOOK}
     */
    public static String getPhoneStateString(int state) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE: {
                return TelephonyManager.EXTRA_STATE_IDLE;
            }
            case TelephonyManager.CALL_STATE_OFFHOOK: {
                return TelephonyManager.EXTRA_STATE_OFFHOOK;
            }
            case TelephonyManager.CALL_STATE_RINGING: {
                return TelephonyManager.EXTRA_STATE_RINGING;
            }
        }

        // Any other integer maps to idle.
        return TelephonyManager.EXTRA_STATE_IDLE;
    }

    /**
     * Checks if it is the first non-idle state
     * <p>
     * Iff it isn't the same as the last state and the new state is not idle
     *
     * @param lastState - Previous state
     * @param nowState  - The new/now state
     * @return {@code true} if it is, {@code false} if it isn't
     */
    public static boolean isNotIdleState(int lastState, int nowState) {
        if (nowState != TelephonyManager.CALL_STATE_IDLE && isFirstStateChange(lastState, nowState)) {
            return true;
        }

        return false;
    }


    /**
     * Checks if it is the first idle state
     * <p>
     * Iff it isn't the same as the last state and the new state is idle
     *
     * @param lastState - Previous state
     * @param nowState  - The new/now state
     * @return {@code true} if it is, {@code false} if it isn't
     */
    public static boolean isIdleState(int lastState, int nowState) {
        if (nowState == TelephonyManager.CALL_STATE_IDLE && isFirstStateChange(lastState, nowState)) {
            return true;
        }

        return false;
    }


    /**
     * Checks if the last state and now state are different
     *
     * @param lastState - Previous state
     * @param nowState  - The new/now state
     * @return {@code true} if it is, {@code false} if it isn't
     */
    public static boolean isFirstStateChange(int lastState, int nowState) {
        return lastState != nowState;
    }

    /**
     * Used to check if the screen is locked or the device is not interactive.
     *
     * @param context - Static context
     * @return Returns {@code true} if it is locked or not interactive, {@code false} otherwise.
     */
    public static boolean isDeviceLocked(Context context) {
        boolean isLocked = false;

        // First we check if the keyguard restricts input
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(context.KEYGUARD_SERVICE);
        // Either check alone marks the device as locked. A missing service counts as not locked.
        if (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode()) {
            isLocked = true;
        }

        // Secondly we check if the device is currently not interactive
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null && !powerManager.isInteractive()) {
            isLocked = true;
        }

        return isLocked;
    }

    /**
     * Checks if a broadcast should be processed: the new state is not idle, it differs from
     * the previous state and the previous state was not ringing.
     *
     * @param lastState
     * @param nowState
     * @return True if a broadcast should be processed
     */
    public static boolean isFirstBroadcast(int lastState, int nowState) {
        // Example: idle(0) to ringing(1) gives true, and idle to off hook(2) gives true. Ringing
        // to off hook gives false, so an answered incoming call is reported once, at ringing. Any
        // change to idle gives false.
        if (isNotIdleState(lastState, nowState) && lastState != TelephonyManager.CALL_STATE_RINGING) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if a broadcast should be processed: the new state is not idle, it differs from
     * the previous state and the previous state was not {@link TelephonyManager#EXTRA_STATE_RINGING}.
     *
     * @param lastState
     * @param nowState
     * @return True if a broadcast should be processed
     */
    public static boolean isFirstBroadcast(String lastState, String nowState) {
        // Same rule on the TelephonyManager state strings. Objects.equals lets either argument be
        // null, and a null nowState counts as not idle.
        if (!Objects.equals(nowState, TelephonyManager.EXTRA_STATE_IDLE) && !Objects.equals(lastState, nowState) && !Objects.equals(lastState, TelephonyManager.EXTRA_STATE_RINGING)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Extracts the country belonging to a phonenumber's calling code e.g. +46
     *
     * @param phone - The phone number
     * @return ALPHA2 code as a String e.g "SE" , "US" etc (ISO 3166) or an empty string if prefix is not in the list of prefixes
     */
    public static String getPhoneNumberISO(Context context, String phone) {
        Integer numberPrefix;
        try {
            String[] phoneSplit = splitPhoneNumber(context, phone);
            // Index 1 is the calling code, e.g. "+46701234567" gives 46. A null split, an empty
            // code or a non-numeric code throws here and yields "".
            numberPrefix = Integer.parseInt(phoneSplit[1]);
        } catch (Exception e) {
            return "";
        }

        if (numberPrefix != -1) {
            // Filled on first use and shared with the other lookups.
            if (mccCodeTable == null) {
                mccCodeTable = new PhoneCountryCodeHolder().getMccCodeTable();
            }
            if (mccCodeTable.containsKey(numberPrefix)) {
                return mccCodeTable.get(numberPrefix);
            }
        }
        return "";
    }

    public static boolean isPhoneNumberInEEA(Context context, String phone) {
        Integer numberPrefix;
        try {
            // Same extraction as getPhoneNumberISO; any failure counts as outside the list.
            String[] phoneSplit = splitPhoneNumber(context, phone);
            numberPrefix = Integer.parseInt(phoneSplit[1]);
        } catch (Exception e) {
            return false;
        }
        ALog.INSTANCE.d(Util.TAG, "isPhoneNumberInEEA()     numberPrefix = " + numberPrefix);

        if (numberPrefix != -1) {
            if (mccCodeTable == null) {
                mccCodeTable = new PhoneCountryCodeHolder().getMccCodeTable();
            }
            if (mccCodeTable.containsKey(numberPrefix)) {
                String cc = mccCodeTable.get(numberPrefix);
                ALog.INSTANCE.d(Util.TAG, "isPhoneNumberInEEA()    cc = " + cc);

                if (cc == null || cc.isEmpty()) {
                    return false;
                }

                String country = cc.toUpperCase();
                // This country list must stay the same as the one in isCountryInEEA.
                if (country.equals("AT") || country.equals("BE") || country.equals("BG")
                        || country.equals("HR") || country.equals("CY") || country.equals("CZ")
                        || country.equals("DK") || country.equals("EE") || country.equals("FI")
                        || country.equals("FR") || country.equals("DE") || country.equals("GR")
                        || country.equals("HU") || country.equals("IE") || country.equals("IT")
                        || country.equals("LV") || country.equals("LT") || country.equals("LU")
                        || country.equals("MT") || country.equals("NL") || country.equals("PL")
                        || country.equals("PT") || country.equals("RO") || country.equals("SK")
                        || country.equals("SI") || country.equals("ES") || country.equals("SE")
                        || country.equals("GB") || country.equals("IS") || country.equals("LI")
                        || country.equals("NO")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fetches the current sim country from the TelephonyManager
     *
     * @param context static context
     * @return The sim country
     */
    public static Country getSimCountry(Context context) {
        // Null when context is null, there is no TelephonyManager, no country matches, or anything
        // throws. An empty SIM ISO falls back to the device locale's country.
        if (context != null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {

                    String code = telephonyManager.getSimCountryIso();
                    if (TextUtils.isEmpty(code)) {
                        code = context.getResources().getConfiguration().locale.getCountry();
                    }
                    List<Country> allCountries = getAllCountries();
                    for (Country country : allCountries) {
                        if (country.getCode().toLowerCase().equalsIgnoreCase(
                                code.toLowerCase())) {
                            return country;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns a list of all the countries in the world
     *
     * @return The list of all countries in the world
     */
    public static List<Country> getAllCountries() {
        List<Country> list = new ArrayList<>();

        // Cached after the first build. Later calls return the same list instance, so display
        // names stay in the locale that was current at that build.
        if (allCountries != null) {
            ALog.INSTANCE.d(Util.TAG, "getAllCountries()     reusing country list to reduce ANRs");
            return allCountries;
        }

        ALog.INSTANCE.d(Util.TAG, "getAllCountries()     failed reusing country list ");

        // The display-name map is rebuilt on every call until the cache is set.
        createIsoCountryNameMap();
        // Make sure the country maps are initialized
        if (countryNameTableMap == null || countryCodeTableMap == null) {
            initPhoneMaps();
        }

        // Uses the phone codes map to iterate
        for (Map.Entry<String, String> entry : countryNameTableMap.entrySet()) {

            String code = entry.getValue();

            // If we have a code then add it to the list
            if (!TextUtils.isEmpty(code)) {

                // Every code in countryNameTableMap needs an entry in countryCodeTableMap,
                // otherwise toString() on the missing value throws.
                Country country = new Country(code,
                        getIsoCountryName(code.toUpperCase()), countryCodeTableMap.get(code).toString());

                // Countries that isComplete rejects are left out of both the list and the cache.
                if (country.isComplete()) {

                    list.add(country);
                }

            }

        }

        allCountries = list;
        return list;
    }

    /**
     * Returns the phone calling prefix of the given country code
     *
     * @param code The country code to find the prefix of
     * @return The phone prefix
     */
    public static String getPhonePrefix(String code) {
        // Null for an empty code or one missing from the table; otherwise the calling code as a
        // decimal string.
        if (!TextUtils.isEmpty(code)) {
            if (countryCodeTableMap == null) {
                countryCodeTableMap = new PhoneCountryCodeHolder().getCountryCodeTable();
            }
            if (countryCodeTableMap.containsKey(code)) {

                return (countryCodeTableMap.get(code) + "");
            }
        }

        return null;
    }

    //The isoCountryNameMap holds every country abbreviation and its full name
    private static HashMap<String, String> isoCountryNameMap;

    private static void createIsoCountryNameMap() {
        isoCountryNameMap = new HashMap<>();

        // Creates a map of all the all the countries
        for (String code : Locale.getISOCountries()) {
            // Code --> Country Name
            String countryName = new Locale("", code).getDisplayCountry();
            if (code != null && countryName != null) {
                isoCountryNameMap.put(code, countryName);
            }
        }
    }


    private static void initPhoneMaps() {
        PhoneCountryCodeHolder phoneCountryCodeHolder = new PhoneCountryCodeHolder();
        countryCodeTableMap = phoneCountryCodeHolder.getCountryCodeTable();
        countryNameTableMap = phoneCountryCodeHolder.getCountryNameTable();
    }

    /**
     * Its values are the country codes that getAllCountries turns into Country entries.
     */
    private static HashMap<String, String> countryNameTableMap;

    private static String getIsoCountryName(String iso2) {
        if (isoCountryNameMap != null) {
            return isoCountryNameMap.get(iso2);
        } else {
            // The map shouldn't be null but in case it is then make sure
            // we reinit it
            createIsoCountryNameMap();
            return isoCountryNameMap.get(iso2);
        }
    }

    public static String getPhoneNo(Context context, String phoneNo, Search search, String countryZipCode, boolean fromNotification) {
        // Unless called from a notification, a formatted number that differs from the raw call
        // number takes priority over every other input.
        if (!fromNotification && !CalldoradoApplication.getInstance(context).getPhoneState().getPhoneNumber().equals(CalldoradoApplication.getInstance(context).getPhoneState().getFormattedNumber())) {
            ALog.INSTANCE.d(Util.TAG, "getPhoneNo: Using formatted number from the server");
            return CalldoradoApplication.getInstance(context).getPhoneState().getFormattedNumber();
        }

        ALog.INSTANCE.d(Util.TAG, "getPhoneNo()    phoneNo = " + phoneNo);

        String rawNumber = null;
        if (search != null) {
            if (search.getItems() != null && !search.getItems().isEmpty() &&
                    search.getItems().get(0) != null && ((Item) search.getItems().get(0)).getPhones() != null &&
                    !((Item) search.getItems().get(0)).getPhones().isEmpty() && ((Item) search.getItems().get(0)).getPhones().get(0) != null) {
                rawNumber = ((Phone) ((Item) search.getItems().get(0)).getPhones().get(0)).getRawNumber();
            }

            // No raw number in the first search result, or the same number as given, means no
            // formatting.
            if (rawNumber == null) {
                return phoneNo;
            }

            if (rawNumber.equals(phoneNo)) {
                return phoneNo;
            }

            // The caller's countryZipCode is replaced by the one derived from the search result or
            // the SIM country.
            countryZipCode = getCountryZipCode(phoneNo, search, context);
            ALog.INSTANCE.d(Util.TAG, "search.phoneNo = " + ((Item) search.getItems().get(0)).getPhones() +
                    ",        countryZipCode = " + countryZipCode);
        } else if (countryZipCode != null) {
            ALog.INSTANCE.d(Util.TAG, "prefix not null");
            // Example: "46" and "701234567" give "+46701234567". Since search is null here, this
            // is returned unformatted at the check below.
            phoneNo = '+' + countryZipCode + phoneNo;
        } else {
            ALog.INSTANCE.d(Util.TAG, "returning number as defined by server");
            return phoneNo;
        }

        if (phoneNo == null) {
            return phoneNo;
        }

        ALog.INSTANCE.d(Util.TAG, "phoneNo not null");
        // The parenthesised formatting below only applies on the search path.
        if (search == null || phoneNo.isEmpty()) {
            return phoneNo;
        }

        // Put phone number into a more readable format with the country code in parenthesis
        if (phoneNo.charAt(0) == '+') {
            // World readable formatted number
            if (!countryZipCode.isEmpty() && phoneNo.substring(1, countryZipCode.length() + 1).equals(countryZipCode)) {
                // Getting world readable number
                phoneNo = "(" + phoneNo;
                // For "46" this is 4: the added "(", the "+" and two digits. "+46701234567"
                // becomes "(+46)701234567", with no space after the parenthesis.
                int spaceIndex = countryZipCode.length() + 2;

                String preSpace = phoneNo.substring(0, spaceIndex); // getting "(<countrycode>"
                String postSpaceString = phoneNo.substring(spaceIndex); // getting rest of phone number
                preSpace += ")"; //Getting "(<countrycode>)"
                phoneNo = preSpace + postSpaceString;
            }
        } else if (phoneNo.length() > 3 && phoneNo.startsWith("00") && phoneNo.substring(2, countryZipCode.length() + 2).equals(countryZipCode)) {
            // World readable formatted number
            phoneNo = "(" + phoneNo;
            // For "46" this is 5: the added "(", two zeros and two digits. "0046701234567" becomes
            // "(0046) 701234567", with a space.
            int spaceIndex = countryZipCode.length() + 3;

            ALog.INSTANCE.d(Util.TAG, "First space index: " + spaceIndex);
            String preSpace = phoneNo.substring(0, spaceIndex); // getting "(<countrycode>"
            ALog.INSTANCE.d(Util.TAG, "Pre space string: " + preSpace);

            String postSpaceString = phoneNo.substring(spaceIndex); // getting rest of phone number

            preSpace += ")"; //Getting "(<countrycode>)"

            phoneNo = preSpace + " " + postSpaceString;
        }

        return phoneNo;
    }

    public static String getCountryZipCode(String phoneNo, Search search, Context context) {
        // Set zip to empty
        String zip = "";
        String country;

        if (phoneNo == null || phoneNo.length() <= 1) {
            return "";
        }

        country = null;
        if (search != null && Search.hasCountryCode(search) && search.getItems() != null && search.getItems().size() > 0 && ((Item) search.getItems().get(0)).getAddresses() != null && ((Item) search.getItems().get(0)).getAddresses().size() > 0) {
            // Country of the top search result
            country = ((Address) ((Item) search.getItems().get(0)).getAddresses().get(0)).getCountryIso();
            ALog.INSTANCE.d(Util.TAG, "getCountryZipCode()     country = " + country);
        }

        // Get all countries and loop through them to find the zip code
        List<Country> countryList = getAllCountries();

        //First loop will check search result countryZip code
        for (Country c : countryList) {
            // First pass: the search result's country ISO is matched against each code or name,
            // ignoring case.
            if ((country != null && c != null && c.getCode() != null && c.getCode().toLowerCase().equals(country.toLowerCase())) ||
                    (country != null && c != null && c.getName() != null && c.getName().toLowerCase().equals(country.toLowerCase()))) {
                zip = c.getZipCode();
                ALog.INSTANCE.d(Util.TAG, "getCountryZipCode()    zipCode found in loop1    zip = " + zip);

                return zip;
            }
        }
        String simCountryCode = "";
        //Second loop will use the sim country and check for that one
        Country  simCountryName = getSimCountry(context);
        if(simCountryName != null)
        simCountryCode = simCountryName.getCode();
        // There is no break, so if several entries match the SIM code, the last match's calling
        // code is kept. With no match zip stays "".
        for (Country c : countryList) {
            if ((country != null && c != null && c.getCode() != null && c.getCode().toLowerCase().equals(simCountryCode.toLowerCase())) ||
                    (country != null && c != null && c.getName() != null && c.getName().toLowerCase().equals(simCountryCode.toLowerCase()))) {
                zip = c.getZipCode();
                ALog.INSTANCE.d(Util.TAG, "getCountryZipCode()    zipCode found in loop2    zip = " + zip);
            }
        }

        return zip;
    }

    // Extract country code or country name to scrape on
    public static Country extractCountryFromNumber(Context context, Search search, String phoneNo) {
        if (phoneNo == null || phoneNo.length() <= 1) {
            return null;
        }

        String country = null;
        if (search != null && Search.hasCountryCode(search)) {
            country = ((Address) ((Item) search.getItems().get(0)).getAddresses().get(0)).getCountry();
        }

        // Get all countries and loop through them to find the zip code
        List<Country> countryList = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            // Locale.getCountry returns the region code itself, so each Country built here carries
            // the ISO code as its name too.
            countryList.add(new Country(code, new Locale("", code).getCountry()));
        }

        for (Country c : countryList) {
            if ((country != null && c != null && c.getCode() != null && c.getCode().toLowerCase().equals(country.toLowerCase())) ||
                    (country != null && c != null && c.getName() != null && c.getName().toLowerCase().equals(country.toLowerCase()))) {
                ALog.INSTANCE.d(Util.TAG, "returning country for scraping: " + c.getName());
                return c;
            }
        }

        ALog.INSTANCE.d(Util.TAG, "failed to extract country first loop");
        // Check if we were successful, if false continue search
        Country result = null;

        String simCountry = null;
        TelephonyManager telMngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {

            if (telMngr.getSimCountryIso() != null) {
                simCountry = telMngr.getSimCountryIso();
                // Falls back to the device locale only when the SIM ISO is empty. Any exception,
                // including a missing TelephonyManager, gives null.
                if (simCountry != null && !TextUtils.isEmpty(simCountry)) {
                    for (Country c : countryList) {
                        if (c.getCode().toLowerCase().equalsIgnoreCase(
                                simCountry.toLowerCase())) {
                            result = c;
                            break;
                        }
                    }
                } else {
                    simCountry = context.getResources().getConfiguration().locale.getCountry();
                    for (Country c : countryList) {
                        if (c.getCode().toLowerCase().equalsIgnoreCase(simCountry.toLowerCase())) {
                            result = c;
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            return null;
        }

        if (result != null) {
            return result;
        } else {
            return null;
        }
    }


    /**
     * Returns {national part, calling code}. "70123;46" gives {"70123", "46"}. "070123;" gives
     * {"070123", ""} because split drops the trailing empty string. Input with more than one ';'
     * returns every piece. Input with no ';' gives {"", number}, so index 1 then holds the whole
     * number. Null when getCleanPhoneNo returns null.
     */
    public static String[] splitPhoneNumber(Context context, String phone) {
        String fullNumber = getCleanPhoneNo(context, phone);

        ALog.INSTANCE.d(Util.TAG, "fullNumber = " + fullNumber);
        if (fullNumber != null && fullNumber.contains(";")) {
            String[] split = fullNumber.split(";");

            if (split.length == 1) {
                return new String[]{
                        split[0], ""
                };
            } else {
                return split;
            }
        } else if (fullNumber != null) {
            return new String[]{
                    "", fullNumber
            };
        } else {
            return null;
        }
    }

    /**
     * Returns "<national part>;<calling code>", or null for null, empty or unmatched input.
     * Examples: "+46 70 123" gives "70123;46", "0046 70123" gives "70123;46", "(46)70123" gives
     * "70123;46", and a local "070123" with a SIM country of calling code 46 gives "070123;46".
     * When the SIM country can't be read the part after ';' is empty, and if getZipCode throws
     * NullPointerException the number comes back with no ';' at all.
     */
    public static String getCleanPhoneNo(Context context, String phone) {
        ALog.INSTANCE.d(Util.TAG, "getCleanPhoneNo()    phone1 = " + phone);
        String merged = null;

        if (phone != null && !phone.isEmpty()) {
            if (phone.charAt(0) == '+') {
                phone = phone.substring(1).replaceAll("\\s+", "");
                merged = '+' + phone;
            } else {

                phone = phone.replaceAll("\\s+", "");
                merged = phone;
            }
        }

        if (countryCodeTableMap == null) {
            countryCodeTableMap = new PhoneCountryCodeHolder().getCountryCodeTable();
        }

        ALog.INSTANCE.d(Util.TAG, "getCleanPhoneNo()    phone = " + merged);
        if (merged != null) {
            if (merged.length() <= 1) {
                String countryZipCode = "";
                if (getSimCountry(context) != null) {
                    try {
                        countryZipCode = getSimCountry(context).getZipCode();
                    } catch (NullPointerException e) {
                        ALog.INSTANCE.d(Util.TAG, "getCleanNo()   phone = " + merged);
                        return merged;
                    }
                }
                return merged + ";" + countryZipCode;
            }

            // Only reached with at least two characters, so substring(0, 2) is in range. A number
            // not starting with '+', "00" or '(' is treated as national and gets the SIM country's
            // calling code.
            if (!(merged.charAt(0) == '+') && !(merged.substring(0, 2).equals("00")) && !(merged.charAt(0) == '(')) {
                String countryZipCode = "";
                ALog.INSTANCE.d(Util.TAG, "getCleanPhoneNo()    phone3 = ");
                if (getSimCountry(context) != null) {
                    try {
                        countryZipCode = getSimCountry(context).getZipCode();
                    } catch (NullPointerException e) {
                        ALog.INSTANCE.d(Util.TAG, "getCleanNo()   phone = " + merged);
                        return merged;
                    }
                }
                ALog.INSTANCE.d(Util.TAG, "getCleanNo()   phone + \";\" + countryZipCode = " + merged + ";" + countryZipCode);
                return merged + ";" + countryZipCode;
            }

            // The first entry whose calling code matches wins. HashMap iteration order is not
            // fixed, so where one calling code is a prefix of another (1 and a longer code
            // beginning with 1), either of them may be picked.
            for (Map.Entry<String, Integer> phoneCodeEntry : countryCodeTableMap.entrySet()) {
                String countryZipCode = "";
                String countryZipCodeAdjusted = phoneCodeEntry.getValue() + "";

                if (merged.charAt(0) == '+' && merged.length() > countryZipCodeAdjusted.length() && merged.substring(1, (countryZipCodeAdjusted.length() + 1)).equals(countryZipCodeAdjusted)) {
                    return merged.substring((countryZipCodeAdjusted.length() + 1)) + ";" + countryZipCodeAdjusted;
                } else if (merged.substring(0, 2).equals("00") && merged.length() > (countryZipCodeAdjusted.length() + 1) && merged.substring(2, (countryZipCodeAdjusted.length() + 2)).equals(countryZipCodeAdjusted)) {
                    return merged.substring((countryZipCodeAdjusted.length() + 2)) + ";" + countryZipCodeAdjusted;
                } else if (merged.charAt(0) == '(' && merged.contains(")") && merged.length() > merged.indexOf(')') && merged.substring(0, merged.indexOf(')')).contains(countryZipCodeAdjusted)) {
                    countryZipCode = countryZipCodeAdjusted;
                    ALog.INSTANCE.d(Util.TAG, "getCleanNo()   phone.substring(phone.indexOf(')') + 1) + \";\" + countryZipCode = " + merged.substring(merged.indexOf(')') + 1) + ";" + countryZipCode);
                    return merged.substring(merged.indexOf(')') + 1) + ";" + countryZipCode;
                }
            }
        }

        return null;
    }

    /**
     * Gets the foreign country of a number based on prefix and locale
     * 1. Extract number prefix
     * 2. Get ISO code from prefix
     * 3. Get country by ISO code and current locale
     *
     * @param context The context
     * @param rawNumber The phone number
     * @param returnNullOnSimCountry Do we ignore if the number is from the users country
     *
     * @return The name of the country e.g. Belgium
     */
    public static String getForeignCountryName(Context context, String rawNumber, boolean returnNullOnSimCountry) {
        try {
            String[] phoneSplit = splitPhoneNumber(context, rawNumber);
            // Index 1 of the split is the calling code.
            String prefix = phoneSplit == null ? null : phoneSplit[1];
            ALog.INSTANCE.d(Util.TAG, "getForeignCountryName()    phoneNumber = " + rawNumber + ",      prefix = " + prefix);
            if (returnNullOnSimCountry) {
                // If prefix matches the sim country calling code ignore the number
                if (prefix == null) {
                    return null;
                }
                // If the SIM country can't be resolved, the exception is caught below and null is
                // returned.
                if (prefix.equals(getSimCountry(context).getZipCode())) {
                    return null;
                }
            }

            if (countryCodeTableMap == null) {
                countryCodeTableMap = new PhoneCountryCodeHolder().getCountryCodeTable();
            }

            if (mccCodeTable == null) {
                mccCodeTable = new PhoneCountryCodeHolder().getMccCodeTable();
            }

            String numberPrefix = prefix;
            String countryName = null;
            ALog.INSTANCE.d(Util.TAG, "zipOk: " + prefix);

            if (numberPrefix != null) {
                Integer phoneZipCode;

                try {
                    phoneZipCode = Integer.parseInt(numberPrefix);
                } catch (NumberFormatException e) {
                    phoneZipCode = null;
                }

                String cc;

                if (phoneZipCode != null && mccCodeTable.containsKey(phoneZipCode)) {
                    cc = mccCodeTable.get(phoneZipCode);
                } else {
                    cc = null;
                }

                // A null cc makes the Locale constructor throw NullPointerException, which the
                // outer catch turns into null.
                countryName = new Locale("", cc).getDisplayCountry();
                ALog.INSTANCE.d(Util.TAG, "extracted countryCode: " + prefix +
                        ",     countryName: " + countryName +
                        ",      phoneZipCode = " + phoneZipCode);
            }

            return countryName;

        } catch (Exception e) {
            return null;
        }
    }


    public static boolean isCountryInEEA (Context context) {
        String currentCode = "";

        try {
            // Country source order: SIM, then network, then device locale. Each step only runs
            // when the previous one left the code empty, and an exception just leaves the code as
            // it was.
            currentCode = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(currentCode)) {
            try {
                currentCode =  ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(currentCode)) {
            try {
                currentCode = context.getResources().getConfiguration().locale.getCountry();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ALog.INSTANCE.d(Util.TAG, "isCountryInEEA code " + currentCode);

        if (!TextUtils.isEmpty(currentCode)) {
            String country = currentCode.toUpperCase();
            // Same list as in isPhoneNumberInEEA; change both together.
            if (country.equals("AT") || country.equals("BE") || country.equals("BG")
                    || country.equals("HR") || country.equals("CY") || country.equals("CZ")
                    || country.equals("DK") || country.equals("EE") || country.equals("FI")
                    || country.equals("FR") || country.equals("DE") || country.equals("GR")
                    || country.equals("HU") || country.equals("IE") || country.equals("IT")
                    || country.equals("LV") || country.equals("LT") || country.equals("LU")
                    || country.equals("MT") || country.equals("NL") || country.equals("PL")
                    || country.equals("PT") || country.equals("RO") || country.equals("SK")
                    || country.equals("SI") || country.equals("ES") || country.equals("SE")
                    || country.equals("GB") || country.equals("IS") || country.equals("LI")
                    || country.equals("NO")) {
                return true;
            }
        }

        return false;
    }


    public static boolean isUserInUSA (Context context) {
        String currentCode = "";

        try {
            // Same SIM, network, locale fallback as isCountryInEEA.
            currentCode = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(currentCode)) {
            try {
                currentCode =  ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(currentCode)) {
            try {
                currentCode = context.getResources().getConfiguration().locale.getCountry();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        ALog.INSTANCE.d(Util.TAG, "isUserInUSA: cc:" + currentCode);

        if (!TextUtils.isEmpty(currentCode)) {
            String country = currentCode.toUpperCase();
            if (country.equals("US")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gets the country translated to the device locale
     *
     * @param context        The context
     * @param countryZipCode The country code
     * @return Returns the country translated to the device locale, or null if it matches the sim country
     */
    public static String getCountryLocaleTranslated(Context context, String countryZipCode, boolean returnNullOnSimCountry) {
        // Null, empty or equal to the SIM country's calling code gives null.
        Country simCountry = getSimCountry(context);
        if (countryZipCode == null || countryZipCode.isEmpty() || (simCountry != null && countryZipCode.equals(simCountry.getZipCode()))) {
            return null;
        } else {
            String countryName = new Locale("", countryZipCode).getDisplayCountry();
            ALog.INSTANCE.d(Util.TAG, "Translated countryName: " + countryName);
            return countryName;
        }
    }
    private final static String AFTERCALL_TAG = "AftercallActivity";

    public static void handleCallClick(final Activity context, String phoneNumber) {
        ALog.INSTANCE.d(AFTERCALL_TAG, "oncall clicked phoneNumber=" + phoneNumber);
        if (phoneNumber != null && !phoneNumber.isEmpty()) {

            int targetSdkVersion;
            try {
                final PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                targetSdkVersion = info.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
                ALog.INSTANCE.d(AFTERCALL_TAG, "NameNotFoundException: " + e.getMessage());
                // When package info can't be read, 23 is assumed, which takes the first branch.
                targetSdkVersion = Build.VERSION_CODES.M;
            }
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                ALog.INSTANCE.d(AFTERCALL_TAG, "On android M");
                if (PermissionUtil.isPermissionGranted(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
                    ALog.INSTANCE.d(AFTERCALL_TAG, "On android M - On has permissions");
                    IntentUtil.callIntent(context, phoneNumber, new GenericCompletedListener() {
                        @Override
                        public void onComplete(Object result) {
                            Toast.makeText(context,
                                    LocalizedStrings.getInstance(context).callFailedMessage,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The activity finishes right after handing off the call; a failed call shows
                    // a toast from the listener.
                    context.finish();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                            Manifest.permission.READ_PHONE_STATE)) {
                        // If a rationale should be shown, the user is sent to settings instead of
                        // being asked again.
                        IntentUtil.goToSettings(context);
                    } else {
                        ALog.INSTANCE.d(AFTERCALL_TAG, "On android M - On needs permissions");
                        List<String> permissionList = new ArrayList<>();
                        permissionList.add(Manifest.permission.READ_PHONE_STATE);
                        // Request code 68. The result goes to the CallerIdActivity instance, not
                        // to the activity passed in.
                        ActivityCompat.requestPermissions(CallerIdActivity.getInstance(),
                                permissionList.toArray(new String[permissionList.size()]), 68);
                    }
                }
            } else {
                ALog.INSTANCE.d(AFTERCALL_TAG, "Under android M");
                if (PermissionUtil.isPermissionGranted(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
                    ALog.INSTANCE.d(AFTERCALL_TAG, "Under android M - has permission, phone=" + phoneNumber +
                            " targetSdkVersion=" + targetSdkVersion + ", Build.VERSION.SDK_INT=" +
                            Build.VERSION.SDK_INT);

                    IntentUtil.callIntent(context, phoneNumber, new GenericCompletedListener() {
                        @Override
                        public void onComplete(Object result) {
                            Toast.makeText(context,
                                    LocalizedStrings.getInstance(context).callFailedMessage,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    context.finish();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                            Manifest.permission.READ_PHONE_STATE)) {
                        IntentUtil.goToSettings(context);
                    } else {
                        ALog.INSTANCE.d(AFTERCALL_TAG, "Under android M - needs permission");
                        List<String> permissionList = new ArrayList<>();
                        permissionList.add(Manifest.permission.READ_PHONE_STATE);
                        ActivityCompat.requestPermissions(CallerIdActivity.getInstance(),
                                permissionList.toArray(new String[permissionList.size()]), 68);
                    }

                }
            }


        } else {
            ALog.INSTANCE.d(AFTERCALL_TAG, "onCall()   number is empty     device = " + Build.VERSION.SDK_INT);

            // Without a number: if READ_CALL_LOG is declared but not granted, it is requested
            // (code 70) or explained in a dialog. Otherwise the dialer opens empty.
            if (PermissionsUtil.isPermissionOnManifest(context, Manifest.permission.READ_CALL_LOG) &&
                    !PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_CALL_LOG)) {
                ALog.INSTANCE.d(AFTERCALL_TAG, "onCall() 1");
                // When a rationale is expected the permission is requested directly; otherwise a
                // dialog offers the app's settings page.
                if (context.shouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG)) {
                    ALog.INSTANCE.d(AFTERCALL_TAG, "onCall() 2");
                    String[] permissions = new String[1];
                    permissions[0] = Manifest.permission.READ_CALL_LOG;
                    ActivityCompat.requestPermissions(context, permissions, 70);
                } else {
                    ALog.INSTANCE.d(AFTERCALL_TAG, "onCall() 3");
                    Dialog callDialog = CustomizationUtil.getMaterialDesignDialog(context, "",
                            LocalizedStrings.getInstance(context).permissionDialogMessage,
                            LocalizedStrings.getInstance(context).permissionDialogPositiveButton,
                            LocalizedStrings.getInstance(context).permissionDialogNegativeButton, new CustomizationUtil.MaterialDialogListener() {
                                @Override
                                public void onButtonYes(Dialog dialog) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                    intent.setData(uri);
                                    context.startActivity(intent);
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }

                                @Override
                                public void onButtonNo(Dialog dialog) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                    callDialog.show();
                }
            } else {
                ALog.INSTANCE.d(AFTERCALL_TAG, "onCall() 4");
                // No number is set, so the dialer opens empty.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                context.startActivity(intent);
            }
        }
    }
}
