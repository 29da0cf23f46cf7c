/*
 * Static helpers that gather device and environment facts for reporting: a device id with optional
 * rotation, build and locale values, a root score, the CPU hardware name, Wi-Fi, eSIM, TAC,
 * standby bucket, location permission, slicing and phone type. Most probes catch their own
 * exceptions and return a result code or the unknown marker instead of throwing. Probes that call
 * version-dependent platform methods check the API level first. The id and string parameters live
 * in SharedPreferences, reached through IdStorage and the nested PrefsStore. The root score is the
 * one value cached in a static field after its first computation.
 */
package com.calldorado.sdk.framework;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.euicc.EuiccManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class DeviceInfo {

    /**
     * Holds the unset sentinel until getRootState first runs; afterwards it holds the cached score
     * 0, 1 or 2.
     */
    private static int rootState = Defaults.getUnsetRootState();


    //Get device id
    static String getDeviceId(Context context) {
        // Emulators, detected by model substrings or a manufacturer match, all share one fixed id.
        // It is written to storage only when the stored id differs, so repeated calls do no
        // writes.
        String model = Build.MODEL.toUpperCase();
        if (model.contains("ANDROID SDK BUILT") || model.contains("SDK_GPHONE") || model
                .contains("ANDYWIN") || model.contains("EMULATOR") || Build.MANUFACTURER
                .equals("Genymotion")) {
            if (!"ANDROID_EMULATOR".equals(IdStorage.getStoredId(context))) {
                IdStorage.storeId(context, "ANDROID_EMULATOR");
            }
            return "ANDROID_EMULATOR";
        }

        ConfigStore config = ConfigStore.getInstance();

        // With rotation off, every caller gets the default id. Its stored time is zeroed so that,
        // once rotation is on, the lifetime checks below replace the default with a fresh id.
        if (!config.rotateIds) {
            if (!Defaults.getDefaultDeviceId().equals(IdStorage.getStoredId(context))) {
                IdStorage.setStoredTime(context, 0);
                IdStorage.storeId(context, Defaults.getDefaultDeviceId());
            }
            return Defaults.getDefaultDeviceId();
        }
        // A value of 0 here means no creation time, as written by the rotation-off branch.
        long time = IdStorage.getStoredTime(context);
        // Cast to long before multiplying: 43,200 minutes times 60,000 is 2,592,000,000 ms, which
        // would overflow an int.
        long lifetime = (long) IdStorage.getStoredLifetimeMinutes(context) * 60 * 1000;

        //no lifetime set
        if (lifetime == 0) {
            // Without a lifetime the id never expires; only a missing id or the leftover default
            // id is replaced.
            String id = IdStorage.getStoredId(context);
            if (id == null || Defaults.getDefaultDeviceId().equals(id)) {
                return createAndStoreId(context);
            } else {
                return id;
            }
        }

        //lifetime is set, but no initial time
        if (time == 0) {
            // The checks run in order and the first match wins. Each expiry path ends in
            // createAndStoreId, which also stamps the current time.
            return createAndStoreId(context);
        }
        //lifetime is at least 1 day and the stored id has expired
        else if (lifetime >= 24 * 60 * 60 * 1000 && TimeUtils
                .isExpired(time, IdStorage.getStoredLifetimeMinutes(context))) {
            // The one-day threshold is 86,400,000 ms. Shorter lifetimes skip the expiry helper and
            // rely on the plain arithmetic check below.
            return createAndStoreId(context);
        }
        //has time, but expiration has passed, need a new one
        else if (time + lifetime < System.currentTimeMillis()) {
            // Example: a 60-minute lifetime is 3,600,000 ms. With a time stored at T and now at T
            // + 4,000,000, T + 3,600,000 is less than now, so a new id is issued.
            return createAndStoreId(context);
        }
        //stored time lies in the future
        else if (time > System.currentTimeMillis()) {
            // A stored time later than now, for instance after the clock was set back, is treated
            // as invalid and also forces a new id.
            return createAndStoreId(context);
        }
        //return existing id
        else {
            String id = IdStorage.getStoredId(context);
            // Time and lifetime are valid but the id itself is absent, so one is generated and
            // stamped.
            if (id == null) {
                id = createAndStoreId(context);
            }

            return id;
        }
    }

    private static String createAndStoreId(Context context) {
        // Writes both the new id and its creation time, which the expiry checks in getDeviceId
        // measure from.
        String id = IdStorage.generateId();
        IdStorage.setStoredTime(context, System.currentTimeMillis());
        IdStorage.storeId(context, id);
        return id;
    }

    protected static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    protected static String getModel() {
        return Build.MODEL;
    }

    protected static String getBuildDisplay() {
        return Build.DISPLAY;
    }

    /**
     * @return Android_x.x
     */
    static String getAndroidVersion() {
        String versionNumber = Build.VERSION.RELEASE;
        return "Android_" + versionNumber;
    }


    static String getLanguage2() {
        // Java reports some languages by legacy codes, so iw, in and ji are mapped to their
        // current forms he, id and yi.
        String l = Locale.getDefault().getLanguage();

        if (l.equalsIgnoreCase("IW")) {
            l = "he";
        } else if (l.equalsIgnoreCase("IN")) {
            l = "id";
        } else if (l.equalsIgnoreCase("JI")) {
            l = "yi";
        }

        // Only a two-byte, letters-only code is accepted. For example, "en" passes, while a
        // three-letter code such as "fil" or an empty language falls back to the unknown marker.
        if (l.getBytes().length == 2 && isAlphaCode(l)) {
            return l;
        }

        return Defaults.getUnknown();
    }

    static String getCountry2() {
        // Same two-letter check as for the language: "US" passes, while an empty country from a
        // language-only locale returns the unknown marker.
        String c = Locale.getDefault().getCountry();
        if (c.getBytes().length == 2 && isAlphaCode(c)) {
            return c;
        }
        return Defaults.getUnknown();
    }

    private static boolean isAlphaCode(String s) {
        // Upper-cases first so the single A to Z range covers both cases. Any other byte fails,
        // including the negative bytes of multi-byte characters.
        final byte[] BYTES = s.toUpperCase().getBytes();
        for (byte b : BYTES) {
            if (b < 0x41 /*A*/ || b > 0x5a /*Z*/) {
                return false;
            }
        }

        return true;
    }

    protected static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Stores the value under the key when storing is allowed,
     * otherwise removes the key.
     *
     * @param ctx   context
     * @param key   id name
     * @param value id
     */
    static void setStringParameter(Context ctx, String key, String value) {
        try {
            SettingsRepository repo = SettingsRepository.getInstance(ctx);
            // Storage is allowed by the repository setting, with false passed as its fallback, or
            // by the forced feature flag.
            boolean onStorageConfigOk =
                    TimeUtils.getOrDefault(repo.getIdStorageAllowed(), false);
            if (onStorageConfigOk || FeatureFlags.isIdStorageForced()) {
                SharedPreferences prefs =
                        ctx.getSharedPreferences(AppSettings.getSharedPrefsName(ctx), 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key, value);
                // commit writes synchronously, so the value is persisted by the time the method
                // returns.
                editor.commit();
            } else {
                // When storage is not allowed, any value previously written under the key is
                // deleted rather than left in place.
                PrefsStore.removeValue(ctx, key);
            }
        } catch (Exception e) {
            // A failure is only logged; callers get no signal that the write or removal did not
            // happen.
            Logger2.log(LogLevel.WARNING.value, "TUDeviceInfo",
                    "Set ID Failed " + e.getMessage(), e);
        }
    }

    static String getStringParameter(Context ctx, String key) {
        // Returns null when the key is absent or reading fails.
        return PrefsStore.getString2(ctx, key);
    }

    static void removeParameter(Context ctx, String key) {
        PrefsStore.removeValue(ctx, key);
    }

    static String getPrefsName() {
        return "app_config0";
    }

    protected static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    // Checks device for basic rooting files.
    protected static int getRootState(Context context) {
        // The score is computed on the first call only; later calls return the cached value.
        if (rootState == Defaults.getUnsetRootState()) {
            try {
                // Raw scoring works as follows. Add 1 if the build tags are not release-keys. Add
                // 1 if any su path exists. Add 1 more if the score already exceeds 1 or a
                // superuser-style package is installed.
                rootState = 0;
                if (!Build.TAGS.toLowerCase().equals("release-keys")) {
                    rootState++;
                }

                String[] path =
                        {
                                "/system/app/Superuser.apk",
                                "/sbin/su",
                                "/system/bin/su",
                                "/system/xbin/su",
                                "/data/local/xbin/su",
                                "/data/local/bin/su",
                                "/system/sd/xbin/su",
                                "/system/bin/failsafe/su",
                                "/data/local/su",
                                "/su/bin/su",
                                "/system/su",
                                "/system/xbin/mu",
                                "/system/usr/we-need-root/su-backup",
                                "/system/bin/.ext/.su"
                        };

                // The scan stops at the first existing path, so several su files still add only
                // one point.
                for (String p : path) {
                    File f = new File(p);
                    if (f.exists()) {
                        rootState++;
                        break;
                    }
                }

                // Short-circuit: the package lookup runs only when the score is 0 or 1, because a
                // score of 2 already earns this point.
                if (rootState > 1 || hasSuperuserPackage(context)) {
                    rootState++;
                }

                // Final mapping: raw 1 becomes 0, raw 2 or 3 becomes 2, and raw 0 becomes 1. For
                // example, a test-keys build with /system/bin/su present scores 2, gains 1 for
                // exceeding 1, and the resulting 3 maps to 2.
                if (rootState == 1) {
                    rootState = 0;
                } else if (rootState > 1) {
                    rootState = 2;
                } else {
                    rootState = 1;
                }
            } catch (Exception ex) {
                Logger2.log(LogLevel.ERROR.value, "TUDeviceInfo",
                        "Rooted Device check threw exception", ex);
                // Any exception during the checks caches 0 as the score.
                rootState = 0;
            }
        }

        return rootState;
    }

    private static boolean hasSuperuserPackage(Context context) {
        // Each name is looked up in the PackageManager in list order, and the first installed one
        // ends the search.
        List<String> pckgs = new ArrayList<>(Arrays.asList("eu.chainfire.supersu",
                "com.noshufou.android.su",
                "com.jmz.soft.twrpmanager",
                "cyanogenmod.platform", "com.cyanogenmod.lockclock",
                "com.cyanogenmod1.rom", "com.ramdroid.appquarantine",
                "com.thirdparty.superuser", "com.koushikdutta.superuser",
                "com.koushikdutta.rommanager",
                "com.zachspong.temprootremovejb", "com.kingoapp.apk",
                "com.mgyun.shua.su", "com.bitcubate.android.su", "superuser"));

        try {
            PackageManager pm = context.getPackageManager();
            boolean hasPackage = false;

            for (String p : pckgs) {
                hasPackage = isPackageInstalled(pm, p);
                if (hasPackage) {
                    return hasPackage;
                }
            }
        } catch (Exception e) {
            // A PackageManager failure counts as no package found.
            Logger2.log(LogLevel.WARNING.value, "TUDeviceInfo",
                    "Getting pckgs from PM failed.", e);
        }
        return false;
    }

    private static boolean isPackageInstalled(PackageManager pm, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package; other exceptions
            // propagate to the catch in hasSuperuserPackage.
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    // Returns CPU brand
    protected static String getCpuInfoBrand(Context context) {
        return TimeUtils.getBrandName(context);
    }


    static String getHardware() {
        // Reads /proc/cpuinfo first. It falls back to Build.HARDWARE when the file is unreadable,
        // has no hardware line, or reading fails.
        File f = new File("/proc/cpuinfo");
        if (f.exists() && f.canRead()) {
            FileInputStream is = null;
            BufferedReader r = null;
            try {
                is = new FileInputStream(f);
                r = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = r.readLine()) != null) {
                    // Matches the first line starting with "hardware" in any case, so "Hardware :
                    // abc" yields "abc". Without a colon, indexOf gives -1 and the whole trimmed
                    // line is returned.
                    if (line.toLowerCase().startsWith("hardware")) {
                        return line.substring(line.indexOf(":") + 1).trim();
                    }
                }
            } catch (Exception ex) {
                Logger2.log(LogLevel.WARNING.value, "TUDeviceInfo",
                        "Error acccessing CPU info", ex);
            } finally {
                // The finally block closes both streams even when the loop returns early from
                // inside the try.
                TimeUtils.closeQuietly(r);
                TimeUtils.closeQuietly(is);
            }
        }

        final String HARDWARE = Build.HARDWARE;
        // Build.HARDWARE is "unknown" when the platform has no value; that and null both give the
        // shared unknown marker instead.
        if (HARDWARE != null && !HARDWARE.equals("unknown")) {
            return HARDWARE;
        }

        return Defaults.getUnknown();
    }

    static int get6GhzSupport(final WifiManagerWrapper wrapper) {
        // NOT_PERFORMED covers an API level below 30, a null wrapper and an exception from the
        // query. UNKNOWN is kept for a wrapper without a WifiManager.
        int failCode = ResultCodes.WifiSupportCode.NOT_PERFORMED.getCode();
        //requires Android 11 (API 30) or higher
        if (Build.VERSION.SDK_INT < 30) {
            return failCode;
        }
        if (wrapper == null) {
            Logger2.log(LogLevel.WARNING.value, "TUDeviceInfo", "Null TUWifiManager passed "
                    + "to getDeviceSupports6Ghz", null);
            return failCode;
        }
        if (!wrapper.hasWifiManager()) {
            Logger2.log(LogLevel.WARNING.value, "TUDeviceInfo", "TUWifiManager "
                    + "has no attached WifiManager in getDeviceSupports6Ghz", null);
            return ResultCodes.WifiSupportCode.UNKNOWN.getCode();
        }

        //get support type
        try {
            // A WifiManagerException is logged and falls through to the failure code below.
            return wrapper.is6GhzSupported() ?
                    ResultCodes.WifiSupportCode.SUPPORTED.getCode() :
                    ResultCodes.WifiSupportCode.UNSUPPORTED.getCode();
        } catch (WifiManagerException e) {
            Logger2.log(LogLevel.WARNING.altValue, "TUDeviceInfo", "TUWifiManagerException "
                    + "during getDeviceSupports6Ghz: " + e.getMessage(), e);
        }
        return failCode;
    }

    @SuppressLint("DefaultLocale")
    static String getWifiBandsSupported(final WifiManagerWrapper wrapper) {
        //check if tuWifiManager is null
        if (wrapper == null) {
            Logger2.log(LogLevel.WARNING.value, "TUDeviceInfo", "Null TUWifiManager passed "
                    + "to getDeviceWifiBandsSupported", null);
            // Every outcome is a four-element bracketed list of codes. The fallbacks repeat one
            // code four times: NOT_PERFORMED here, and ERROR when the manager is missing or the
            // query throws.
            return String.format("[%d,%d,%d,%d]",
                    ResultCodes.WifiBandsCode.NOT_PERFORMED.getCode(),
                    ResultCodes.WifiBandsCode.NOT_PERFORMED.getCode(),
                    ResultCodes.WifiBandsCode.NOT_PERFORMED.getCode(),
                    ResultCodes.WifiBandsCode.NOT_PERFORMED.getCode());
        }
        if (!wrapper.hasWifiManager()) {
            Logger2.log(LogLevel.WARNING.value, "TUDeviceInfo", "TUWifiManager has no"
                    + " attached WifiManager in getDeviceWifiBandsSupported", null);
            return String.format("[%d,%d,%d,%d]",
                    ResultCodes.WifiBandsCode.ERROR.getCode(),
                    ResultCodes.WifiBandsCode.ERROR.getCode(),
                    ResultCodes.WifiBandsCode.ERROR.getCode(),
                    ResultCodes.WifiBandsCode.ERROR.getCode());
        }

        //get bands code from wifiManager
        try {
            // The wrapper supplies the list string itself, and it is returned as is.
            return wrapper.getWifiBands();
        } catch (WifiManagerException e) {
            Logger2.log(LogLevel.WARNING.altValue, "TUDeviceInfo", "TUWifiManagerException"
                    + " during getDeviceWifiBandsSupported: " + e.getMessage(), e);
            return String.format("[%d,%d,%d,%d]",
                    ResultCodes.WifiBandsCode.ERROR.getCode(),
                    ResultCodes.WifiBandsCode.ERROR.getCode(),
                    ResultCodes.WifiBandsCode.ERROR.getCode(),
                    ResultCodes.WifiBandsCode.ERROR.getCode());
        }
    }

    static int getEsimSupport(Context context) {
        //check context
        if (context == null) {
            Logger2.log(LogLevel.WARNING.value, "TUDeviceInfo", "Null Context passed to "
                    + "getDeviceSupportsESIM", null);
            return ResultCodes.EsimCode.NOT_PERFORMED.getCode();
        }
        //requires Android 9 (API 28) or higher
        if (Build.VERSION.SDK_INT < 28) {
            return ResultCodes.EsimCode.NOT_PERFORMED.getCode();
        }
        //check SIM(s) ESIM support
        try {
            // Returns UNKNOWN when the eUICC service is absent, ACTIVE when it reports eUICC info
            // and NOT_ACTIVE when that info is null. Any exception yields ERROR.
            EuiccManager euiccManager = (EuiccManager) context.getSystemService(Context.EUICC_SERVICE);
            if (euiccManager == null) {
                return ResultCodes.EsimCode.UNKNOWN.getCode();
            }
            return (euiccManager.getEuiccInfo() != null) ?
                    ResultCodes.EsimCode.ACTIVE.getCode() :
                    ResultCodes.EsimCode.NOT_ACTIVE.getCode();
        } catch (Exception e) {
            Logger2.logException("TUDeviceInfo", e, "getMobileDataAllowed");
            return ResultCodes.EsimCode.ERROR.getCode();
        }
    }

    static String getTac(Context context) {
        // The default TAC is returned unchanged only on API 28 and below, where the query is
        // skipped.
        String tac = Defaults.getDefaultTac();
        try {
            if (Build.VERSION.SDK_INT > 28) {
                TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
                //for dual sim devices
                boolean isDualSim = AppSettings.getSimCount(context) > 1;
                // With more than one SIM, the TAC is read for the subscription the SIM helper
                // selects; otherwise the default-slot overload is used.
                if (isDualSim) {
                    tac = telephonyManager.getTypeAllocationCode(AppSettings
                            .getSimInfoHelper(context).getSubscriptionId());
                } else { // for single sim devices
                    tac = telephonyManager.getTypeAllocationCode();
                }
                // A null result becomes the unknown marker, as does any exception below.
                if (tac == null) {
                    tac = Defaults.getUnknown();
                }
            }
        } catch (Exception e) {
            Logger2.log(LogLevel.WARNING.value, "TUDeviceInfo", "Getting TAC has failed", e);
            tac = Defaults.getUnknown();
        }
        return tac;
    }

    // Returns -16384 when not applicable and -32768 on failure
    static int getAppStandbyBucket(Context context) {
        try {
            // A null context or an API below 28 falls through to -16384, not the failure value.
            if (context != null && Build.VERSION.SDK_INT >= 28) {
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                if (usageStatsManager == null) {
                    // A missing UsageStatsManager counts as failure, the same -32768 as an
                    // exception.
                    return -32768;
                }
                // Returns the platform's bucket constant for this app as is;
                // getStandbyBucketStatus translates such values into result codes.
                return usageStatsManager.getAppStandbyBucket();
            }
        } catch (Exception e) {
            Logger.logError(DeviceInfo.class.getSimpleName(), "Error retrieving App standby bucket");
            return -32768;
        }
        return -16384;
    }

    /**
     * Maps the stored standby bucket to a result code.
     */
    static int getStandbyBucketStatus() {
        // Switches on the bucket value held by ConfigStore rather than querying the system. The
        // two negative cases match the sentinels returned by getAppStandbyBucket, and any unlisted
        // value maps to UNKNOWN.
        switch (ConfigStore.getStandbyBucket()) {
            case -32768://error in retrieving values from getAppStandbyBucket
                return ResultCodes.StandbyBucketCode.ERROR.getCode();
            case -16384://not applicable
                return ResultCodes.StandbyBucketCode.NOT_PERFORMED.getCode();
            case 5://exempted
                return ResultCodes.StandbyBucketCode.EXEMPTED.getCode();
            case UsageStatsManager.STANDBY_BUCKET_ACTIVE:
                return ResultCodes.StandbyBucketCode.ACTIVE.getCode();
            case UsageStatsManager.STANDBY_BUCKET_WORKING_SET:
                return ResultCodes.StandbyBucketCode.WORKING_SET.getCode();
            case UsageStatsManager.STANDBY_BUCKET_FREQUENT:
                return ResultCodes.StandbyBucketCode.FREQUENT.getCode();
            case UsageStatsManager.STANDBY_BUCKET_RARE:
                return ResultCodes.StandbyBucketCode.RARE.getCode();
            case UsageStatsManager.STANDBY_BUCKET_RESTRICTED:
                return ResultCodes.StandbyBucketCode.RESTRICTED.getCode();
            case 50://never
                return ResultCodes.StandbyBucketCode.NEVER.getCode();
            default:
                return ResultCodes.StandbyBucketCode.UNKNOWN.getCode();
        }
    }

    static int getLocationAccuracy(Context context) {
        // Fine permission is checked first, so an app holding both reports FINE_ACCURACY; holding
        // neither reports ERROR.
        if (TimeUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return ResultCodes.LocationAccuracyCode.FINE_ACCURACY.getCode();
        } else if (TimeUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return ResultCodes.LocationAccuracyCode.COARSE_ACCURACY.getCode();
        }
        return ResultCodes.LocationAccuracyCode.ERROR.getCode();
    }


    static String getBuildDetail(String detailStr) {
        try {
            // Switching on a null string throws NullPointerException, which the catch turns into
            // the unknown marker. Unrecognised keys also get the marker.
            switch (detailStr) {
                case "BOARD":
                    return Build.BOARD;
                case "BRAND":
                    return Build.BRAND;
                case "HARDWARE_ID":
                    // The HARDWARE_ID key returns the build ID value.
                    return Build.ID;
                case "HOST":
                    return Build.HOST;
                default:
                    return Defaults.getUnknown();
            }
        } catch (Exception ex) {
            Logger2.log(LogLevel.WARNING.value, "TUDeviceInfo", "Error getting device detail "
                    + detailStr + " " + ex.getMessage(), ex);
            return Defaults.getUnknown();
        }
    }

    /**
     * Returns the baseband version.
     */
    static String getRadioVersion() {
        try {
            // A null radio version or an exception ends at the fallback below. Otherwise the
            // comma-separated parts are rejoined by TimeUtils.joinWithComma.
            String radioVersion = Build.getRadioVersion();
            if (radioVersion != null) {
                String[] split = radioVersion.split(",");
                return TimeUtils.joinWithComma(split);
            }
        } catch (Exception ex) {
            Logger2.log(LogLevel.WARNING.value, "TUDeviceInfo", "Error getting device radio "
                    + "version " + ex.getMessage(), ex);
        }
        return Defaults.getFallback(1, Defaults.getUnknown());
    }

    static int getNetworkSlicingSupport() {
        // The slicing capability query exists from API 31, so earlier releases report
        // NOT_PERFORMED.
        if (Build.VERSION.SDK_INT < 31) {
            return ResultCodes.SlicingCode.NOT_PERFORMED.getCode();
        }
        TelephonyManager tm;
        try {
            // Failure to obtain the TelephonyManager is reported as ERROR, separately from
            // failures of the capability query itself.
            tm = TelephonyProvider.getInstance().getTelephonyManager();
        } catch (TelephonyException te) {
            return ResultCodes.SlicingCode.ERROR.getCode();
        }
        try {
            if (tm.isRadioInterfaceCapabilitySupported("CAPABILITY_SLICING_CONFIG_SUPPORTED")) {
                return ResultCodes.SlicingCode.YES.getCode();
            } else {
                return ResultCodes.SlicingCode.NO.getCode();
            }
        } catch (Exception ex) {
            Logger2.log(LogLevel.WARNING.value, "TUDeviceInfo", "Error getting slicing "
                    + "supported " + ex.getMessage(), ex);
            return ResultCodes.SlicingCode.ERROR.getCode();
        }

    }

    static int getPhoneType() {
        TelephonyManager tm;
        try {
            tm = TelephonyProvider.getInstance().getTelephonyManager();
        } catch (TelephonyException te) {
            return ResultCodes.PhoneTypeCode.ERROR.getCode();
        }
        try {
            int type = tm.getPhoneType();
            // Platform phone-type constants map one-to-one to result codes. Any other value maps
            // to UNKNOWN, and exceptions map to ERROR.
            switch (type) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    return ResultCodes.PhoneTypeCode.PHONE_TYPE_NONE.getCode();
                case TelephonyManager.PHONE_TYPE_GSM:
                    return ResultCodes.PhoneTypeCode.PHONE_TYPE_GSM.getCode();
                case TelephonyManager.PHONE_TYPE_CDMA:
                    return ResultCodes.PhoneTypeCode.PHONE_TYPE_CDMA.getCode();
                case TelephonyManager.PHONE_TYPE_SIP:
                    return ResultCodes.PhoneTypeCode.PHONE_TYPE_SIP.getCode();
                default:
                    return ResultCodes.PhoneTypeCode.UNKNOWN.getCode();
            }
        } catch (Exception ex) {
            Logger2.log(LogLevel.WARNING.value, "TUDeviceInfo", "Error getting phone type " +
                    ex.getMessage(), ex);
            return ResultCodes.PhoneTypeCode.ERROR.getCode();
        }
    }


    /**
     * Thin wrappers over the SharedPreferences file named by AppSettings, used by the parameter
     * methods above. Both log exceptions and swallow them.
     */
    static final class PrefsStore {

        private static String getString2(Context ctx, String key) {
            // Stays null when the key is missing or opening the preferences fails.
            String s = null;
            try {
                SharedPreferences p =
                        ctx.getSharedPreferences(AppSettings.getSharedPrefsName(ctx), 0);
                s = p.getString(key, null);
            } catch (Exception e) {
                Logger2.log(LogLevel.WARNING.value, "TUDeviceInfo",
                        "Get String Parameter failed:" + e.getMessage(), e);
            }
            return s;
        }

        static void removeValue(Context ctx, String key) {
            try {
                SharedPreferences p =
                        ctx.getSharedPreferences(AppSettings.getSharedPrefsName(ctx), 0);
                SharedPreferences.Editor e = p.edit();
                // remove followed by commit deletes the key synchronously; removing a key that is
                // absent has no effect.
                e.remove(key);
                e.commit();
            } catch (Exception e) {
                Logger2.log(LogLevel.WARNING.value, "TUDeviceInfo", "Removing ID failed." +
                        e.getMessage(), e);
            }
        }
    }
}
