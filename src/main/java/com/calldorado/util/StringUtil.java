/*
 * Static helpers for an Android SDK: time and greeting text, MD5 hex digests, phone-number prefix
 * stripping, a semicolon-separated key=value format, Unicode-escape and UTF-8 text cleanup, and
 * clickable text spans. The key=value helpers share one path: getExInfoValue, addExInfoKeyValue
 * and replaceExInfoKeyValue parse through exInfoToArray into StringUtilEntry lists. The two that
 * write then serialize back with arrayToExeInfo, so values are URL-decoded when read and
 * re-encoded when written. calculateSunTime delivers its result only through a callback after a
 * location lookup completes. highLightTextAndAddUrlPattern calls highLightTextAndAddUrl for each
 * match it finds, and generateString reads bytes from pixels of a drawable whose name getInfo
 * builds with intToByteArray.
 */
package com.calldorado.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Location;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.ui.aftercall.card_list.LocationHelper;
import com.calldorado.stats.AutoGenStats;
import com.calldorado.util.constants.PhoneCountryCodeHolder;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.LocalizedStrings;

public class StringUtil {
    private static final String TAG = CalldoradoApplication.class.getSimpleName();

    /**
     * Callback for calculateSunTime; it receives the filled-in sunrise/sunset text, or null when
     * no location or sun times could be computed.
     */
    public interface CalculateSunTimeFinished {
        void calculateFinished(String sunTime);
    }

    /**
     * @return a String that consists of current time
     */
    public static String getPrettyTime() {
        // 24-hour time with milliseconds after a colon, for example "14:05:09:123", in the default
        // locale.
        return new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault()).format(System.currentTimeMillis());

    }

    /**
     * @param in the string to be converted to md5 value
     * @return a String that that consists of the inputted value converted to a md5 string
     */
    public static final String md5(final String in) {
        // Produces the 32-character lowercase hex form of the MD5 digest, or "" if the platform
        // has no MD5 provider.
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes() with no argument uses the platform default charset, so the same text
            // gives the same digest only when that charset matches.
            digest.update(in.getBytes());
            byte[] bytes = digest.digest();
            StringBuffer sb = new StringBuffer();
            for (byte item : bytes) {
                // Masking with 0xFF turns the signed byte into 0..255; without it a byte such as
                // -1 would become "ffffffff" instead of "ff".
                String hex = Integer.toHexString(item & 0xFF);
                // pad each byte to two hex digits
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return ("");
    }

    /**
     * @param context Activity context
     * @param date Time in ms
     * @return A string (Today, Yesterday, "%date%")
     */
    public static String getPrettyDate(Context context, long date) {
        // Chooses between the localized "today", the localized "yesterday" and a formatted date by
        // comparing only the DAY_OF_YEAR fields of the current time and the given time.
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(date);
        String prettyDate = "";
        if (then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            prettyDate = LocalizedStrings.getInstance(context).today;
        } else if (then.get(Calendar.DAY_OF_YEAR) + 1 == now.get(Calendar.DAY_OF_YEAR)) {
            prettyDate = LocalizedStrings.getInstance(context).yesterday;
        } else {
            // Any other day is shown with abbreviated weekday and month and no year; the exact
            // order and wording come from the device locale.
            prettyDate = DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        }

        return prettyDate;
    }

    /**
     * @param str String to check
     * @param radix 10 if decimal value
     * @return boolean
     */
    public static boolean isInteger(String str, int radix) {
        // An empty string is rejected here; a null string throws NullPointerException on this
        // call.
        if (str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // One leading minus is allowed, so "-12" passes and "-" on its own fails; a plus sign
            // or a minus in any other position fails the digit check.
            if (i == 0 && str.charAt(i) == '-') {
                if (str.length() == 1) {
                    return false;
                } else {
                    continue;
                }
            }
            // Character.digit returns -1 for characters that are not valid in the radix, so "1a"
            // passes with radix 16 but fails with radix 10.
            if (Character.digit(str.charAt(i), radix) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param context activity context
     * @return Good evening! / Good afternoon! etc
     */
    public static String getGreeting(Context context) {
        // Morning is the default and covers hours 0 to 11; hours 12 to 16 become afternoon and 17
        // to 23 evening.
        String greetString = LocalizedStrings.getInstance(context).goodMorning;
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour >= 12 && hour < 17) {
            greetString = LocalizedStrings.getInstance(context).goodAfternoon;
        } else if (hour >= 17 && hour < 24) {
            greetString = LocalizedStrings.getInstance(context).goodEvening;
        }
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        // The client-configured language takes priority and the device locale is used only when
        // none is set.
        String lang = (configs.getClientConfig().getLanguage() == null ? Locale.getDefault().getLanguage() : configs.getClientConfig().getLanguage());
        // Hungarian switches to afternoon from hour 10 and Dutch keeps afternoon until hour 17,
        // overriding the evening choice made above for hour 17 in Dutch.
        if (lang.equals("hu") && hour >= 10 && hour < 17) {
            greetString = LocalizedStrings.getInstance(context).goodAfternoon;
        }
        if (lang.equals("nl") && hour >= 12 && hour < 18) {
            greetString = LocalizedStrings.getInstance(context).goodAfternoon;
        }
        // Spanish gets an opening inverted exclamation mark; every language gets a closing "!",
        // for example "¡Buenas tardes!".
        if (lang.equals("es")) {
            greetString = "¡" + greetString;
        }
        greetString += "!";
        return greetString;

    }

    /**
     * Fetches the device location asynchronously and, in the callback, computes today's sunrise
     * and sunset with zenith offset 0.0. It passes the localized sentence or null to the listener,
     * so callers must not expect a result when this method returns.
     */
    public static void calculateSunTime(Context context, @NonNull final CalculateSunTimeFinished listener) {
        try {
            // The date and time zone are captured once, before the lookup, so the sun times refer
            // to the day on which the call was made.
            final Calendar now = Calendar.getInstance();
            CalldoradoApplication calldoradoApplication = CalldoradoApplication.getInstance(context);

            new LocationHelper().fetchLocation(context, new LocationHelper.LocationCallback() {
                @Override
                public void locationFetched(Address address, Location location) {

                    Calendar sunriseCal;
                    Calendar sunsetCal;

                    // A location without a resolved address yields null; only the address
                    // coordinates are used, not the Location argument.
                    if (address != null) {
                        ALog.INSTANCE.d(TAG, address.getCountryName());
                        sunriseCal = SunriseSunsetCalculator.getSunrise(address.getLatitude(), address.getLongitude(), now.getTimeZone(), now, 0.0);
                        sunsetCal = SunriseSunsetCalculator.getSunset(address.getLatitude(), address.getLongitude(), now.getTimeZone(), now, 0.0);

                        if (sunriseCal != null && sunsetCal != null) {
                            String theString = LocalizedStrings.getInstance(context).sunriseSunsetText;
                            // The localized template holds placeholders "XX:XX" and "YY:YY" that
                            // are replaced with sunrise and sunset in the device's 12- or 24-hour
                            // time format.
                            theString = theString.replace("XX:XX", DateFormat.getTimeFormat(context).format(sunriseCal.getTime()));
                            theString = theString.replace("YY:YY", DateFormat.getTimeFormat(context).format(sunsetCal.getTime()));

                            listener.calculateFinished(theString);
                            return;
                        }

                        // Reached when the calculator returns no sunrise or no sunset for the
                        // position.
                        listener.calculateFinished(null);
                    } else {
                        listener.calculateFinished(null);
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            // Failures while starting the lookup are reported through the same null result, so the
            // listener is called in this case as well.
            listener.calculateFinished(null);
        }
    }

    // Strips a leading international prefix ("+", "00" or a bracketed country code) from the number
    public static String getCleanPhoneNo(String phoneNo) {
        // Null or one-character input skips all checks and falls through to return null. Numbers
        // without a "+", "00" or "(" prefix are returned unchanged.
        if (phoneNo != null && phoneNo.length() > 1) {
            if (phoneNo.charAt(0) != '+' && !phoneNo.substring(0, 2).equals("00") && phoneNo.charAt(0) != '(') {
                return phoneNo;
            }
            PhoneCountryCodeHolder pccHolder = new PhoneCountryCodeHolder();
            Map<String, Integer> tempCountryCodeTable = pccHolder.getCountryCodeTable();

            // Country codes are tried in the table's iteration order and the first one that fits
            // is stripped. When one code is a prefix of another, such as 1 and 12, the table order
            // decides the result.
            for (Map.Entry<String, Integer> currentEntry : tempCountryCodeTable.entrySet()) {
                String countryCode = currentEntry.getValue() + "";

                // "+4512345678" with code 45 checks characters 1..2, finds "45" and returns
                // "12345678".
                if (phoneNo.charAt(0) == '+' && phoneNo.length() > countryCode.length() && phoneNo.substring(1, countryCode.length() + 1).equals(countryCode)) {
                    int start = countryCode.length() + 1;
                    return phoneNo.substring(start);
                }
                else if (phoneNo.substring(0, 2).equals("00") && phoneNo.length() > countryCode.length() + 1 && phoneNo.substring(2, countryCode.length() + 2).equals(countryCode)) {
                    // "004512345678" with code 45 starts after the "00" and the code, at index 4,
                    // and returns "12345678".
                    int start = countryCode.length() + 2;
                    return phoneNo.substring(start);
                }
                else if (phoneNo.charAt(0) == '(' && phoneNo.contains(")") && phoneNo.length() > phoneNo.indexOf(')') && phoneNo.substring(0, phoneNo.indexOf(')')).contains(countryCode)){
                    // For a bracketed prefix the code only has to appear somewhere before ")", and
                    // everything after ")" is kept, so "(45) 1234" returns " 1234" with its
                    // leading space.
                    int start = phoneNo.indexOf(')')+1;
                    return phoneNo.substring(start);
                }
            }
        }
        ALog.INSTANCE.d("AftercallActivity", "getCleanPhoneNo()   phone = " + phoneNo);
        // Null here means that a prefixed number matched no known country code, or that the input
        // was null or too short.
        return null;
    }

    /**
     * Parses "k1=v1;k2=v2" into entries in order, URL-decoding each value as UTF-8. Null or empty
     * input yields an empty list, never null.
     */
    public static ArrayList<StringUtilEntry> exInfoToArray(String exInfo) {
        String[] listArray;
        ArrayList<StringUtilEntry> array = new ArrayList<StringUtilEntry>();

        if (exInfo != null && exInfo.length() > 0) {

            listArray = exInfo.split(";");
            for (int i = 0; i < listArray.length; i++) {
                // Entries must split into exactly two parts: "a=" (trailing empty part dropped by
                // split) and "a=b=c" are both skipped, as are any entries without "=".
                String[] strArray = listArray[i].split("=");
                if (strArray.length == 2) {
                    try {
                        // Decoding turns "+" into a space and %XX into characters; a malformed %
                        // sequence makes URLDecoder throw IllegalArgumentException, which is not
                        // caught here.
                        array.add(new StringUtilEntry(strArray[0], URLDecoder.decode(strArray[1], "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            }
        }
        return array;
    }


    /**
     * Reverse of exInfoToArray: joins entries as key=encodedValue separated by ";". A null or
     * empty list returns null, not "".
     */
    public static String arrayToExeInfo(ArrayList<StringUtilEntry> array) {
        String exeInfoString = null;

        if (array != null && array.size() > 0) {
            exeInfoString = "";
            for (StringUtilEntry entry : array) {
                // The separator is added only before the second and later entries, so no leading
                // or trailing ";" is produced.
                if (exeInfoString.length() > 0) {
                    exeInfoString = exeInfoString + ";";
                }
                try {
                    // Only the value is URL-encoded, so ";" and "=" inside values survive a round
                    // trip, for example ("name","John Doe") becomes "name=John+Doe". Keys are
                    // written as is.
                    exeInfoString = exeInfoString + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        return exeInfoString;
    }


    /**
     * Returns the decoded value of the first entry whose key equals the given key exactly, or null
     * when the input is null or the key is absent.
     */
    public static String getExInfoValue(String exInfo, String key) {
        String value = null;
        ArrayList<StringUtilEntry> tempArray = null;

        if (exInfo != null) {
            tempArray = exInfoToArray(exInfo);
            if (tempArray != null) {
                for (StringUtilEntry entry : tempArray) {
                    if (entry.getKey() != null && entry.getKey().compareTo(key) == 0) {
                        value = entry.getValue();
                        break;
                    }
                }
            }
        }
        return value;
    }


    /**
     * Always appends, even when the key already exists, so duplicates can build up; getExInfoValue
     * would then still return the earlier one. Null input is treated as an empty list.
     */
    public static String addExInfoKeyValue(String exInfo, String key, String value) {
        ArrayList<StringUtilEntry> tempArray = null;
        String newExInfoList = null;

        tempArray = exInfoToArray(exInfo);
        // Re-serializing also drops entries that exInfoToArray skipped and re-encodes every
        // surviving value.
        tempArray.add(new StringUtilEntry(key, value));

        newExInfoList = arrayToExeInfo(tempArray);

        return newExInfoList;
    }


    /**
     * Decodes the four big-endian bytes of a fixed int as UTF-8 text; generateString uses the
     * result as the name of a drawable resource.
     */
    public static String getInfo() {
        try {
            return new String(StringUtil.intToByteArray(1818588019), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Splits an int into four bytes, most significant first, for example 0x01020304 becomes {1, 2,
     * 3, 4}.
     */
    public static byte[] intToByteArray(int value) {
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            // Shifts are 24, 16, 8 and 0 bits for indexes 0 to 3.
            int offset = (b.length - 1 - i) * 8;
            b[i] = (byte) ((value >> offset) & 0xFF);
        }
        return b;
    }

    /**
     * Sets the value of every entry with a matching key. An absent key is not added, and null
     * input is returned unchanged as null.
     */
    public static String replaceExInfoKeyValue(String exInfo, String key, String value) {
        ArrayList<StringUtilEntry> tempArray = null;

        if (exInfo != null) {
            tempArray = exInfoToArray(exInfo);
            if (tempArray != null) {
                for (StringUtilEntry entry : tempArray) {
                    if (entry.getKey() != null && entry.getKey().compareTo(key) == 0) {
                        entry.setValue(value);
                    }
                }
                // The result is rebuilt from parsed entries, so malformed entries disappear, and
                // if none were valid the result is null.
                exInfo = arrayToExeInfo(tempArray);
            } else {
                exInfo = null;
            }
        }

        return exInfo;
    }

    /**
     * True only when every character is in the printable ASCII range; an empty string is true and
     * null is false.
     */
    public static boolean isAsciiPrintable(String str) {
        if (str == null)
            return false;
        int sz = str.length();
        for (int i = 0; i < sz; i++) {
            if (StringUtil.isAsciiPrintable(str.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAsciiPrintable(char ch) {
        // Codes 32 (space) through 126 ("~"); control characters, DEL (127) and all non-ASCII
        // characters are excluded.
        return ch >= 32 && ch < 127;
    }

    /**
     * Encodes the string to UTF-8 and decodes it back, ignoring malformed input.
     */
    public static String normalizeUTF8(String string) {
        Charset charset = Charset.forName("UTF-8");
        CharsetDecoder decoder = charset.newDecoder();
        ByteBuffer bb = null;
        try {
            byte[] ba = string.getBytes("UTF-8");
            bb = ByteBuffer.wrap(ba, 0, ba.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The output buffer holds 255 chars; decode stops when it is full, so longer input is cut
        // to its first 255 characters.
        CharBuffer cb = CharBuffer.allocate(255);
        decoder.onMalformedInput(CodingErrorAction.IGNORE);
        decoder.decode(bb, cb, true);
        decoder.flush(cb);
        return new String(cb.array(), 0, cb.position());
    }

    //Convert from String with a combination of escaped and unescaped unicode characters
    //to a string with only unescaped
    public static String convertUnicodeEscape(String string) {
        char[] ca = new char[string.length()];
        ParseState state = ParseState.NORMAL;
        int val = 0;
        int count = 0;
        int pos = 0;
        char ch = ' ';
        for (int i = 0; i < string.length(); i++) {
            ch = string.charAt(i);
            if (state == ParseState.ESCAPE) {
                // Only "u" starts a Unicode escape; for example "\n" stays as a backslash followed
                // by "n".
                if (ch == 'u') {
                    state = ParseState.UNICODE_ESCAPE;
                    val = 0;
                } else {
                    ca[pos++] = '\\';
                    ca[pos++] = ch;
                    state = ParseState.NORMAL;
                }
            } else if (state == ParseState.UNICODE_ESCAPE) {
                if (ch >= '0' && ch <= '9') {
                    // Each hex digit adds four bits, so "0041" builds 0x0, 0x4, 0x41 and emits "A"
                    // after the fourth digit.
                    val = (val << 4) + ch - '0';
                } else if (ch >= 'a' && ch <= 'f') {
                    val = (val << 4) + 10 + ch - 'a';
                } else if (ch >= 'A' && ch <= 'F') {
                    val = (val << 4) + 10 + ch - 'A';
                } else {
                    throw new IllegalArgumentException("Malformed unicode escape");
                }
                count++;
                if (count == 4) {
                    ca[pos++] = (char) val;
                    count = 0;
                    state = ParseState.NORMAL;
                }
            } else if (ch == '\\') {
                state = ParseState.ESCAPE;
            } else {
                ca[pos++] = ch;
            }
        }
        // A lone trailing backslash is still pending when the loop ends; ch then holds that
        // backslash and it is written out.
        if (state == ParseState.ESCAPE) {
            ca[pos++] = ch;
        }
        return new String(ca, 0, pos);
    }

    enum ParseState {NORMAL, ESCAPE, UNICODE_ESCAPE}

    /**
     * Key/value pair used by the exInfo helpers; the key is fixed after construction, while the
     * value can be replaced through setValue.
     */
    public static class StringUtilEntry {
        private String key;
        private String value;

        public StringUtilEntry(String k, String v) {
            key = k;
            value = v;
        }

        public String getKey() {
            return (key);
        }

        public String getValue() {
            return (value);
        }

        public void setValue(String v) {
            value = v;
        }
    }


    /**
     * Builds a 24-character US-ASCII string from the lowest byte (the blue channel of the ARGB
     * pixel) of 24 pixels. The pixels are read from the drawable named by getInfo.
     */
    public static String generateString(Context applicationContext) {
        List<Byte> byteList = new ArrayList<Byte>();
        // Pairs of x, y pixel coordinates, read two at a time in the loop below; the image must be
        // at least 25 by 6 pixels or getPixel throws.
        int[] x = new int[]{
                1,5,
                2,5,
                3,5,
                4,5,
                5,5,
                6,5,
                7,1,
                8,1,
                9,1,
                10,1,
                11,1,
                12,1,
                13,1,
                14,1,
                15,1,
                16,1,
                17,1,
                18,1,
                19,1,
                20,1,
                21,1,
                22,1,
                23,1,
                24,1,
        };

        String result = "";

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Disabling scaling keeps the decoded bitmap at its stored size, so the coordinates refer
        // to the pixels as stored rather than density-scaled ones.
        options.inScaled = false;

        int resourceId = 0;
        // getIdentifier returns 0 when no drawable has this name, and decoding resource 0 gives a
        // null bitmap.
        resourceId = applicationContext.getResources().getIdentifier(getInfo(), "drawable",
                applicationContext.getPackageName());
        Bitmap conf = BitmapFactory.decodeResource(applicationContext.getResources(), resourceId, options);
        for(int i = 0; i < x.length; i+=2){
            int pixel = 0;
            // Without a bitmap every pixel read is skipped and 0 is used for that byte.
            if (conf != null) {
                pixel = conf.getPixel(x[i], x[i+1]);
            }
            byteList.add((byte) (pixel & 0xFF));
        }

        byte[] bytes = new byte[byteList.size()];

        for(int j = 0; j < byteList.size(); j++){
            bytes[j] = byteList.get(j);
            ALog.INSTANCE.d("picture", "byte @ " + j + " = " + byteList.get(j));
        }

        try {
            // Bytes above 127 are not valid US-ASCII and decode to the replacement character.
            result = new String(bytes, "US-ASCII");
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }

        ALog.INSTANCE.d("picture", "the result is" + result);
        return result;
    }

    /**
     * This method can be used to add a clickable span to a textview. The text will also automatically
     * be highlighted with an optins activity theme accent color.
     * This method can be called multiple times by chaining with @link{https://developer.android.com/reference/android/text/SpannableString#setSpan(java.lang.Object,%20int,%20int,%20int)}
     * @param context the context of the activity/module. It is also necessary for taking style color, see comment above
     * @param highlighted This is the word that would be clickable. If set to "Facebook", then only the word
     *                    Facebook would be clickable.
     * @param url the URL that should be loaded if the user clicks on highlightedTest
     * @param statToSend an {@link AutoGenStats.StatName} stat to send on click, or null
     * @return A fully formatted highlighted clickable string.
     */
    public static SpannableString highLightTextAndAddUrl(Context context, @NonNull String highlighted, @NonNull final String url, @Nullable final @AutoGenStats.StatName String statToSend){
        // The whole highlighted string becomes one clickable span; the caller places the result
        // into larger text.
        SpannableString ss = new SpannableString(highlighted);
        // An empty string yields a SpannableString with no span.
        if(highlighted != null && highlighted.length() > 0) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                
                public void onClick(@NonNull View textView) {
                    IntentUtil.launchUrl(context, url);
                    if(statToSend != null){
                        Calldorado.sendStat(context,statToSend);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    // Color, bold and no underline are applied every time the span is drawn,
                    // overriding the default link style.
                    textPaint.setColor(context.getResources().getColor(R.color.optin_theme_accent_color));
                    textPaint.setUnderlineText(false);
                    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                }
            };
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted right at either edge outside the
            // clickable range.
            ss.setSpan(clickableSpan, 0, highlighted.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }

    /**
     * This method is used for automatically linkify one or more substrings in a inputString.
     * To create a link, one uses the LinkifyModel class.
     * For example, consider the inout string "This is a clickable + a bolded string". If LinkifyModels are applied to
     * the patterns "This is a " and " string", then the others rest of the string - i.e. "a bolded" gets highlighted
     * @see StringUtil#highLightTextAndAddUrl
     * @param context the context of the activity/module. It is also necessary for taking style color, see comment above
     * @param inputString the inout string. For example, "This is a clickable + a bolded string"
     * @param linkifyModels the Linkify models to apply on inputString
     * @return A fully formatted inputString in which the supplied substrings have been linkified
     */
    public static SpannableStringBuilder highLightTextAndAddUrlPattern(@NonNull Context context, String inputString, LinkifyModel... linkifyModels){
            // Runs the models in order against the same builder, so later patterns search text
            // already changed by earlier replacements.
            SpannableStringBuilder ssb = new SpannableStringBuilder(inputString);
            for(LinkifyModel linkifyModel : linkifyModels) {
                String href = linkifyModel.getPatternToMatch();
                String urlTosend = linkifyModel.getPatternToMatch();
                // Both ends of the regex use the same pattern, so it finds the shortest text
                // between two occurrences of it. With pattern "##", "Read ##terms## now" matches
                // "##terms##" and captures "terms".
                String regex = java.util.regex.Pattern.quote(href) + "(.*?)" + java.util.regex.Pattern.quote(urlTosend);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(ssb);
                if (m.find()) {
                    String matchedTextToHighlight = m.group(1);
                    if (matchedTextToHighlight != null) {
                        SpannableString spannableString = highLightTextAndAddUrl(context, matchedTextToHighlight, linkifyModel.getUrl(), linkifyModel.getClickEventToDispatch());
                        // The whole match, delimiters included, is replaced by the clickable
                        // captured text, so the example becomes "Read terms now". Only the first
                        // match per model is handled.
                        ssb.replace(m.start(), m.end(), spannableString);
                        ALog.INSTANCE.d(TAG, "highLightTextAndAddUrlPattern: success");
                    }else{
                        ALog.INSTANCE.d(TAG, "highLightTextAndAddUrlPattern: matchedTextToHighlight == null");
                    }
                } else {
                    ALog.INSTANCE.d(TAG, "highLightTextAndAddUrlPattern: no match on " + regex + " found");
                }
            }
            return ssb;

        }




}
