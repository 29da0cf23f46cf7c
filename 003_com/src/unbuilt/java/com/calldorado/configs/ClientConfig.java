/*
 * Keeps the SDK's client-side configuration in Android SharedPreferences and mirrors the stored
 * values in fields, so getters read memory rather than storage. The constructor opens the
 * "cdo_config_client" store and calls loadPreferences, which fills each field from prefs or
 * securePrefs. Setters update their field and write through saveValue, whose forceNoClear flag
 * picks securePrefs over prefs. Guid, account id and the EEA terms flag are read from and saved to
 * securePrefs, and the other named keys use prefs. saveBundle and loadBundle expose the stores as
 * generic key/value bundles, and the consent, guid and state-text methods derive values from the
 * stored fields.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.util.LegislationUtil;
import com.calldorado.util.Util;

import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

public class ClientConfig extends BaseConfig {

    // String used for logging with the ALog class
    private static final String logTag = "ClientConfig";

    /**
     * Empty until loaded from securePrefs, or filled lazily by getAccountId from
     * Util.getAccountId.
     */
    private String accountId = "";
    private boolean serverHandshakeDone = false;
    private boolean serverHandshakeFailed = false;
    private boolean newUserInstallReported = false;
    private boolean serverHandshakeReestablish = false;
    private boolean smsPermissionDeniedForever = false;
    private boolean optInAccepted = false;
    /**
     * "0" marks an absent id for both guid fields; getGuid tests for exactly this value, so a
     * stored id of "0" is treated as no id.
     */
    private String guidInit = "0";
    private String guid = "0";
    private String appId = "";
    private boolean eeaTermsAccepted;
    private boolean sdkInitialized = false;
    private String language;

    private String unusedText;
    private boolean eulaAccepted;
    private String eulaPromptedVersion;
    private long eulaPromptedTime;
    private long eulaPromptIgnoredTime;
    private String settingsChangedVersion;

    private boolean sendFirstCallAfterUpgrade;
    private boolean sendFirstAftercallAfterUpgrade;
    private int lastUpgradeVersion = -1;
    private int lastAftercallDay = 0;

    private boolean fineLocationBeforeSettings;

    private String eulaUrl;
    private String privacyPolicyUrl;

    private String lastNetworkError;
    private Long lastSuccessfulConfigRequest;

    private String storeId;
    private long dauReportTime;

    public ClientConfig(Context context) {
        super(context);
        unusedText = "";
        eulaAccepted = false;
        eulaPromptedVersion = "";
        eulaPromptedTime = 0;
        eulaPromptIgnoredTime = 0;
        settingsChangedVersion = "";
        eulaUrl = "https://legal.appvestor.com/end-user-license-agreement/";
        privacyPolicyUrl = "https://legal.appvestor.com/us_resident/";
        lastNetworkError = "N/A";
        lastSuccessfulConfigRequest = 0L;

        // The defaults assigned above must come before loadPreferences, because it passes the
        // current field values as read fallbacks; with no stored data the fields keep these
        // values.
        try {
            prefs = context.getSharedPreferences("cdo_config_client", Context.MODE_PRIVATE);
            loadPreferences();
        } catch (NullPointerException e) {
            CalldoradoStats.dispatchCDOEvent(context, "NL_ECClientConfig.java_ClientConfig", true);
        }
    }

    /**
     * Writes the in-memory values of seven fields back to storage, so these keys are written
     * before loadBundle looks them up. setEeaTermsAccepted runs last and, when true, also stores
     * isEulaAccepted through acceptEula.
     */
    private void reapplyConfig() {
        setStoreId(storeId);
        setOptInAccepted(optInAccepted);
        setGuid(guid);
        setAppId(appId);
        setServerHandshakeDone(serverHandshakeDone);
        setAccountId(accountId);
        setEeaTermsAccepted(eeaTermsAccepted);
    }

    public boolean isSdkInitialized() {
        return sdkInitialized;
    }

    public void setSdkInitialized(boolean sdkIsInitialized) {
        sdkInitialized = sdkIsInitialized;
        saveValue("sdkIsInitialized", sdkInitialized, true, false);
    }

    private boolean testAdServerForced = false;


    public void setTestAdServerForced(boolean isTestAdServerForced) {
        testAdServerForced = isTestAdServerForced;
        saveValue("isTestAdServerForced", testAdServerForced, true, false);
    }

    public boolean isTestAdServerForced() {
        return testAdServerForced;
    }

    /**
     * Sends a write to securePrefs when forceNoClear is true and to prefs otherwise. The value and
     * the async flag go unchanged to BaseConfig.putValue, which takes a plain Object so callers
     * can pass any boxed type.
     */
    void saveValue(String name, Object object, boolean async, boolean forceNoClear) {
        SharedPreferences prefs = this.prefs;

        if (forceNoClear) {
            prefs = securePrefs;
        }
        BaseConfig.putValue(name, object, async, prefs);
    }

    /**
     * Most reads pass the current field as the default, so a missing key keeps the constructor or
     * declaration value. optInAccepted instead defaults to true, storeId to "" and language to
     * null, whatever the field holds.
     */
    void loadPreferences() {
        //boolean
        smsPermissionDeniedForever = prefs.getBoolean("smsPermissionDeniedForever", false);
        optInAccepted = prefs.getBoolean("cfgIsOptInAccepted", true);
        // The EEA flag, guid and account id are read from securePrefs, matching the setters that
        // save them with forceNoClear true; reading them from prefs would miss those values.
        eeaTermsAccepted = securePrefs.getBoolean("isEEATermsAccepted", eeaTermsAccepted);
        serverHandshakeDone = prefs.getBoolean("cfgSrvHandshakeEX", serverHandshakeDone);
        serverHandshakeFailed = prefs.getBoolean("didServerHandShakeFail", serverHandshakeFailed);
        newUserInstallReported = prefs.getBoolean("isNewUserInstallReported", newUserInstallReported);
        serverHandshakeReestablish = prefs.getBoolean("didServerHandShakeReestablish", serverHandshakeReestablish);
        //String
        guid = securePrefs.getString("cfgGuid", guid);
        // With no stored key, getLanguage returns null until setLanguage is called.
        language = prefs.getString("useLanguage", null);
        ALog.INSTANCE.d(logTag, "cfgGuid = " + guid);
        appId = prefs.getString("apid", appId);
        accountId = securePrefs.getString("accountID", accountId);
        sdkInitialized = prefs.getBoolean("sdkIsInitialized", sdkInitialized);
        storeId = prefs.getString("storeId", "");
        //Bool
        eulaAccepted = prefs.getBoolean("isEulaAccepted", eulaAccepted);
        //Strings
        eulaPromptedVersion = prefs.getString("promptedForEulaInVersion", eulaPromptedVersion);
        //Long
        eulaPromptedTime = prefs.getLong("promptedForEulaTime", eulaPromptedTime);
        //Strings
        settingsChangedVersion = prefs.getString("settingsManuallyChangedInVersion", settingsChangedVersion);
        //Long
        eulaPromptIgnoredTime = prefs.getLong("eulaPromptIgnoredTime", eulaPromptIgnoredTime);
        //Bool
        testAdServerForced = prefs.getBoolean("isTestAdServerForced", testAdServerForced);

        //Bool
        sendFirstCallAfterUpgrade = prefs.getBoolean("shouldSendFirstCallAfterUpgradeStat", sendFirstCallAfterUpgrade);
        sendFirstAftercallAfterUpgrade = prefs.getBoolean("shouldSendFirstAfterCallAfterUpgradeStat", sendFirstAftercallAfterUpgrade);
        lastUpgradeVersion = prefs.getInt("lastUpgradeVersion", lastUpgradeVersion);
        lastAftercallDay = prefs.getInt("lastAftercallDayNumber", lastAftercallDay);

        fineLocationBeforeSettings = prefs.getBoolean("hasFineLocationPermissionBeforeLaunchingSettings", fineLocationBeforeSettings);

        eulaUrl = prefs.getString("eulaUrlString", eulaUrl);
        privacyPolicyUrl = prefs.getString("ppUrlString", privacyPolicyUrl);

        lastNetworkError = prefs.getString("lastNetworkError", lastNetworkError);
        lastSuccessfulConfigRequest = prefs.getLong("lastSuccessfulConfigRequestTimeStamp", lastSuccessfulConfigRequest);

        dauReportTime = prefs.getLong("dauReportTimeStamp", dauReportTime);

        // Log the stored follow-up json (if any)

        String jsonString = prefs.getString("ViewPagerLists", null);
        ALog.INSTANCE.d(logTag, "followup json = " + jsonString);
    }

    @Override
    void migrateLegacyPrefs(SharedPreferences oldPrefsNormal, SharedPreferences oldPrefsClient) {
        // The legacy guid is copied only when it is non-empty, so an existing guid is not replaced
        // by a blank one.
        if (!oldPrefsClient.getString("cdo_custom;clid", "").isEmpty()) {
            setGuid(oldPrefsClient.getString("cdo_custom;clid", ""));
        }
        setLastAftercallDay(oldPrefsNormal.getInt("last_call_day_number", lastAftercallDay));
        // One legacy opt-in flag, falling back to the current optInAccepted, decides both the EULA
        // and privacy-policy conditions passed to acceptConditions.
        boolean optin = oldPrefsNormal.getBoolean("pref_optin_acceptance", optInAccepted);
        HashMap<Calldorado.Condition, Boolean> consents = new HashMap<>();
        consents.put(Calldorado.Condition.EULA, optin);
        consents.put(Calldorado.Condition.PRIVACY_POLICY, optin);
        Calldorado.acceptConditions(mContext, consents);

        // Marks that the first aftercall after this upgrade should still be reported.
        setSendFirstAftercallAfterUpgrade(true);
    }

    /**
     * Put all keys in bundle as preference for storage
     */

    public void saveBundle(Bundle bundle, boolean forceNoClear) {
        // A null bundle or null prefs makes this a no-op. Entries whose key or value is null are
        // skipped with a warning, so no stored value is overwritten with null.
        if (prefs != null && bundle != null) {
            Set<String> iterator = bundle.keySet();
            for (String key : iterator) {
                if (key != null && bundle.get(key) != null) {
                    // forceNoClear sends every entry of this bundle to securePrefs, otherwise all
                    // go to prefs; one bundle cannot be split across the two stores.
                    saveValue(key, bundle.get(key), true, forceNoClear);
                    // The catch only guards the toString call in the log line; the value has
                    // already been handed to saveValue.
                    try {
                        ALog.INSTANCE.d(logTag, "Successfully inserted config=" + key + ", with value=" + bundle.get(key).toString());
                    } catch (NullPointerException err) {
                        err.printStackTrace();
                    }
                } else {
                    ALog.INSTANCE.w(logTag, "Key or bundle obj null");
                }
            }
        }
    }

    /**
     * Put the stored preferences for the keys of the given bundle in a new bundle
     */

    public Bundle loadBundle(Bundle inputBundle) {
        // The input bundle works as a query: its keys name stored entries and each value's type
        // picks the getter, while the input values themselves are never copied. An empty or null
        // input returns an empty bundle.
        Bundle outputBundle = new Bundle();

        if (prefs != null && inputBundle != null && inputBundle.keySet().size() > 0) {
            // Runs before any lookup so the core fields are written out and their keys can be
            // found.
            reapplyConfig();
            Set<String> iterator = inputBundle.keySet();
            for (String key : iterator) {
                // securePrefs wins whenever it holds the key, so a key present in both stores
                // returns the secure value.
                SharedPreferences prefs = key != null && securePrefs.contains(key) ? securePrefs : this.prefs;
                if (key != null && prefs.contains(key)) {

                    Object object = null;

                    Object inputObject = inputBundle.get(key);
                    // If the value is null, assume default value is string (it's almost always
                    // a string)
                    if (inputObject == null || inputObject instanceof String) {
                        try {
                            // If the stored value has another type, getString throws
                            // ClassCastException. That leaves object null, so the key is left out
                            // of the result with a warning.
                            object = prefs.getString(key, null);
                        } catch (ClassCastException ignored) {
                        }
                    } else if (inputObject instanceof Boolean) {
                        try {
                            object = prefs.getBoolean(key, false);
                        } catch (ClassCastException ignored) {
                        }
                    } else if (inputObject instanceof Integer) {
                        try {
                            object = prefs.getInt(key, 0);
                        } catch (ClassCastException ignored) {
                        }
                    } else if (inputObject instanceof Long) {
                        try {
                            object = prefs.getLong(key, 0L);
                        } catch (ClassCastException ignored) {
                        }
                    } else if (inputObject instanceof Float) {
                        try {
                            object = prefs.getFloat(key, 0.0F);
                        } catch (ClassCastException ignored) {
                        }
                    }
                    // Input values of types other than String, Boolean, Integer, Long or Float
                    // also leave object null, so those keys are omitted as well.
                    if (object != null) {
                        if (object instanceof Integer) {
                            outputBundle.putInt(key, (int) object);
                        } else if (object instanceof String) {
                            outputBundle.putString(key, (String) object);
                        } else if (object instanceof Boolean) {
                            outputBundle.putBoolean(key, (boolean) object);
                        } else if (object instanceof Long) {
                            outputBundle.putLong(key, (long) object);
                        } else if (object instanceof Float) {
                            outputBundle.putFloat(key, (float) object);
                        }
                    } else {
                        ALog.INSTANCE.w(logTag, "Object null");
                    }
                } else {
                    if (key == null) {
                        ALog.INSTANCE.w(logTag, "Key is null");
                    } else if (!prefs.contains(key)) {
                        ALog.INSTANCE.w(logTag, "Key does not exists");
                    } else {
                        ALog.INSTANCE.w(logTag, "Key should be there, I don't know what you are doing here");
                    }
                }
            }
        }
        return outputBundle;
    }

    /**
     * Returns true whenever isInConsentRegion is false. Inside the region, before any prompt
     * (eulaPromptedTime 0), the result equals eeaTermsAccepted. After a prompt it is false only
     * when neither acceptance flag is set and no ignored time is recorded. For example,
     * eulaPromptedTime 500 with both flags false and eulaPromptIgnoredTime 0 gives false, while
     * eulaPromptIgnoredTime 900 gives true.
     */
    public boolean isConsentRequired() {
        if (CalldoradoApplication.getInstance(mContext).isInConsentRegion()) {
            if (eulaPromptedTime > 0L) {
                // After the EULA prompt, an acceptance or an ignored prompt is enough
                if (!eeaTermsAccepted && !eulaAccepted && eulaPromptIgnoredTime <= 0L) {
                    return false;
                }

                return true;
            } else {
                return eeaTermsAccepted;
            }
        }

        return true;
    }

    /**
     * Sets both acceptance flags to the same value, the EEA flag in securePrefs and the EULA flag
     * in prefs, so isConsentRequired sees them agree.
     */
    public void acceptEula(boolean bolNewValue) {
        eeaTermsAccepted = bolNewValue;
        saveValue("isEEATermsAccepted", bolNewValue, true, true);
        eulaAccepted = bolNewValue;
        saveValue("isEulaAccepted", bolNewValue, true, false);
    }

    public void setEulaPromptIgnoredTime(long newValueLng) {
        eulaPromptIgnoredTime = newValueLng;
        saveValue("eulaPromptIgnoredTime", newValueLng, true, false);
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String useLanguage) {
        language = useLanguage;
        saveValue("useLanguage", useLanguage, true, false);
    }


    public String getAccountId() {
        if (TextUtils.isEmpty(accountId)) {
            // The value derived from Util is kept only in the field and not saved.
            accountId = Util.getAccountId(mContext);
        }
        // A stored secure account id takes precedence over the field; the field is only the
        // fallback.
        return securePrefs.getString("accountID", accountId);
    }

    public void setAccountId(String accountID) {
        accountId = accountID;
        saveValue("accountID", accountID, true, true);
    }

    public boolean isOptInAccepted() {
        return optInAccepted;
    }


    public boolean isSmsPermissionDeniedForever() {
        return smsPermissionDeniedForever;
    }

    public void setSmsPermissionDeniedForever(boolean smsPermissionDeniedForever) {
        this.smsPermissionDeniedForever = smsPermissionDeniedForever;
        saveValue("smsPermissionDeniedForever", smsPermissionDeniedForever, true, false);
    }

    public void setOptInAccepted(boolean cfgIsCalldoradoAccepted) {
        ALog.INSTANCE.d(logTag, "cfgIsOptInAccepted = " + cfgIsCalldoradoAccepted);
        optInAccepted = cfgIsCalldoradoAccepted;
        saveValue("cfgIsOptInAccepted", cfgIsCalldoradoAccepted, true, false);
    }

    public String getGuid() {
        // While no guid is set the field stays "0", and a locally generated id is returned
        // instead.
        if ("0".equals(guid)) {
            // Check if a guidInit is generated, if not generate it and store in prefs
            guidInit = prefs.getString("cfgGuidInit", guidInit);
            if ("0".equals(guidInit)) {
                guidInit = "bx-" + UUID.randomUUID().toString();
                //Store only if we doesn't already have a backend declared guid
                saveValue("cfgGuidInit", guidInit, false, false);
                return guidInit;
            }
            return guidInit;
        }
        // Reached once a guid is set. It returns the secure cfgGuid
        // value, or the guid field when that key is absent.
        return securePrefs.getString("cfgGuid", guid);
    }

    public void setGuid(String clid) {
        // Empty or whitespace-only ids are ignored and the previous guid is kept.
        if (clid.isBlank()) return;
        guid = clid;
        saveValue("cfgGuid", clid, true, true);
    }



    public String getGuidInit() {
        return guidInit;
    }

    public String getAppId() {
        // Filled lazily from Util.getAppId when empty; the derived value stays only in memory
        // until setAppId saves it.
        if (TextUtils.isEmpty(appId)) {
            appId = Util.getAppId(mContext);
        }
        return appId;
    }

    public void setAppId(String apid) {
        appId = apid;
        saveValue("apid", apid, true, false);
    }

    public boolean isServerHandshakeDone() {
        return serverHandshakeDone;
    }

    public void setServerHandshakeDone(boolean cfgSrvHandshake) {
        serverHandshakeDone = cfgSrvHandshake;
        saveValue("cfgSrvHandshakeEX", cfgSrvHandshake, true, false);
    }

    public boolean isServerHandshakeFailed() {
        return serverHandshakeFailed;
    }

    public void setServerHandshakeFailed(boolean didServerHandShakeFail) {
        serverHandshakeFailed = didServerHandShakeFail;
        saveValue("didServerHandShakeFail", didServerHandShakeFail, true, false);
    }

    public boolean isNewUserInstallReported() {
        return newUserInstallReported;
    }

    public void setNewUserInstallReported(boolean isNewUserInstallReported) {
        this.newUserInstallReported = isNewUserInstallReported;
        saveValue("isNewUserInstallReported", isNewUserInstallReported, true, false);
    }

    public boolean isServerHandshakeReestablish() {
        return serverHandshakeReestablish;
    }

    public void setServerHandshakeReestablish(boolean didServerHandShakeReestablish) {
        serverHandshakeReestablish = didServerHandShakeReestablish;
        saveValue("didServerHandShakeReestablish", didServerHandShakeReestablish, true, false);
    }

    public boolean isEeaTermsAccepted() {
        return eeaTermsAccepted;
    }

    public void setEeaTermsAccepted(boolean isEEATermsAccepted) {
        eeaTermsAccepted = isEEATermsAccepted;
        saveValue("isEEATermsAccepted", isEEATermsAccepted, true, true);
        // Setting true also sets and stores eulaAccepted through acceptEula; setting false leaves
        // eulaAccepted as it was.
        if (isEEATermsAccepted) {
            acceptEula(true);
        }
    }

    public boolean isSendFirstCallAfterUpgrade() {
        return sendFirstCallAfterUpgrade;
    }

    public void setSendFirstCallAfterUpgrade(boolean shouldSendFirstCallAfterUpgradeStat) {
        this.sendFirstCallAfterUpgrade = shouldSendFirstCallAfterUpgradeStat;
        saveValue("shouldSendFirstCallAfterUpgradeStat", shouldSendFirstCallAfterUpgradeStat, true, false);
    }

    public void setLastAftercallDay(int lastAftercallDayNumber) {
        lastAftercallDay = lastAftercallDayNumber;
        saveValue("lastAftercallDayNumber", lastAftercallDay, true, false);
    }

    public int getLastAftercallDay() {
        return lastAftercallDay;
    }

    public String getProductId() {
        return "<PRODUCT_ID>";
    }

    public static boolean isEeaEnabled(Context mContext) {
        // Defaults to enabled: only a manifest meta-data value of exactly "disable" under
        // com.calldorado.EEAMode turns it off.
        boolean eeaModeEnabled = true;
        try {
            final PackageManager pm = mContext.getPackageManager();
            final ApplicationInfo ai = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            final Bundle bundle = ai.metaData;
            eeaModeEnabled = !"disable".equals(bundle.getString("com.calldorado.EEAMode"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return eeaModeEnabled;
    }

    public void setFineLocationBeforeSettings(boolean hasFineLocationPermissionBeforeLaunchingSettings) {
        fineLocationBeforeSettings = hasFineLocationPermissionBeforeLaunchingSettings;
        saveValue("hasFineLocationPermissionBeforeLaunchingSettings", hasFineLocationPermissionBeforeLaunchingSettings, true, false);
    }

    public boolean isFineLocationBeforeSettings() {
        return fineLocationBeforeSettings;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
        saveValue("storeId", storeId, true, false);
    }

    public String getStoreId() {
        return storeId;
    }

    public void setDauReportTime(long timeStamp) {
        dauReportTime = timeStamp;
        saveValue("dauReportTimeStamp", dauReportTime, true, false);
    }

    public long getDauReportTime() {
        return dauReportTime;
    }

    public boolean isSendFirstAftercallAfterUpgrade() {
        return sendFirstAftercallAfterUpgrade;
    }

    public void setSendFirstAftercallAfterUpgrade(boolean shouldSendFirstAfterCallAfterUpgradeStat) {
        this.sendFirstAftercallAfterUpgrade = shouldSendFirstAfterCallAfterUpgradeStat;
        saveValue("shouldSendFirstAfterCallAfterUpgradeStat", shouldSendFirstAfterCallAfterUpgradeStat, true, false);
    }

    public void setEulaUrl(String eulaUrlString) {
        eulaUrl = eulaUrlString;
        // The URL, network error and config timestamp setters save with async false.
        saveValue("eulaUrlString", eulaUrlString, false, false);
    }

    public String getEulaUrl() {
        return eulaUrl;
    }

    public void setPrivacyPolicyUrl(String ppUrlString) {
        privacyPolicyUrl = ppUrlString;
        saveValue("ppUrlString", ppUrlString, false, false);
    }

    public void setLastNetworkError(String lastNetworkError) {
        this.lastNetworkError = lastNetworkError;
        saveValue("lastNetworkError", lastNetworkError, false, false);

    }

    public String getLastNetworkError() {
        return lastNetworkError;
    }

    public void setLastSuccessfulConfigRequest(Long lastSuccessfulConfigRequestTimeStamp) {
        lastSuccessfulConfigRequest = lastSuccessfulConfigRequestTimeStamp;
        // The boxed Long is passed as is; loadPreferences reads it back with getLong and autoboxes
        // it into the field.
        saveValue("lastSuccessfulConfigRequestTimeStamp", lastSuccessfulConfigRequest, false, false);

    }

    public Long getLastSuccessfulConfigRequest() {
        return lastSuccessfulConfigRequest;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }






    /**
     * Per-state texts are stored under the state's getValue() plus these suffixes, so for a value
     * v the keys are v_title and v_body.
     */
    private String titleSuffix = "_title";
    private String bodySuffix = "_body";

    /**
     * Both texts go to prefs with async false. No fields mirror them, so the getters read storage
     * on every call.
     */
    public void setStateTexts(String title, String body, LegislationUtil.UsaStates state) {
        saveValue(state.getValue() + titleSuffix, title, false, false);
        saveValue(state.getValue() + bodySuffix, body, false, false);
    }

    public String getStateTitle(Context context, LegislationUtil.UsaStates state) {
        // When no title was stored for the state, LegislationUtil's default title text is
        // returned.
        String title = prefs.getString(state.getValue() + titleSuffix, LegislationUtil.getDefaultTitleText(context, state));
        return title;
    }

    public String getStateBody(Context context, LegislationUtil.UsaStates state) {
        // When no body was stored for the state, LegislationUtil's default body text is returned.
        String body = prefs.getString(state.getValue() + bodySuffix, LegislationUtil.getDefaultBodyText(context, state));
        return body;
    }

}
