/*
 * Keeps debug and ad-testing settings for one app context, mirroring most of them in memory fields
 * and saving each change to one of two SharedPreferences stores. The constructor opens the
 * "cdo_config_debug" file as prefs, then loadFromPrefs fills the fields from prefs and securePrefs
 * and switches on ClogLogger features whose saved flags are true. Most setters update the field
 * first and then call saveValue, so getters see the new value at once while the write goes to the
 * store. A few values (debugMode, debugConfig, cfgQWCB, two interstitial counters) are read from
 * securePrefs on every get instead of from a field, and dispatchEvery15Min lives only in the app's
 * default preferences.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calldorado.CalldoradoApplication;

import com.calldorado.log.ClogLogger;
import com.calldorado.ui.debug_dialog_items.adsdebug.AdLoadingType;
import com.calldorado.ui.debug_dialog_items.adsdebug.AdProviderType;
import com.calldorado.ui.debug_dialog_items.adsdebug.ToggleState;

public class DebugConfig extends BaseConfig {
    /**
     * prefs has to be assigned before loadFromPrefs runs, because every non-secure read there goes
     * through prefs; swapping the two lines would load from whatever prefs held before.
     */
    public DebugConfig(Context context) {
        super(context);
        prefs = context.getSharedPreferences("cdo_config_debug", Context.MODE_PRIVATE);
        loadFromPrefs();
    }


    /**
     * Has no setter in this class; it is only read from the "cfgIIFB" key, and when true at load
     * time it turns on ClogLogger file logging.
     */
    private boolean cfgIifb = false;


    /**
     * Works without a DebugConfig instance and reads "cfgQWCB" from the separate "cdo_prefs_unsec"
     * file, not from prefs or securePrefs. Unlike loadFromPrefs, it passes false through as well,
     * so a missing key turns the logger off.
     */
    public static void restoreCfgQwcb(Context context) {
        SharedPreferences unsecurePrefs = context.getSharedPreferences("cdo_prefs_unsec", Context.MODE_PRIVATE);
        boolean qwcb = unsecurePrefs.getBoolean("cfgQWCB", false);
        ClogLogger.getInstance(context).setEnabled(qwcb);
    }

    @Override
    void migrateLegacyPrefs(SharedPreferences oldPrefs, SharedPreferences prefs) {

    }

    /**
     * Picks the store from the encrypted flag (true goes to securePrefs, false to prefs) and hands
     * the async flag to BaseConfig.putValue unchanged.
     */
    void saveValue(String key, Object value, boolean async, boolean encrypted) {
        BaseConfig.putValue(key, value, async, encrypted ? securePrefs : prefs);
    }

    /**
     * Raw stored value; getDebugAdTimeout scales it, so this field and the getter's result are in
     * different units.
     */
    private long debugAdTimeout;
    private String callerIdCreatedTime;
    private String activeSubs;
    private String ownedItems;
    private String skuId;
    private boolean demoMode = false;
    private boolean delayedResponseMode = false;
    private int totalInterstitialControllerRequestCounter;
    private int totalInterstitialDfpRequestCounter;
    /**
     * Never assigned here; it only serves as the fallback (0) when getTotalInterstitialSuccess
     * reads securePrefs. The same holds for totalLoadscreenStarted below.
     */
    private int totalInterstitialSuccess;
    private int totalInterstitialFailed;
    private int totalLoadscreenStarted;
    private int totalTimeouts;
    private int totalInterstitialsShown = 0;
    private boolean qwcbEnabled = false;
    private boolean isCcpaDebug = false;
    private boolean isEstDebug = false;
    private boolean isMstDebug = false;
    private boolean isCstDebug = false;
    private boolean isUsaDebug = false;
    /**
     * Never assigned; it is only the fallback (false) for isDebugConfig, since setDebugConfig
     * writes the store and not this field.
     */
    private boolean debugConfig;
    /**
     * Loaded with a literal "" default rather than the field's own value, as are
     * followUpReplyForDebug and lastCallCommited.
     */
    private String serverConfigForDebug = "";
    private String followUpReplyForDebug = "";
    private long lastCallCommited = 0;
    private boolean debugHaltStats = false;
    private long debugAdRequestDelayInMs = 0;
    private boolean bypassStatTime = false;
    private boolean statsNotifications = false;
    private boolean defaultPagerLayout = false;
    private String countryCode = "";
    private String languageCode = "";
    /**
     * Defaults to true, so test card ads are on until a saved false is loaded or the setter is
     * called.
     */
    private boolean isTestCardAds = true;


    /**
     * These fill flags default to true and loadFromPrefs uses the current field as its default, so
     * a key never saved leaves the flag true.
     */
    private boolean shouldApplovinFill = true;
    private boolean shouldApplovinMrecFill = true;
    private boolean shouldGamFill = true;
    private boolean shouldGamMrecFill = true;
    private boolean shouldAdMobFill = true;

    private boolean isAdsDebugModeEnabled;

    /**
     * Empty string means no debug key has been set; loadFromPrefs keeps "" when the key is absent.
     */
    private String applovinDebugKey = "";
    private String applovinMrecDebugKey = "";
    private String gamDebugKey = "";
    private String gamMrecDebugKey = "";
    private String adMobDebugKey = "";

    private String adSdkDebugLog = "";
    /**
     * Held as the provider's displayed name text, "" when unset; the getters turn it back into
     * AdProviderType.
     */
    private String primaryAdProviderType = "";
    private String secondaryAdProviderType = "";

    /**
     * Ad-loading tuning values are kept as plain strings; the preload flag and loading type hold
     * enum display names rather than numbers or enum constants.
     */
    private String debugPreloadAmount = "";
    private String debugFailThreshold = "";
    private String debugBackFillDelay = "";
    private String debugInitialBackFillDelay = "";
    private String debugIsPreloadEnabled = "";
    private String debugSelectedAdLoadingType = "";


    /**
     * Follows the common setter pattern here: the field changes first, then the value is saved to
     * prefs with async true, so isTestCardAds returns the new value even before the write lands.
     */
    public void setIsTestCardAds(boolean testCardAds) {
        isTestCardAds = testCardAds;
        saveValue("isTestCardAds", testCardAds, true, false);
    }

    public boolean isTestCardAds() {
        return isTestCardAds;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        saveValue("countryCode", countryCode, true, false);
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
        saveValue("languageCode", languageCode, true, false);
    }

    public long getLastCallCommited() {
        return lastCallCommited;
    }

    /**
     * Saved to prefs asynchronously; loadFromPrefs reads it back with a fixed default of 0 rather
     * than the field value.
     */
    public void setLastCallCommited(long lastCallCommited) {
        this.lastCallCommited = lastCallCommited;
        saveValue("lastCallCommited", lastCallCommited, true, false);
    }

    public boolean isQwcbEnabled() {
        // Reads securePrefs on each call, falling back to the field, so a value written by
        // setQwcbEnabled is seen even if the field were stale.
        return securePrefs.getBoolean("cfgQWCB", qwcbEnabled);
    }

    /**
     * With a null context only the logger toggle is skipped; the field and the secure store are
     * still updated. The save uses async false, like the other secure debug flags.
     */
    public void setQwcbEnabled(Context context, boolean qwcbEnabled) {
        this.qwcbEnabled = qwcbEnabled;
        if (context != null) {
            ClogLogger.getInstance(context).setEnabled(qwcbEnabled);
        }
        saveValue("cfgQWCB", qwcbEnabled,false, true);
    }

    /**
     * The hidden debug mode of the settings screen (header taps, then the version row); while on,
     * the settings logo opens the debug screen. Saved to securePrefs synchronously.
     */
    public void setDebugMode(Context context, boolean debugMode) {
        // The context parameter is not used, and no field is kept; isDebugMode reads the secure
        // store each time with a default of false.
        saveValue("debugMode", debugMode, false, true);
    }

    public boolean isDebugMode() {
        return securePrefs.getBoolean("debugMode", false);
    }

    /**
     * The context parameter is not used. Like the EST, MST, CST and USA flags below, the value
     * goes to securePrefs with async false and is loaded back from securePrefs in loadFromPrefs.
     */
    public void setIsCcpaDebug(Context context, boolean isCCPADebug) {
        this.isCcpaDebug = isCCPADebug;
        saveValue("isCCPADebug", isCCPADebug, false, true);
    }

    public boolean isCcpaDebug() {
        return isCcpaDebug;
    }

    public void setIsEstDebug(boolean isESTDebug) {
        this.isEstDebug = isESTDebug;
        saveValue("isESTDebug", isESTDebug, false, true);
    }

    public boolean isEstDebug() {
        return isEstDebug;
    }

    public void setIsMstDebug(boolean isMSTDebug) {
        this.isMstDebug = isMSTDebug;
        saveValue("isMSTDebug", isMSTDebug, false, true);
    }

    public boolean isMstDebug() {
        return isMstDebug;
    }

    public void setIsCstDebug(boolean isCSTDebug) {
        this.isCstDebug = isCSTDebug;
        saveValue("isCSTDebug", isCSTDebug, false, true);
    }

    public boolean isCstDebug() {
        return isCstDebug;
    }

    public void setIsUsaDebug(boolean isUSADebug) {
        this.isUsaDebug = isUSADebug;
        saveValue("isUSADebug", isUSADebug, false, true);
    }

    public boolean isUsaDebug() {
        return isUsaDebug;
    }

    /**
     * Each read mostly passes the field's current value as the default, so field initializers
     * decide what a missing key means: shouldGamFill stays true, demoMode stays false. Keys must
     * match the ones the setters write, or values saved by a setter will not reload.
     */
    void loadFromPrefs() {
        // These first reads use literal defaults instead: a missing timeout loads as 0 and a
        // missing caller ID time as the string "0".
        debugAdTimeout = prefs.getLong("debugAdTimeout", 0);
        callerIdCreatedTime = prefs.getString("callerIdCreatedTime", "0");
        activeSubs = prefs.getString("activeSubs", "");
        ownedItems = prefs.getString("ownedItems", "");
        skuId = prefs.getString("skuID", "");
        demoMode = prefs.getBoolean("demoMode", demoMode);
        delayedResponseMode = prefs.getBoolean("delayedResponseMode", delayedResponseMode);
        totalInterstitialControllerRequestCounter = prefs.getInt("totalInterstitialControllerRequestCounter", totalInterstitialControllerRequestCounter);
        totalInterstitialDfpRequestCounter = prefs.getInt("totalInterstitialDFPRequestCounter", totalInterstitialDfpRequestCounter);
        totalInterstitialFailed = prefs.getInt("totalInterstitialFailed", totalInterstitialFailed);
        totalTimeouts = prefs.getInt("totalTimeouts", totalTimeouts);
        totalInterstitialsShown = prefs.getInt("totalInterstitialsShown", totalInterstitialsShown);
        // These flags come from securePrefs because their setters save with encrypted true;
        // reading them from prefs would always give the defaults.
        qwcbEnabled = securePrefs.getBoolean("cfgQWCB", qwcbEnabled);
        isCcpaDebug = securePrefs.getBoolean("isCCPADebug", isCcpaDebug);
        isEstDebug = securePrefs.getBoolean("isESTDebug", isEstDebug);
        isMstDebug = securePrefs.getBoolean("isMSTDebug", isMstDebug);
        isCstDebug = securePrefs.getBoolean("isCSTDebug", isCstDebug);
        isUsaDebug = securePrefs.getBoolean("isUSADebug", isUsaDebug);
        cfgIifb = prefs.getBoolean("cfgIIFB", cfgIifb);
        shouldApplovinFill = prefs.getBoolean("shouldApplovinFill", shouldApplovinFill);
        shouldApplovinMrecFill = prefs.getBoolean("shouldApplovinMrecFill", shouldApplovinMrecFill);
        isAdsDebugModeEnabled = prefs.getBoolean("isAdsDebugModeEnabled", isAdsDebugModeEnabled);
        shouldGamFill = prefs.getBoolean("shouldGamFill", shouldGamFill);
        debugPreloadAmount = prefs.getString("debugPreloadAmount", debugPreloadAmount);
        debugFailThreshold = prefs.getString("debugFailThreshold", debugFailThreshold);
        debugBackFillDelay = prefs.getString("debugBackFillDelay", debugBackFillDelay);
        debugInitialBackFillDelay = prefs.getString("debugInitialBackFillDelay", debugInitialBackFillDelay);
        debugIsPreloadEnabled = prefs.getString("debugIsPreloadEnabled", debugIsPreloadEnabled);
        debugSelectedAdLoadingType = prefs.getString("debugSelectedAdLoadingType", debugSelectedAdLoadingType);
        shouldGamMrecFill = prefs.getBoolean("shouldGamMrecFill", shouldGamMrecFill);
        shouldAdMobFill = prefs.getBoolean("shouldAdMobFill", shouldAdMobFill);
        applovinDebugKey = prefs.getString("applovinDebugKey", applovinDebugKey);
        applovinMrecDebugKey = prefs.getString("applovinMrecDebugKey", applovinMrecDebugKey);
        gamDebugKey = prefs.getString("gamDebugKey", gamDebugKey);
        gamMrecDebugKey = prefs.getString("gamMrecDebugKey", gamMrecDebugKey);
        adMobDebugKey = prefs.getString("adMobDebugKey", adMobDebugKey);
        adSdkDebugLog = prefs.getString("adSdkDebugLog", adSdkDebugLog);
        primaryAdProviderType = prefs.getString("primaryAdProviderType", primaryAdProviderType);
        secondaryAdProviderType = prefs.getString("secondaryAdProviderType", secondaryAdProviderType);
        // Both logger calls only turn features on. A false flag leaves ClogLogger as it was, so
        // turning a feature off needs setQwcbEnabled or restoreCfgQwcb.
        if (cfgIifb) {
            ClogLogger.getInstance(context).setFileLogging(cfgIifb);
        }
        if (qwcbEnabled) {
            ClogLogger.getInstance(context).setEnabled(qwcbEnabled);
        }
        serverConfigForDebug = prefs.getString("serverConfigForDebug", "");
        followUpReplyForDebug = prefs.getString("followUpReplyForDebug", "");
        lastCallCommited = prefs.getLong("lastCallCommited", 0);
        debugHaltStats = prefs.getBoolean("debugHaltStats", debugHaltStats);
        debugAdRequestDelayInMs = prefs.getLong("debugAdRequestDelayInMs", debugAdRequestDelayInMs);
        statsNotifications = prefs.getBoolean("statsNotifications", statsNotifications);
        defaultPagerLayout = prefs.getBoolean("defaultPagerLayout", defaultPagerLayout);
        countryCode = prefs.getString("countryCode", countryCode);
        languageCode = prefs.getString("languageCode", languageCode);
        isTestCardAds = prefs.getBoolean("isTestCardAds",isTestCardAds);
    }

    public long getDebugAdTimeout() {
        // A stored 0 means unset and yields 3,600,000 (60 times 60,000). Otherwise the stored
        // value is multiplied by 1000, so 45 returns 45,000.
        return debugAdTimeout == 0 ? 60 * 60000 : debugAdTimeout * 1000;
    }

    /**
     * Stores the raw value with no scaling, so a caller must pass the unscaled number; passing
     * back getDebugAdTimeout's result would multiply it by 1000 a second time.
     */
    public void setDebugAdTimeout(long debugAdTimeout) {
        this.debugAdTimeout = debugAdTimeout;
        saveValue("debugAdTimeout", debugAdTimeout, true, false);
    }

    public String getCallerIdCreatedTime() {
        return callerIdCreatedTime;
    }

    public void setCallerIdCreatedTime(String callerIdCreatedTime) {
        this.callerIdCreatedTime = callerIdCreatedTime;
        saveValue("callerIdCreatedTime", callerIdCreatedTime, true, false);
    }

    public String getActiveSubs() {
        return activeSubs;
    }

    public void setActiveSubs(String activeSubs) {
        this.activeSubs = activeSubs;
        saveValue("activeSubs", activeSubs, true, false);
    }

    public String getOwnedItems() {
        return ownedItems;
    }

    public void setOwnedItems(String ownedItems) {
        this.ownedItems = ownedItems;
        saveValue("ownedItems", ownedItems, true, false);
    }

    /**
     * Has no setter in this class; the value only comes from the "skuID" key at load time.
     */
    public String getSkuId() {
        return skuId;
    }

    public boolean isDebugConfig() {
        // Reads securePrefs every call; the field is only the fallback and stays false.
        return securePrefs.getBoolean("debugConfig", debugConfig);
    }

    /**
     * Writes only the secure store (async true) and leaves the field untouched, so reads must go
     * through isDebugConfig.
     */
    public void setDebugConfig(boolean debugConfig) {
        saveValue("debugConfig", debugConfig, true, true);
    }

    public boolean isDemoMode() {
        return demoMode;
    }

    public void setDemoMode(boolean demoMode) {
        this.demoMode = demoMode;
        saveValue("demoMode", demoMode, true, false);
    }

    public String getServerConfigForDebug() {
        return serverConfigForDebug;
    }

    public void setServerConfigForDebug(String serverConfigForDebug) {
        this.serverConfigForDebug = serverConfigForDebug;
        saveValue("serverConfigForDebug", serverConfigForDebug, true, false);
    }

    public void setFollowUpReplyForDebug(String followUpReplyForDebug) {
        this.followUpReplyForDebug = followUpReplyForDebug;
        saveValue("followUpReplyForDebug", followUpReplyForDebug, true, false);
    }

    public boolean isDelayedResponseMode() {
        return delayedResponseMode;
    }

    public void setDelayedResponseMode(boolean delayedResponseMode) {
        this.delayedResponseMode = delayedResponseMode;
        saveValue("delayedResponseMode", delayedResponseMode, true, false);
    }

    public int getTotalInterstitialControllerRequestCounter() {
        return totalInterstitialControllerRequestCounter;
    }

    public void setTotalInterstitialControllerRequestCounter(int totalInterstitialControllerRequestCounter) {
        this.totalInterstitialControllerRequestCounter = totalInterstitialControllerRequestCounter;
        saveValue("totalInterstitialControllerRequestCounter", totalInterstitialControllerRequestCounter, true, false);
    }

    public int getTotalInterstitialDfpRequestCounter() {
        return totalInterstitialDfpRequestCounter;
    }

    public void setTotalInterstitialDfpRequestCounter(int totalInterstitialDFPRequestCounter) {
        this.totalInterstitialDfpRequestCounter = totalInterstitialDFPRequestCounter;
        saveValue("totalInterstitialDFPRequestCounter", totalInterstitialDFPRequestCounter, true, false);
    }

    public int getTotalInterstitialSuccess() {
        // Read from securePrefs on every call, with the never-assigned field (0) as the fallback.
        return securePrefs.getInt("totalInterstitialSuccess", totalInterstitialSuccess);
    }

    public void setTotalInterstitialSuccess(int totalInterstitialSuccess) {
        // Only the secure store is written; loadFromPrefs does not load this counter, so the
        // getter's store read is the only source.
        saveValue("totalInterstitialSuccess", totalInterstitialSuccess, true, true);
    }

    public int getTotalInterstitialFailed() {
        return totalInterstitialFailed;
    }

    public void setTotalInterstitialFailed(int totalInterstitialFailed) {
        this.totalInterstitialFailed = totalInterstitialFailed;
        saveValue("totalInterstitialFailed", totalInterstitialFailed, true, false);
    }

    public int getTotalLoadscreenStarted() {
        // Same store-only pattern as the interstitial success counter: secure read on each call,
        // with a fallback of 0.
        return securePrefs.getInt("totalLoadscreenStarted", totalLoadscreenStarted);
    }

    public void setTotalLoadscreenStarted(int totalLoadscreenStarted) {
        saveValue("totalLoadscreenStarted", totalLoadscreenStarted, true, true);
    }

    public int getTotalTimeouts() {
        return totalTimeouts;
    }

    public void setTotalTimeouts(int totalTimeouts) {
        this.totalTimeouts = totalTimeouts;
        saveValue("totalTimeouts", totalTimeouts, true, false);
    }

    public int getTotalInterstitialsShown() {
        return totalInterstitialsShown;
    }

    public void setTotalInterstitialsShown(int totalInterstitialsShown) {
        this.totalInterstitialsShown = totalInterstitialsShown;
        saveValue("totalInterstitialsShown", totalInterstitialsShown, true, false);
    }

    public boolean isDebugHaltStats() {
        return debugHaltStats;
    }

    public void setDebugHaltStats(boolean debugHaltStats) {
        this.debugHaltStats = debugHaltStats;
        saveValue("debugHaltStats", debugHaltStats, true, false);
    }

    public long getDebugAdRequestDelayInMs() {
        return debugAdRequestDelayInMs;
    }

    public void setDebugAdRequestDelayInMs(long debugAdRequestDelayInMs) {
        this.debugAdRequestDelayInMs = debugAdRequestDelayInMs;
        saveValue("debugAdRequestDelayInMs", debugAdRequestDelayInMs, true, false);
    }

    /**
     * bypassStatTime is not read in loadFromPrefs, so every new instance starts with it false
     * whatever was saved.
     */
    public void setBypassStatTime(boolean bypassStatTime) {
        this.bypassStatTime = bypassStatTime;

        // Turning the bypass on resets the communication config's last log dispatch time to 0;
        // turning it off leaves that time as it is.
        if (bypassStatTime) {
            CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setLastLogDispatch(0);
        }
        saveValue("bypassStatTime", bypassStatTime, true, false);
    }

    public boolean isBypassStatTime() {
        return bypassStatTime;
    }

    /** Debug: aftercall notifications are posted without their configured delay. */
    public boolean isNotificationDelayDisabled() {
        // Read from prefs on each call with a default of false; this class has no setter for the
        // key.
        return prefs.getBoolean("notificationDelayDisabled", false);
    }

    public boolean isStatsNotifications() {
        return statsNotifications;
    }

    public void setStatsNotifications(boolean statsNotifications) {
        this.statsNotifications = statsNotifications;
        saveValue("statsNotifications", statsNotifications, true, false);
    }

    /** With the debug default pager layout, the fixed WIC and aftercall pager items replace the server's. */
    public boolean isDefaultPagerLayout() {
        // Set only by loadFromPrefs from the "defaultPagerLayout" key; nothing in this class
        // writes it.
        return defaultPagerLayout;
    }


    public boolean isDispatchEvery15Min()
    {
        // Uses the app's default SharedPreferences, not prefs or securePrefs, and keeps no field,
        // so each call reads the stored value afresh.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dispatchEvery15Min", false);
    }

    public void setDispatchEvery15Min(boolean dispatchEvery15Min)
    {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // isDispatchEvery15Min sees the change immediately.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("dispatchEvery15Min",dispatchEvery15Min).apply();
    }

    // Ad SDK
    public void setShouldApplovinFill(boolean shouldApplovinFill) {
        // Each fill flag and debug key setter below updates its field and saves to prefs with
        // async true, under a key matching the one loadFromPrefs reads.
        this.shouldApplovinFill = shouldApplovinFill;
        saveValue("shouldApplovinFill", shouldApplovinFill, true, false);
    }

    public boolean isShouldApplovinFill() {
        return shouldApplovinFill;
    }

    public void setShouldApplovinMrecFill(boolean shouldFill) {
        this.shouldApplovinMrecFill = shouldFill;
        saveValue("shouldApplovinMrecFill", shouldFill, true, false);
    }

    public boolean isShouldApplovinMrecFill() {
        return shouldApplovinMrecFill;
    }

    public void setShouldGamFill(boolean shouldGamFill) {
        this.shouldGamFill = shouldGamFill;
        saveValue("shouldGamFill", shouldGamFill, true, false);
    }

    public boolean isShouldGamFill() {
        return shouldGamFill;
    }

    public void setShouldGamMrecFill(boolean shouldFill) {
        this.shouldGamMrecFill = shouldFill;
        saveValue("shouldGamMrecFill", shouldFill, true, false);
    }

    public boolean isShouldGamMrecFill() {
        return shouldGamMrecFill;
    }

    public void setShouldAdMobFill(boolean shouldAdMobFill) {
        this.shouldAdMobFill = shouldAdMobFill;
        saveValue("shouldAdMobFill", shouldAdMobFill, true, false);
    }

    public boolean isShouldAdMobFill() {
        return shouldAdMobFill;
    }

    public void setAdsDebugModeEnabled(boolean isEnabled) {
        this.isAdsDebugModeEnabled = isEnabled;
        saveValue("isAdsDebugModeEnabled", isEnabled, true, false);
    }

    public boolean isAdsDebugModeEnabled() {
        return isAdsDebugModeEnabled;
    }

    public void setApplovinDebugKey(String applovinDebugKey) {
        this.applovinDebugKey = applovinDebugKey;
        saveValue("applovinDebugKey", applovinDebugKey, true, false);
    }

    public String getApplovinDebugKey() {
        return applovinDebugKey;
    }

    public void setApplovinMrecDebugKey(String applovinMrecDebugKey) {
        this.applovinMrecDebugKey = applovinMrecDebugKey;
        saveValue("applovinMrecDebugKey", applovinMrecDebugKey, true, false);
    }

    public String getApplovinMrecDebugKey() {
        return applovinMrecDebugKey;
    }

    public void setGamDebugKey(String gamDebugKey) {
        this.gamDebugKey = gamDebugKey;
        saveValue("gamDebugKey", gamDebugKey, true, false);
    }

    public String getGamDebugKey() {
        return gamDebugKey;
    }

    public void setGamMrecDebugKey(String gamMrecDebugKey) {
        this.gamMrecDebugKey = gamMrecDebugKey;
        saveValue("gamMrecDebugKey", gamMrecDebugKey, true, false);
    }

    public String getGamMrecDebugKey() {
        return gamMrecDebugKey;
    }

    public void setAdMobDebugKey(String adMobDebugKey) {
        this.adMobDebugKey = adMobDebugKey;
        saveValue("adMobDebugKey", adMobDebugKey, true, false);
    }

    /**
     * Stored as the enum's label text, and null is stored as an empty string. The getter maps the
     * text back through AdLoadingType.fromDisplayName.
     */
    public void setDebugSelectedAdLoadingType(AdLoadingType selectedAdSlotType) {
        this.debugSelectedAdLoadingType = selectedAdSlotType == null ? "" : selectedAdSlotType.getDisplayName();
        saveValue("debugSelectedAdLoadingType", this.debugSelectedAdLoadingType, true, false);
    }

    public AdLoadingType getDebugSelectedAdLoadingType() {
        return AdLoadingType.fromDisplayName(this.debugSelectedAdLoadingType);
    }

    /**
     * Uses ToggleState.findByDisplayName on the stored text, which is "" when nothing was chosen
     * or null was set.
     */
    public ToggleState getDebugIsPreloadEnabled() {
        return ToggleState.findByDisplayName(debugIsPreloadEnabled);
    }

    public void setDebugIsPreloadEnabled(ToggleState state) {
        // A null state is stored as "" rather than skipped, so clearing the choice is saved as
        // well.
        this.debugIsPreloadEnabled = state == null ? "" : state.getDisplayName();
        saveValue("debugIsPreloadEnabled", this.debugIsPreloadEnabled, true, false);
    }

    public String getDebugPreloadAmount() {
        return debugPreloadAmount;
    }

    /**
     * The value is stored as given with no parsing or range check; callers that need a number must
     * convert it themselves.
     */
    public void setDebugPreloadAmount(String debugPreloadAmount) {
        this.debugPreloadAmount = debugPreloadAmount;
        saveValue("debugPreloadAmount", debugPreloadAmount, true, false);
    }

    public String getDebugFailThreshold() {
        return debugFailThreshold;
    }

    /**
     * Same as the preload amount: kept and saved as raw text with no validation here.
     */
    public void setDebugFailThreshold(String debugFailThreshold) {
        this.debugFailThreshold = debugFailThreshold;
        saveValue("debugFailThreshold", debugFailThreshold, true, false);
    }

    public String getDebugBackFillDelay() {
        return debugBackFillDelay;
    }

    public void setDebugBackFillDelay(String debugBackFillDelay) {
        this.debugBackFillDelay = debugBackFillDelay;
        saveValue("debugBackFillDelay", debugBackFillDelay, true, false);
    }

    public String getDebugInitialBackFillDelay() {
        return debugInitialBackFillDelay;
    }

    public void setDebugInitialBackFillDelay(String debugInitialBackFillDelay) {
        this.debugInitialBackFillDelay = debugInitialBackFillDelay;
        saveValue("debugInitialBackFillDelay", debugInitialBackFillDelay, true, false);
    }

    public String getAdMobDebugKey() {
        return adMobDebugKey;
    }

    /**
     * Stored as the label text, and null is stored as an empty string. AdProviderType.fromDisplayName
     * converts it back on read.
     */
    public void setPrimaryAdProviderType(AdProviderType adProviderType) {
        this.primaryAdProviderType = adProviderType == null ? "" : adProviderType.getDisplayedName();
        saveValue("primaryAdProviderType", this.primaryAdProviderType, true, false);
    }

    public AdProviderType getPrimaryAdProviderType() {
        return AdProviderType.fromDisplayName(this.primaryAdProviderType);
    }

    public void setSecondaryAdProviderType(AdProviderType adProviderType) {
        // Same scheme as the primary provider; toString prints this value under the label
        // backFillAdProviderType.
        this.secondaryAdProviderType = adProviderType == null ? "" : adProviderType.getDisplayedName();
        saveValue("secondaryAdProviderType", this.secondaryAdProviderType, true, false);
    }

    public AdProviderType getSecondaryAdProviderType() {
        return AdProviderType.fromDisplayName(this.secondaryAdProviderType);
    }

    /**
     * The new entry is put in front, so the saved log runs newest first. Entries are split on the
     * newline character, and at most 25 are kept and saved, each ending in a newline. With 30 entries,
     * the 5 oldest are dropped.
     */
    public void appendAdSdkDebugLog(String logText) {
        // When the log is empty the result is just logText, because the appended "" adds nothing.
        // A logText that holds newlines becomes several entries and uses up that many of the 25
        // slots.
        adSdkDebugLog = logText + "\n" + adSdkDebugLog;
        // String.split drops trailing empty strings, so the newline that ended the previous log
        // adds no empty entry. A leading empty entry is kept, though: appending "" makes the first
        // entry empty and still takes a slot.
        String[] logs = adSdkDebugLog.split("\n");
        StringBuilder builder = new StringBuilder();
        int len = Math.min(logs.length, 25); // Only log the most recent 25 logs
        for (int i = 0; i < len; i++) {
            builder.append(logs[i]).append("\n");
        }
        // The rebuilt text ends each kept entry with a newline, so the next call's split sees the
        // same layout and the cap holds across calls.
        adSdkDebugLog = builder.toString();
        saveValue("adSdkDebugLog", adSdkDebugLog, true, false);
    }

    @Override
    public String toString() {
        // Prints the in-memory fields only, one "label = value" line each; values kept just in the
        // stores, such as debugMode, debugConfig and the two secure counters, do not appear.
        StringBuilder builder = new StringBuilder();
        builder.append("debugAdTimeout = " + debugAdTimeout).append("\n");
        builder.append("callerIdCreatedTime = " + callerIdCreatedTime).append("\n");
        builder.append("activeSubs = " + activeSubs).append("\n");
        builder.append("ownedItems = " + ownedItems).append("\n");
        builder.append("skuID = " + skuId).append("\n");
        builder.append("demoMode = " + demoMode).append("\n");
        builder.append("delayedResponseMode = " + delayedResponseMode).append("\n");
        builder.append("totalInterstitialControllerRequestCounter = " + totalInterstitialControllerRequestCounter).append("\n");
        builder.append("totalInterstitialDFPRequestCounter = " + totalInterstitialDfpRequestCounter).append("\n");
        builder.append("totalInterstitialFailed = " + totalInterstitialFailed).append("\n");
        builder.append("totalTimeouts = " + totalTimeouts).append("\n");
        builder.append("totalInterstitialsShown = " + totalInterstitialsShown).append("\n");
        builder.append("cfgQWCB = " + qwcbEnabled).append("\n");
        builder.append("isCCPADebug = " + isCcpaDebug).append("\n");
        // Labels here do not follow the field names: isCPADebug shows isEstDebug, and isCTDPADebug
        // on the next line shows isMstDebug.
        builder.append("isCPADebug = " + isEstDebug).append("\n");
        builder.append("isCTDPADebug = " + isMstDebug).append("\n");
        builder.append("cfgIIFB = " + cfgIifb).append("\n");
        builder.append("serverConfigForDebug = " + serverConfigForDebug).append("\n");
        builder.append("followUpReplyForDebug = " + followUpReplyForDebug).append("\n");
        builder.append("lastCallCommited = " + lastCallCommited).append("\n");
        builder.append("debugHaltStats = " + debugHaltStats).append("\n");
        builder.append("debugAdRequestDelayInMs = " + debugAdRequestDelayInMs).append("\n");
        builder.append("statsNotifications = " + statsNotifications).append("\n");
        builder.append("shouldApplovinFill = " + shouldApplovinFill).append("\n");
        builder.append("shouldGamFill = " + shouldGamFill).append("\n");
        builder.append("shouldGamMrecFill = " + shouldGamMrecFill).append("\n");
        builder.append("shouldAdMobFill = " + shouldAdMobFill).append("\n");
        builder.append("isAdsDebugModeEnabled = " + isAdsDebugModeEnabled).append("\n");
        builder.append("applovinDebugKey = " + applovinDebugKey).append("\n");
        builder.append("gamDebugKey = " + gamDebugKey).append("\n");
        builder.append("gamMrecDebugKey = " + gamMrecDebugKey).append("\n");
        builder.append("adMobDebugKey = " + adMobDebugKey).append("\n");
        builder.append("adSdkDebugLog = " + adSdkDebugLog).append("\n");
        builder.append("primaryAdProviderType = " + primaryAdProviderType).append("\n");
        builder.append("backFillAdProviderType = " + secondaryAdProviderType).append("\n");
        builder.append("debugPreloadAmount = " + debugPreloadAmount).append("\n");
        builder.append("debugFailThreshold = " + debugFailThreshold).append("\n");
        builder.append("debugBackFillDelay = " + debugBackFillDelay).append("\n");
        builder.append("debugInitialBackFillDelay = " + debugInitialBackFillDelay).append("\n");
        builder.append("debugIsPreloadEnabled = " + debugIsPreloadEnabled).append("\n");
        builder.append("debugSelectedAdLoadingType = " + debugSelectedAdLoadingType).append("\n");
        return builder.toString();
    }
}
