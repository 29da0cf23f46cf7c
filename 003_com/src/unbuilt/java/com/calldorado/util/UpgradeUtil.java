/*
 * Runs the SDK's one-time upgrade work after the app package is replaced, plus small helpers for
 * picking a config host, starting config requests and telling a fresh install from an update.
 * packageReplaced is the entry point and calls the private helpers in a fixed order: it deletes
 * notification channels, stops early if the SDK was never initialized, clears stale consent and ad
 * caches, and resets XML and aftercall state. It then queues a config request, may force a new
 * handshake, and finally marks the upgrade complete in the system config. All persisted state
 * lives in Configs sub-configs and SharedPreferences.
 */
package com.calldorado.util;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.ClientConfig;
import com.calldorado.configs.Configs;
import com.calldorado.services.InitSDKWorker;
import com.calldorado.util.history.HistoryUtil;
import com.calldorado.util.workmanagers.CalldoradoCommunicationCoroutineWorker;
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils;
import com.calldorado.util.xml.CalldoradoXML;
import com.calldorado.util.xml.XMLAttributes;

import java.util.List;

import unnamed.AdUtils;
import unnamed.ShowUpdateNewsHelper;

public class UpgradeUtil {
    public static final String TAG = "UpgradeUtil";

    /**
     * Compared for exact string equality only; a stored consent string that differs in any
     * character is left untouched.
     */
    static String oldConsentString = "BOaKcpuOaKcpuABABBENCA-AAAAc4AAABAAAAAAAAAIAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";

    /**
     * The TAG parameter shadows the class field, so this method's own log lines go under the
     * caller's tag, while the helpers log under "UpgradeUtil".
     */
    public static void packageReplaced(Context context, String TAG) {

        CalldoradoApplication app = CalldoradoApplication.getInstance(context.getApplicationContext());
        Configs configs = app.getConfigs();

        ALog.INSTANCE.d(TAG, "getCfgSrvHandshake " + configs.getClientConfig().isServerHandshakeDone());

        ALog.INSTANCE.d(TAG, "isCalldoradoAccepted " + PermissionsUtil.isCalldoradoAccepted(context));

        // Delete the existing notification channels
        deleteOldNotificationChannel(context);

        // For an uninitialized SDK the method returns here, leaving the previous-version fields,
        // the XML flag and the upgrade-completed state unchanged.
        if (!configs.getClientConfig().isSdkInitialized()) {
            ALog.INSTANCE.e(TAG, "cdo not initialized yet, skipping upgrade");
            return;
        }

        removeTCFValueFromPref(context);

        // Delete the Facebook ad cache
        deleteFbAdCache(context);

        // Add ads from conf if needed
        int confOldVersion = configs.getSystemConfig().getConfOldVersion();
        int confOldQaVersion = configs.getSystemConfig().getConfOldQaVersion();
        // Ad zones are reloaded for conf versions before 8.3: 7 with any QA version, or 8 with QA
        // 0 to 2. Version 8 with QA 3, or version 9, skips the reload.
        if ((confOldVersion < 8) || (confOldVersion == 8 && confOldQaVersion < 3)) {
            AdUtils.loadAdZonesFromPrefs(context);
        }


        ALog.INSTANCE.d(TAG, "currentCalldoradoVersion 9.0.3.4172");
        ALog.INSTANCE.d(TAG, "conf.getPreviousVersion() " + configs.getSystemConfig().getPreviousVersion());
        ALog.INSTANCE.d(TAG, "conf.isNewXMLLoaded() " + configs.getSystemConfig().isNewXMLLoaded());


        // Only NumberFormatException is caught here; any other exception from the XML calls
        // propagates out of packageReplaced and skips every later step.
        try {
            //if new xml not loaded yet
            if (!configs.getSystemConfig().isNewXMLLoaded()) {
                // The flag is set before the XML is touched, so even if the reset below throws, it
                // is not attempted again on later upgrades.
                configs.getSystemConfig().setNewXMLLoaded(true);

                XMLAttributes XML = XMLAttributes.getInstance(context);
                CalldoradoXML xml = XML.getXml(context);

                if (xml != null) {
                    ALog.INSTANCE.d(TAG, "xml != null");

                    // With an existing XML, only its xlid is changed to "0" before resetXml is
                    // called; with none, a fresh one is stored with xlid "0" and an empty second
                    // field.
                    xml.setXlid("0");
                    XML.resetXml(context);

                } else {
                    ALog.INSTANCE.d(TAG, "xml == null");
                    XML.setXml(context, new CalldoradoXML("0", ""));
                }
            }

        } catch (NumberFormatException ne) {

            ne.printStackTrace();

        }

        ALog.INSTANCE.d(TAG, "isCountryInEEA " + TelephonyUtil.isCountryInEEA(context));
        ALog.INSTANCE.d(TAG, "isEEAModeEnabled " + ClientConfig.isEeaEnabled(context));
        ALog.INSTANCE.d(TAG, "isEEATermsAccepted " + configs.getClientConfig().isEeaTermsAccepted());

        // resetting aftercall strings from API
        configs.getAftercallConfig().setAftercallStrings("");

        NotificationUtil.initAftercallNotificationList(configs);

        // Only a stored value of "2" is rewritten to "1", and only when upgrading from a previous
        // version below 5900000. commit() writes synchronously, so the value is on disk before the
        // config request below runs.
        if (configs.getSystemConfig().getPreviousVersion() < 5900000 && PreferenceManager.getDefaultSharedPreferences(context)
                .getString("newCallLogPermissionStatus", "1").equals("2")) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString("newCallLogPermissionStatus", "1")
                    .commit();
        }

        // Flag first call and first aftercall to be sent again
        configs.getClientConfig().setSendFirstCallAfterUpgrade(true);
        configs.getClientConfig().setSendFirstAftercallAfterUpgrade(true);

        // Only enqueues a config worker tagged "update"; the request itself runs later on the
        // worker.
        configRequest(context, "update");

        // Compares only the first three digits of the previous version against 4, 2, 0. Previous
        // version 415 gives true (second digit 1 < 2); 5900000 gives false (5 > 4); any value
        // under 100 gives true. On true, the handshake flag and ad list are cleared and
        // InitSDKWorker is started again.
        if (isVersionLesserOrEqual(configs.getSystemConfig().getPreviousVersion(), 420, TAG)) {
            configs.getClientConfig().setServerHandshakeDone(false);
            ALog.INSTANCE.d(TAG, "Requesting new ad list");
            app.getAdListManager().setAdList("");
            InitSDKWorker.start(context);
        }

        CalldoradoStats.dispatchCDOEvent(context, "client_update");

        HistoryUtil.captureHistory(context);

        // Called after every other upgrade step, so a throw from any earlier step leaves the
        // upgrade unmarked.
        configs.getSystemConfig().onUpgradeCompleted();

        // Show update news if needed
        ShowUpdateNewsHelper.showIfNeeded(context);
    }

    /**
     * Deletes every notification channel the app currently has, not just SDK ones. Each deletion
     * sits in its own try so that one failure does not stop the loop.
     */
    private static void deleteOldNotificationChannel(Context context) {

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

        List<NotificationChannel> existingChannelsList = notificationManager.getNotificationChannels();
        for (NotificationChannel notificationChannel : existingChannelsList) {
            try {
                notificationManager.deleteNotificationChannel(notificationChannel.getId());
            } catch (Exception e) {
                e.printStackTrace();
                ALog.INSTANCE.d(TAG, "deleteOldNotificationChannel: exception : " + e.getMessage());
            }
        }
    }

    private static void removeTCFValueFromPref(Context context) {

        SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);

        // The flag is written only when the stored string matched, so the comparison is repeated
        // on each upgrade until a match occurs once.
        if (preferences.getBoolean("tcf_removed", false)) return;

        if (preferences.getString("IABConsent_ConsentString", "").equals(oldConsentString)) {
            // Delete old consent fields
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("IABConsent_ConsentString");
            editor.remove("IABConsent_SubjectToGDPR");
            editor.remove("IABConsent_CMPPresent");
            editor.remove("IABConsent_ParsedVendorConsents");
            editor.remove("IABConsent_ParsedPurposeConsents");
            editor.putBoolean("tcf_removed", true);
            editor.apply();
        }

    }

    /**
     * Compares versions digit by digit on the first three decimal digits of each number, returning
     * true when oldv's digits are less than or equal to newv's. oldv with fewer than three digits
     * always counts as lesser. newv must have at least three digits, or substring throws.
     */
    private static boolean isVersionLesserOrEqual(int oldv, int newv, String TAG) {
        boolean isTrue = false;

        if (String.valueOf(oldv).length() >= 3) {

            int master1 = Integer.parseInt(Integer.toString(oldv).substring(0, 1));
            int master2 = Integer.parseInt(Integer.toString(newv).substring(0, 1));

            int major1 = Integer.parseInt(Integer.toString(oldv).substring(1, 2));
            int major2 = Integer.parseInt(Integer.toString(newv).substring(1, 2));

            int minor1 = Integer.parseInt(Integer.toString(oldv).substring(2, 3));
            int minor2 = Integer.parseInt(Integer.toString(newv).substring(2, 3));

            // The last clause makes exactly equal digits count as true; e.g. 420 vs 420 gives
            // true.
            if (master1 < master2 || (master1 == master2 && (major1 < major2 || major1 == major2 && minor1 < minor2 || major1 == major2 && minor1 == minor2))) {
                isTrue = true;
            }
        } else {
            isTrue = true;
        }

        ALog.INSTANCE.d(TAG, "Version is lesser = " + isTrue);
        return isTrue;
    }


    /**
     * Treats the app as new when firstInstallTime equals lastUpdateTime, i.e. it has never been
     * updated since install. If the package lookup fails, it also reports a new user.
     */
    public static boolean isNewUser(Context context) {

        boolean isNewUser = false;

        try {
            long installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            long updateTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;

            if (installTime == updateTime) {
                isNewUser = true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            isNewUser = true;
        }

        return isNewUser;
    }

    /**
     * Logs a few known keys before wiping both preference files completely. commit() makes the
     * clear synchronous, hence the lint suppression.
     */
    @SuppressLint("ApplySharedPref")
    private static void deleteFbAdCache(Context context) {
        SharedPreferences fbPrefs = context.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE);
        if (fbPrefs != null) {
            if (fbPrefs.contains("deviceIdHash")) {
                ALog.INSTANCE.d(TAG, "FB deviceIdHash: " + fbPrefs.getString("deviceIdHash", "Non existent"));
            }
            fbPrefs.edit().clear().commit();
        }

        SharedPreferences fbFeatureConfigPrefs = context.getSharedPreferences("com.facebook.ads.FEATURE_CONFIG", Context.MODE_PRIVATE);
        if (fbFeatureConfigPrefs != null) {
            if (fbFeatureConfigPrefs.contains("adnw_enable_exoplayer")) {
                ALog.INSTANCE.d(TAG, "FB adnw_enable_exoplayer=" + fbFeatureConfigPrefs.getString("adnw_enable_exoplayer", "Non existent"));
            }
            if (fbFeatureConfigPrefs.contains("ios_load_app_store_in_background_enabled")) {
                ALog.INSTANCE.d(TAG, "FB ios_load_app_store_in_background_enabled=" + fbFeatureConfigPrefs.getString("ios_load_app_store_in_background_enabled", "Non existent"));
            }
            if (fbFeatureConfigPrefs.contains("adnw_android_video_caching_enabled")) {
                ALog.INSTANCE.d(TAG, "FB adnw_android_video_caching_enabled=" + fbFeatureConfigPrefs.getString("adnw_android_video_caching_enabled", "Non existent"));
            }
            fbFeatureConfigPrefs.edit().clear().commit();
        }
    }

    /**
     * Round-robin host selection: advances the stored index by one and wraps to 0 at the end of
     * the list, persisting the new index. With 3 hosts and stored index 2, the next index is 3,
     * which wraps to 0, so hosts[0] is returned. An empty list makes get(0) throw.
     */
    public static String getHost(Context context) {

        CalldoradoApplication app = CalldoradoApplication.getInstance(context.getApplicationContext());
        Configs configs = app.getConfigs();

        int index = configs.getSystemConfig().getHostIndex();
        List<String> hosts = configs.getSystemConfig().getHosts();
        index++;

        if (index >= hosts.size()) {
            index = 0;
        }

        String host = hosts.get(index);
        configs.getSystemConfig().setHostIndex(index);

        return host;
    }

    public static void configRequest(Context context, String tag) {

        ALog.INSTANCE.d(TAG, "configRequest from: " + tag);

        CalldoradoCommunicationCoroutineWorker.Companion.startWorker(context, new NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.Config(tag));
    }

    /**
     * Only increments the persisted resume counter; it does not rerun any upgrade step itself.
     */
    public static void resumeUpgrade(Context context) {
        CalldoradoApplication app = CalldoradoApplication.getInstance(context.getApplicationContext());
        Configs configs = app.getConfigs();

        configs.getSystemConfig().setUpgradeResumeCount(configs.getSystemConfig().getUpgradeResumeCount() + 1);
    }
}
