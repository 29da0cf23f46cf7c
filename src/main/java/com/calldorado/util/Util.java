/*
 * Groups static device and app helpers used across the SDK: class lookup by name, reading account
 * and app IDs from manifest meta-data, and checking whether code runs in the main app process. It
 * also resolves a two-letter country code, formats the current time and checks connectivity. The
 * methods are independent and share no state. The country lookup falls through SIM, network or
 * CDMA data, then the device locale, with getCDMACountryIso used only on CDMA phones.
 */
package com.calldorado.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appvestor.logging.sdk.ALog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Util {

    public static final String TAG = "Util";


    /**
     * Loads the class twice: once for the existence check and once for the return value. Returns
     * null whenever the class cannot be found.
     */
    public static Class getClassThroughReflection(String clsName) {
        if (canFindClassThroughReflection(clsName)) {
            try {
                return Class.forName(clsName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Catches any Exception from Class.forName, so a missing class or a failing lookup both yield
     * false rather than throwing.
     */
    public static boolean canFindClassThroughReflection(String clsName) {
        try {
            ALog.INSTANCE.d(TAG, "Testing for presence of class: " + clsName);
            Class.forName(clsName);
            return true;
        } catch (Exception e) {
            ALog.INSTANCE.d(TAG, "Failed to find local class: " + clsName);
            return false;
        }
    }

    /**
     * Builds a string of 0 to 2 characters, each with a code from 32 to 127. A length of 0 yields
     * the empty string.
     */
    public static String randomString() {
        final Random r = new Random();
        final StringBuilder sb = new StringBuilder();

        final int length = r.nextInt(3);
        for (int i = 0; i < length; i++) {
            sb.append((char) (32 + r.nextInt(96)));
        }
        return sb.toString();
    }

    /**
     * Reads the "com.calldorado.AccountId" manifest meta-data value. It returns null when the key
     * is absent, and also when metaData is null, because the resulting NullPointerException is
     * caught.
     */
    public static String getAccountId(@NonNull Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            String accountId = bundle.getString("com.calldorado.AccountId");
            return accountId;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same lookup as getAccountId for the "com.calldorado.AppId" key, with the same null results.
     */
    public static String getAppId(Context context) {

        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            return bundle.getString("com.calldorado.AppId");

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * True only when this process's name equals the package name, which excludes the app's
     * secondary processes. It is false when the process list is null or does not contain the
     * current pid.
     */
    public static boolean processEqualsPackageName(Context context) {
        int currentPID = Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo pi : list) {
                // Returns on the first entry matching the current pid, so later entries are never
                // examined.
                if (pi.pid == currentPID) {
                    if (context.getPackageName().equals(pi.processName)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Sources are tried in order: SIM country, then network country on non-CDMA phones or the CDMA
     * home-operator mapping on CDMA phones, then the first device locale. Only two-letter values
     * are accepted, and the result is lowercased. If nothing qualifies, the empty string is
     * returned.
     */
    public static String getDeviceCountryCode(Context context) {
        String countryCode = "";

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {

            String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                countryCode = simCountry.toLowerCase();
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA device
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    countryCode = networkCountry.toLowerCase();
                }
            } else { // CDMA device
                String cdmaCountry = getCDMACountryIso();
                if (cdmaCountry != null && cdmaCountry.length() == 2) {
                    countryCode = cdmaCountry.toLowerCase();
                }
            }
        }

        // The locale fallback runs whenever every telephony source is missing, including when no
        // TelephonyManager is available.
        if (countryCode.equals("")) {
            String deviceCountry = context.getResources().getConfiguration().getLocales().get(0).getCountry();
            if (deviceCountry != null && deviceCountry.length() == 2) { // device country code is available
                countryCode = deviceCountry.toLowerCase();
            }
        }

        return countryCode;
    }


    /**
     * Creates a new formatter on each call, so the method needs no shared formatter. The text
     * follows the default locale and time zone.
     */
    public static String getCurrentTimeFormatted() {

        Date d = new Date(System.currentTimeMillis());

        String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.getDefault());

        return sdf.format(d);
    }

    /**
     * Reads the system property "ro.cdma.home.operator.numeric" via reflection, because
     * android.os.SystemProperties is not public API. The first three digits are parsed as the
     * mobile country code and mapped to an uppercase country code.
     */
    @SuppressLint("PrivateApi")
    private static String getCDMACountryIso() {
        try {
            final Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            final Method get = SystemProperties.getMethod("get", String.class);

            final String homeOperator = (String) get.invoke(SystemProperties, "ro.cdma.home.operator.numeric");

            // Mobile country code of the home CDMA operator
            int mcc = -1;
            // A missing or shorter-than-three-character property leaves mcc at -1, which no case
            // matches, so null is returned.
            if (!TextUtils.isEmpty(homeOperator) && homeOperator.length() >= 3) {
                // A non-numeric prefix throws NumberFormatException, which the final catch
                // absorbs, so the method returns null.
                mcc = Integer.parseInt(homeOperator.substring(0, 3));
            }

            switch (mcc) {
                case 310: // United States
                    return "US";
                case 311: // United States
                    return "US";
                case 312: // United States
                    return "US";
                case 316: // United States
                    return "US";
                case 450: // Korea (South)
                    return "KR";
                case 232: // Austria
                    return "AT";
                case 619: // Sierra Leone
                    return "SL";
                case 255: // Ukraine
                    return "UA";
                case 247: // Latvia
                    return "LV";
                case 204: // Netherlands (Kingdom of the)
                    return "NL";
                case 262: // Germany
                    return "DE";
                case 283: // Armenia
                    return "AM";
                case 460: // China
                    return "CN";
                case 455: // Macao
                    return "MO";
                case 414: // Myanmar (Burma)
                    return "MM";
                case 634: // Sudan (Republic of the)
                    return "SD";
                case 434: // Uzbekistan
                    return "UZ";
                case 330: // Puerto Rico
                    return "PR";
            }
        } catch (ClassNotFoundException ignored) {
        } catch (NoSuchMethodException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (InvocationTargetException ignored) {
        } catch (NullPointerException ignored) {
        } catch (Exception ignored) {
        }
        // Reached for any country code not in the table and for every caught exception.
        return null;
    }

    /**
     * Checks only that the active network declares the INTERNET capability. It does not test
     * NET_CAPABILITY_VALIDATED, so a network that has not been verified to reach the internet
     * still counts as available.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        if (network == null) {
            return false;
        }

        NetworkCapabilities actNw = cm.getNetworkCapabilities(network);
        return actNw != null &&
                actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
