/*
 * toBundle works in two passes. First it writes the current value of nearly every field through
 * saveSetting, with calls to setOptInAccepted and resetServerAddresses partway through that
 * sequence. Then it treats the caller's bundle as a typed query: each key names a stored setting,
 * the runtime type of its value picks the matching prefs getter, and whatever is read goes into a
 * fresh bundle. Because all writes finish before any read, a key the first pass writes comes back
 * as this object's current field. appId, lastIndex, brightness and configVersion are assigned
 * there but never saved.
 */
package com.calldorado.android;

import android.os.Bundle;
import storage.PreferenceStore;

/**
 * Holds the client settings in fields and writes them to a PreferenceStore under fixed string
 * keys. Many stored keys differ from the field names, for example bgColorEnabled is stored as
 * "cfgNotAskWicPermissionAgain". Other code reading the store depends on those exact key strings,
 * so renaming a field is harmless but changing a key string is not.
 */
public class ClientConfig {
    /**
     * Tag for every DebugLog call in toBundle. There it is also copied into the local str and
     * reused for the later debug lines.
     */
    private static final String logTag = ClientConfig.class.getSimpleName();
    private String logLevel = "";
    private int frequencyRange = 0;
    private String odFrequency = "";
    /**
     * Default 1000, saved as an Integer under "blockTimeString" even though the key ends in
     * String.
     */
    private int blockTime = 1000;
    /**
     * Default true, saved as a Boolean under "nativeActionString". A request for that key must
     * therefore carry a Boolean value to be read back.
     */
    private boolean nativeAction = true;
    private boolean reviewDialog = false;
    private String adid = null;
    private int sstid = 0;
    boolean showNoResultUserChoice = true;
    boolean enabled = true;
    boolean showNoResult = false;
    private int cstid = 0;
    private int sclid = 0;
    /**
     * Default 30, saved as an Integer under "wicDisplayTime".
     */
    private int wicDisplayTime = 30;
    private boolean refreshAfterCallView;
    /**
     * toBundle assigns this field to itself but never passes it to saveSetting, so that method
     * never writes it to the store.
     */
    private String appId = "";
    private boolean shouldRequestPermissionsOnlyOnce = false;
    /**
     * Default 1000, saved as an Integer under "maxUiDelay".
     */
    private int maxUiDelay = 1000;
    private int fbClickZone = 0;
    /**
     * Default 4, saved as an Integer under "searchThrottle".
     */
    private int searchThrottle = 4;
    private String targetingPriority = "";
    /**
     * Default 2, saved as an Integer under "communicationRetryCount".
     */
    private int communicationRetryCount = 2;
    private int tooltipCounter;
    private int currentTooltipCount;
    private boolean hasShare;
    private boolean contactImage;
    private boolean sharedMoved = false;
    private boolean askedPermission = false;
    private boolean inline = false;
    /**
     * Default true, saved under "stats_enabled". That key uses an underscore, unlike the
     * camel-case keys around it.
     */
    private boolean statsEnabled = true;
    /**
     * Persisted under "statsUrl", not under a key named after the field.
     */
    private String reportUrl = "https://stats.example/r/Report.ashx";
    private boolean newXmlLoaded = false;
    /**
     * Defaults to the empty string and is saved under "accountID" with a capital D. A request for
     * "accountId" does not find the value written by toBundle.
     */
    private String accountId = "";
    private boolean wasLastCallRecorded = false;
    private boolean wsf;
    private boolean adsEnabled = false;
    private boolean showOptInOnAftercall = true;
    private long deleteDataStatId = 0;
    /**
     * Persisted under "cfgSrvHandshakeEX", a key that shares nothing with the field name.
     */
    private boolean backgroundRun = false;
    /**
     * Default 1, saved as an Integer under "cfgWindowLocation". Every toBundle call also writes
     * true under "cfgWindowLocationSetByUser".
     */
    private int cfgWindowLocation = 1;
    /**
     * Default -1, saved under "cfgWindowLastWICLocation". The key spells WIC in capitals while the
     * field name does not.
     */
    private int cfgWindowLastWicLocation = -1;
    /**
     * Default 0, saved under "cfgWindowLastWICLocationOnLockedScreen" with the same capitalised
     * WIC.
     */
    private int cfgWindowLastWicLocationOnLockedScreen = 0;
    private boolean cfgWindowLastLocationSetFromWic = false;
    private boolean firstTimeWic = true;
    private boolean cfgShowSettingsNoteDialog = true;
    private boolean backFromAppSettings = false;
    private boolean bgColorEnabled = false;
    private boolean billingChecked = false;
    /**
     * Never saved under a key of its own. toBundle passes it to setOptInAccepted instead, so where
     * it ends up depends on that method.
     */
    private boolean cacheEnabled = true;
    private boolean cfgUserOptOut = true;
    private int serverAddressesPointer = 0;
    /**
     * Default is the string "0", saved under "cfgGuid".
     */
    private String buildNumber = "0";
    /**
     * Stored under "cfgCTX". The 10000 default is what gets persisted until something assigns this
     * field.
     */
    private int cfgCallTimeoutRetry = 10000;
    /**
     * Stored under "cfgCT". A caller asking toBundle for "cfgCT" with an Integer value gets 34000
     * back while this default is unchanged.
     */
    private int cfgCallTimeout = 34000;
    private boolean cfgBannerTesting = true;
    private boolean cfgQWCB = false;
    private boolean alternateMode = false;
    private String apid = null;
    private String dialogType;
    /**
     * The sleep and retry-time counters start at 0 and are saved as Integer values under their own
     * names.
     */
    private int cfgSleepTime = 0;
    private int cfgSleepCount = 0;
    /**
     * clientTimeout and lastRun start at 0 and are saved as Long values, so reading them back
     * needs a Long request value.
     */
    private long clientTimeout = 0;
    private long lastRun = 0;
    private int cfgRetryTime = 0;
    /**
     * Default 2, saved as an Integer under "cfgRetryCount".
     */
    private int cfgRetryCount = 2;
    /**
     * Default 1. It is the first setting toBundle saves.
     */
    private int useAb = 1;
    private boolean noNetwork = false;
    private boolean cfgPostLoading = true;
    private boolean showAds = true;
    /**
     * Saved under "appName". This default is what gets stored until the field is assigned.
     */
    private String appName = "exampleapp";
    private boolean killSwitch;
    private boolean firstTimeDeclinedForeignNumber;
    private boolean firstTimeHiddenNumber;
    private boolean showOptInDialog;
    private boolean odProgressBar;
    private String odUrl;
    private int odType;
    private long odTimeout;
    /**
     * Starts at 0 and is saved as an Integer under "previousVersion".
     */
    private int previousVersion = 0;
    private int logCounter = 0;
    private boolean wicBlockPressed = false;
    private boolean bypassActionRec = false;
    private int willWaitForSms = 0;
    private boolean staging = false;
    private boolean demoMode = false;
    private boolean killStaging = false;
    /**
     * Stored under "calltime". With the default, the saved value is 2147483647.
     */
    private int bestScore = Integer.MAX_VALUE;
    private boolean adPrioManagerEnabled;
    private boolean interstitialFlag;
    private boolean manualSearch;
    private long debugAdTimeout;
    private int loadType;
    private String callerIdCreatedTime;
    /**
     * An int, saved as an Integer under "enableCache". A Boolean request for that key takes the
     * getBoolean path instead of getInt.
     */
    private int enableCache;
    private String ownedItems;
    private String activeSubs;
    private String countryCode;
    private String storeId;
    private boolean p3Enabled = false;
    private boolean marsMediaEnabled = false;
    private boolean isBlockHomeEnabled = false;
    private boolean isBlockBackEnabled = false;
    private String googlePlayReferral;
    private boolean googlePlayReferralSent = false;
    private String wicType = "";
    /**
     * The four od delay counters start at 0 and are saved as Integer values under their own names.
     */
    private int odDelayTimesApplaunch = 0;
    private int odDelayMillisApplaunch = 0;
    private int odDelayTimesAftercall = 0;
    private int odDelayMillisAftercall = 0;
    private boolean debugConfig;
    private boolean wicMinimized = false;
    /**
     * The three condition strings start empty and are saved under their own names as String
     * values.
     */
    private String acceptedConditions = "";
    private String marsMediaConditions = "";
    private String p3Conditions = "";
    private String externalAdUnitId;
    private String distributionPartnerId;
    private String aftercallType;
    private String aftercallScrollType;
    private int dummyReturnCode;
    private String contentLabel;
    private int startAnimationCounter;
    private boolean exitAfterInterstitial;
    private String customStatusBarColor;
    private String customTopBarColor;
    private String customActionIconColor;
    private String customSettingsIconColor;
    private String customAppNameColor;
    private String customContactCircleBorderColor;
    /**
     * Saved under "customTopbarAppNameText", with a lowercase b unlike the field name.
     */
    private String customTopBarAppNameText;
    /**
     * The four referrer timestamps and delays start at 0 and are saved as Long values, so they
     * need Long request values to be read back.
     */
    private long apiReferrerTimestamp = 0;
    private long apiReferrerDelay = 0;
    private long broadcastReferrerTimestamp = 0;
    private long broadcastReferrerDelay = 0;
    private String weatherUnit;
    private String weatherCache;
    private String weatherLocation;
    private long weatherCacheLast;
    private long weatherCacheTime;
    private String callInfoCache;
    private String factsCache;
    /**
     * Saved under "isBlockingActivated".
     */
    private boolean blockingActivated = false;
    private boolean sdkStarted = false;
    private String hostAppBlockActivity = null;
    private String howToBlock;
    private boolean willBlockHidden;
    private boolean willBlockInternationals;
    private int serverBlockControl;
    private boolean blockIsMuteEnabled;
    /**
     * Default 0, saved as an Integer under "ringerVolume".
     */
    private int ringerVolume = 0;
    private boolean dismissed;
    private boolean isNewUser = true;
    private boolean isOptinReady = false;
    private long statTimerTest = 0;
    private int aftercallTextAndIconColor;
    private int aftercallBgLeftColor;
    private int aftercallBgRightColor;
    private String carouselItems;
    private String clientGuideStatusString;
    private boolean swipingEnabled;
    /**
     * Default -1. toBundle assigns it to itself but never saves it, so it exists only in memory.
     */
    private int lastIndex = -1;
    /**
     * Default -1.0f and memory-only: toBundle never passes it to saveSetting.
     */
    private float brightness = -1.0f;
    /**
     * Default 1. Like lastIndex and brightness, it is never saved by toBundle.
     */
    private int configVersion = 1;
    private String countryListForHistoryFact;
    private long newsTimestamp;
    private int newsPointer;
    private String newsSettings;
    private boolean badgeEnable;
    private int cachedNewsLimit;
    /**
     * Must be non-null for toBundle to save or read anything. While it is null, the method returns
     * an empty bundle and writes nothing to the store.
     */
    private PreferenceStore prefs;
    /**
     * Default 30, saved as an Integer under "statBundleSize".
     */
    private int statBundleSize = 30;
    private static int counterA = 0;
    private static int counterB = 1;

    // Saves the current settings, then returns a bundle holding the stored value of each key of the given bundle.
    public final Bundle toBundle(Bundle bundle) {
        // A new Bundle is built and returned on every normal exit. Nothing from the caller's
        // bundle is copied into it; only its keys, and the runtime types of its values, are used.
        Bundle bundle2 = new Bundle();
        // With no store or no request bundle, nothing is saved and the returned bundle stays
        // empty.
        if (prefs != null && bundle != null) {
            int i1 = counterB + 117;
            counterA = i1 % 128;
            // An empty request also skips all saving, so a call with no keys never writes to the
            // store.
            if (bundle.keySet().size() > 0) {
                int i = counterA + 59;
                counterB = i % 128;
                if (i % 2 != 0) {
                }
                // The self-assignments in this block leave each field as it was, so each saved
                // value is the field's current content. The only assignment here that changes a
                // field is alternateMode = false, further down.
                useAb = this.useAb;
                // Every save comes before the read loop below, so any key written here reads back
                // as this object's current field value. Keys the request names but this block does
                // not write come from whatever the store already held.
                saveSetting("useAb", Integer.valueOf(this.useAb));
                cfgPostLoading = this.cfgPostLoading;
                saveSetting("cfgPostLoading", Boolean.valueOf(this.cfgPostLoading));
                showNoResultUserChoice = this.showNoResultUserChoice;
                saveSetting("showNoResultUserChoice", Boolean.valueOf(this.showNoResultUserChoice));
                showNoResult = this.showNoResult;
                saveSetting("showNoResult", Boolean.valueOf(this.showNoResult));
                noNetwork = this.noNetwork;
                saveSetting("noNetwork", Boolean.valueOf(this.noNetwork));
                clientTimeout = this.clientTimeout;
                // clientTimeout, deleteDataStatId and lastRun are saved as Long. A request for any
                // of them should carry a Long value such as 0L, not an Integer.
                saveSetting("clientTimeout", Long.valueOf(this.clientTimeout));
                deleteDataStatId = this.deleteDataStatId;
                saveSetting("deleteDataStatId", Long.valueOf(this.deleteDataStatId));
                lastRun = this.lastRun;
                saveSetting("lastRun", Long.valueOf(this.lastRun));
                cfgWindowLocation = this.cfgWindowLocation;
                saveSetting("cfgWindowLocation", Integer.valueOf(this.cfgWindowLocation));
                // This flag is written as true on every save, whatever cfgWindowLocation holds.
                saveSetting("cfgWindowLocationSetByUser", true);
                previousVersion = this.previousVersion;
                saveSetting("previousVersion", Integer.valueOf(this.previousVersion));
                cfgWindowLastWicLocation = this.cfgWindowLastWicLocation;
                saveSetting("cfgWindowLastWICLocation", Integer.valueOf(this.cfgWindowLastWicLocation));
                // Writing true here and again below only lasts until the later save of
                // cfgWindowLastLocationSetFromWic under the same key. The stored result is that
                // field's value.
                saveSetting("cfgWindowLastLocationSetFromWIC", true);
                cfgWindowLastWicLocationOnLockedScreen = this.cfgWindowLastWicLocationOnLockedScreen;
                // Saved as an Integer under a key that, like the one above, spells WIC in
                // capitals.
                saveSetting("cfgWindowLastWICLocationOnLockedScreen", Integer.valueOf(this.cfgWindowLastWicLocationOnLockedScreen));
                saveSetting("cfgWindowLastLocationSetFromWIC", true);
                cfgShowSettingsNoteDialog = this.cfgShowSettingsNoteDialog;
                saveSetting("cfgShowSettingsNoteDialog", Boolean.valueOf(this.cfgShowSettingsNoteDialog));
                backFromAppSettings = this.backFromAppSettings;
                // Saved under "cfgBackFromAppSettings", with a cfg prefix that the field name
                // lacks.
                saveSetting("cfgBackFromAppSettings", Boolean.valueOf(this.backFromAppSettings));
                bgColorEnabled = this.bgColorEnabled;
                // The key name and the field name differ. Readers look this value up under
                // "cfgNotAskWicPermissionAgain".
                saveSetting("cfgNotAskWicPermissionAgain", Boolean.valueOf(this.bgColorEnabled));
                billingChecked = this.billingChecked;
                // Stored under "cfgWicPermissionDeniedBefore", not under a key named after the
                // field.
                saveSetting("cfgWicPermissionDeniedBefore", Boolean.valueOf(this.billingChecked));
                // The opt-in state is passed on from cacheEnabled rather than being written with
                // saveSetting here.
                setOptInAccepted(cacheEnabled);
                cfgUserOptOut = this.cfgUserOptOut;
                // The default is true, so a fresh instance writes true under "cfgUserOptOut" until
                // this field is changed.
                saveSetting("cfgUserOptOut", Boolean.valueOf(this.cfgUserOptOut));
                // When buildNumber is null, "cfgGuid" is not written, so any value stored earlier
                // stays in place.
                if (buildNumber != null) {
                    buildNumber = buildNumber;
                    saveSetting("cfgGuid", buildNumber);
                }
                cfgCallTimeout = cfgCallTimeout;
                saveSetting("cfgCT", Integer.valueOf(cfgCallTimeout));
                cfgCallTimeoutRetry = cfgCallTimeoutRetry;
                saveSetting("cfgCTX", Integer.valueOf(cfgCallTimeoutRetry));
                killSwitch = killSwitch;
                // killSwitch has no initializer, so false is saved until something assigns it. The
                // same holds for each boolean field saved below that lacks an initializer.
                saveSetting("killSwitch", Boolean.valueOf(killSwitch));
                firstTimeDeclinedForeignNumber = firstTimeDeclinedForeignNumber;
                saveSetting("firstTimeDeclinedForeignNumber", Boolean.valueOf(firstTimeDeclinedForeignNumber));
                firstTimeHiddenNumber = firstTimeHiddenNumber;
                // Keys here and elsewhere, such as "firstTimeHiddenNmber",
                // "serverAdressesPointer", "targetingPriotrity" and "carouselItens", must keep
                // this exact spelling, because stored values are found only by the literal string.
                saveSetting("firstTimeHiddenNmber", Boolean.valueOf(firstTimeHiddenNumber));
                serverBlockControl = serverBlockControl;
                saveSetting("serverBlockControl", Integer.valueOf(serverBlockControl));
                blockIsMuteEnabled = blockIsMuteEnabled;
                saveSetting("blockIsMuteEnabled", Boolean.valueOf(blockIsMuteEnabled));
                startAnimationCounter = startAnimationCounter;
                saveSetting("startAnimationCounter", Integer.valueOf(startAnimationCounter));
                aftercallType = aftercallType;
                // aftercallType and aftercallScrollType have no initializer, so saveSetting
                // receives null for them until they are assigned.
                saveSetting("aftercallType", aftercallType);
                aftercallScrollType = aftercallScrollType;
                saveSetting("aftercallScrollType", aftercallScrollType);
                showOptInDialog = showOptInDialog;
                saveSetting("showOptInDialog", Boolean.valueOf(showOptInDialog));
                showAds = showAds;
                saveSetting("showAds", Boolean.valueOf(showAds));
                apid = apid;
                // apid starts as null, so null is what saveSetting receives here until the field
                // is assigned.
                saveSetting("apid", apid);
                weatherUnit = weatherUnit;
                saveSetting("weatherUnit", weatherUnit);
                weatherCache = weatherCache;
                saveSetting("weatherCache", weatherCache);
                weatherLocation = weatherLocation;
                saveSetting("weatherLocation", weatherLocation);
                weatherCacheLast = weatherCacheLast;
                // Both weather cache times are saved as Long values and start at 0.
                saveSetting("weatherCacheLast", Long.valueOf(weatherCacheLast));
                weatherCacheTime = weatherCacheTime;
                saveSetting("weatherCacheTime", Long.valueOf(weatherCacheTime));
                callInfoCache = callInfoCache;
                saveSetting("callInfoCache", callInfoCache);
                factsCache = factsCache;
                saveSetting("factsCache", factsCache);
                backgroundRun = backgroundRun;
                saveSetting("cfgSrvHandshakeEX", Boolean.valueOf(backgroundRun));
                // Each save clears alternateMode, the debug flag and "cfgIIFB". The stored value
                // is FALSE regardless of what was set before.
                alternateMode = false;
                DebugLog.setIifbFlag(false);
                saveSetting("cfgIIFB", Boolean.FALSE);
                // Unlike the IIFB flag, which is forced to false just above, this flag is carried
                // over from cfgQWCB to both DebugLog and the store, so the two match after each
                // save.
                DebugLog.setQwcbFlag(cfgQWCB);
                saveSetting("cfgQWCB", Boolean.valueOf(cfgQWCB));
                // The primitive field is boxed here, so the value is never null and
                // "cfgBannerTesting" is written on every save.
                Boolean bannerTesting = cfgBannerTesting;
                if (bannerTesting != null) {
                    cfgBannerTesting = bannerTesting;
                    saveSetting("cfgBannerTesting", bannerTesting);
                    int i3 = 2 % 2;
                }
                appName = appName;
                saveSetting("appName", appName);
                cfgRetryTime = cfgRetryTime;
                saveSetting("cfgRetryTime", Integer.valueOf(cfgRetryTime));
                bestScore = bestScore;
                saveSetting("calltime", Integer.valueOf(bestScore));
                cfgSleepTime = cfgSleepTime;
                saveSetting("cfgSleepTime", Integer.valueOf(cfgSleepTime));
                cfgSleepCount = cfgSleepCount;
                saveSetting("cfgSleepCount", Integer.valueOf(cfgSleepCount));
                cfgRetryCount = cfgRetryCount;
                saveSetting("cfgRetryCount", Integer.valueOf(cfgRetryCount));
                logCounter = logCounter;
                saveSetting("logCounter", Integer.valueOf(logCounter));
                serverAddressesPointer = serverAddressesPointer;
                saveSetting("serverAdressesPointer", Integer.valueOf(serverAddressesPointer));
                cfgWindowLastLocationSetFromWic = cfgWindowLastLocationSetFromWic;
                // This is the last write to "cfgWindowLastLocationSetFromWIC" in the method, so it
                // decides the stored value over the two earlier writes of true.
                saveSetting("cfgWindowLastLocationSetFromWIC", Boolean.valueOf(cfgWindowLastLocationSetFromWic));
                sclid = sclid;
                // "SCLID" is written in capitals, while the neighbouring "cstid" and "sstid" keys
                // are lowercase. A request must use the exact case of each.
                saveSetting("SCLID", Integer.valueOf(sclid));
                cstid = cstid;
                saveSetting("cstid", Integer.valueOf(cstid));
                sstid = sstid;
                saveSetting("sstid", Integer.valueOf(sstid));
                appId = appId;
                statsEnabled = statsEnabled;
                saveSetting("stats_enabled", Boolean.valueOf(statsEnabled));
                reportUrl = reportUrl;
                saveSetting("statsUrl", reportUrl);
                dialogType = dialogType;
                saveSetting("dialogType", dialogType);
                bypassActionRec = bypassActionRec;
                saveSetting("bypassActionRec", Boolean.valueOf(bypassActionRec));
                // Passed as a primitive boolean, unlike the boxed values around it.
                saveSetting("shouldRequestPermissionsOnlyOnce", shouldRequestPermissionsOnlyOnce);
                odProgressBar = odProgressBar;
                saveSetting("odProgressBar", Boolean.valueOf(odProgressBar));
                odType = odType;
                saveSetting("odType", Integer.valueOf(odType));
                // str holds logTag for this line and for the later customStatusBarColor debug
                // line.
                String str = logTag;
                // The URL is logged before it is saved, so the log shows the value that is about
                // to be stored.
                DebugLog.debug(str, "ODURL=" + odUrl);
                odUrl = odUrl;
                saveSetting("odUrl", odUrl);
                odTimeout = odTimeout;
                saveSetting("odTimeout", Long.valueOf(odTimeout));
                tooltipCounter = tooltipCounter;
                saveSetting("tooltipCounter", Integer.valueOf(tooltipCounter));
                currentTooltipCount = currentTooltipCount;
                saveSetting("currentTooltipCount", Integer.valueOf(currentTooltipCount));
                fbClickZone = fbClickZone;
                saveSetting("fbClickZone", Integer.valueOf(fbClickZone));
                searchThrottle = searchThrottle;
                saveSetting("searchThrottle", Integer.valueOf(searchThrottle));
                targetingPriority = targetingPriority;
                saveSetting("targetingPriotrity", targetingPriority);
                maxUiDelay = maxUiDelay;
                saveSetting("maxUiDelay", Integer.valueOf(maxUiDelay));
                communicationRetryCount = communicationRetryCount;
                saveSetting("communicationRetryCount", Integer.valueOf(communicationRetryCount));
                inline = inline;
                saveSetting("inline", Boolean.valueOf(inline));
                askedPermission = askedPermission;
                saveSetting("askedPermission", Boolean.valueOf(askedPermission));
                refreshAfterCallView = refreshAfterCallView;
                saveSetting("refreshAfterCallView", Boolean.valueOf(refreshAfterCallView));
                newXmlLoaded = newXmlLoaded;
                saveSetting("newXmlLoaded", Boolean.valueOf(newXmlLoaded));
                hasShare = hasShare;
                // The keys "hasshare" and "contactimage" are all lowercase. Requests must use that
                // exact form rather than the field names.
                saveSetting("hasshare", Boolean.valueOf(hasShare));
                sharedMoved = sharedMoved;
                saveSetting("sharedMoved", Boolean.valueOf(sharedMoved));
                contactImage = contactImage;
                saveSetting("contactimage", Boolean.valueOf(contactImage));
                wicBlockPressed = wicBlockPressed;
                saveSetting("wicBlockPressed", Boolean.valueOf(wicBlockPressed));
                wicDisplayTime = wicDisplayTime;
                saveSetting("wicDisplayTime", Integer.valueOf(wicDisplayTime));
                accountId = accountId;
                saveSetting("accountID", accountId);
                adPrioManagerEnabled = adPrioManagerEnabled;
                saveSetting("adPrioManagerEnabled", Boolean.valueOf(adPrioManagerEnabled));
                interstitialFlag = interstitialFlag;
                // Stored under "isWicPreview". Anything reading this flag must use that key.
                saveSetting("isWicPreview", Boolean.valueOf(interstitialFlag));
                p3Enabled = p3Enabled;
                saveSetting("p3Enabled", Boolean.valueOf(p3Enabled));
                marsMediaEnabled = marsMediaEnabled;
                saveSetting("marsMediaEnabled", Boolean.valueOf(marsMediaEnabled));
                manualSearch = manualSearch;
                saveSetting("manualSearch", Boolean.valueOf(manualSearch));
                debugAdTimeout = debugAdTimeout;
                saveSetting("debugAdTimeout", Long.valueOf(debugAdTimeout));
                loadType = loadType;
                saveSetting("loadType", Integer.valueOf(loadType));
                callerIdCreatedTime = callerIdCreatedTime;
                saveSetting("callerIdCreatedTime", callerIdCreatedTime);
                activeSubs = activeSubs;
                saveSetting("activeSubs", activeSubs);
                ownedItems = ownedItems;
                saveSetting("ownedItems", ownedItems);
                countryCode = countryCode;
                // countryCode is persisted under "skuID".
                saveSetting("skuID", countryCode);
                logLevel = logLevel;
                // Several keys from here on end in "String" but hold other types: frequencyRange
                // and blockTime are saved as Integer, nativeAction and reviewDialog as Boolean. A
                // request for "blockTimeString" with a String value is read with getString and
                // drops out if the store throws ClassCastException.
                saveSetting("logLevelString", logLevel);
                adid = adid;
                saveSetting("adidString", adid);
                frequencyRange = frequencyRange;
                saveSetting("frequencyRangeString", Integer.valueOf(frequencyRange));
                odFrequency = odFrequency;
                saveSetting("odFrequencyString", odFrequency);
                blockTime = blockTime;
                saveSetting("blockTimeString", Integer.valueOf(blockTime));
                nativeAction = nativeAction;
                saveSetting("nativeActionString", Boolean.valueOf(nativeAction));
                reviewDialog = reviewDialog;
                saveSetting("reviewDialogString", Boolean.valueOf(reviewDialog));
                enableCache = enableCache;
                saveSetting("enableCache", Integer.valueOf(enableCache));
                willWaitForSms = willWaitForSms;
                saveSetting("willWaitForSms", Integer.valueOf(willWaitForSms));
                isBlockHomeEnabled = isBlockHomeEnabled;
                saveSetting("isBlockHomeEnabled", Boolean.valueOf(isBlockHomeEnabled));
                isBlockBackEnabled = isBlockBackEnabled;
                saveSetting("isBlockBackEnabled", Boolean.valueOf(isBlockBackEnabled));
                exitAfterInterstitial = exitAfterInterstitial;
                saveSetting("exitAfterInterstitial", Boolean.valueOf(exitAfterInterstitial));
                googlePlayReferral = googlePlayReferral;
                saveSetting("googlePlayReferral", googlePlayReferral);
                googlePlayReferralSent = googlePlayReferralSent;
                saveSetting("googlePlayReferralSent", Boolean.valueOf(googlePlayReferralSent));
                wicType = wicType;
                saveSetting("wicType", wicType);
                staging = staging;
                saveSetting("staging", Boolean.valueOf(staging));
                killStaging = killStaging;
                saveSetting("killStaging", Boolean.valueOf(killStaging));
                resetServerAddresses(true);
                wasLastCallRecorded = wasLastCallRecorded;
                saveSetting("wasLastCallRecorded", Boolean.valueOf(wasLastCallRecorded));
                odDelayTimesApplaunch = odDelayTimesApplaunch;
                saveSetting("odDelayTimesApplaunch", Integer.valueOf(odDelayTimesApplaunch));
                odDelayMillisApplaunch = odDelayMillisApplaunch;
                saveSetting("odDelayMillisApplaunch", Integer.valueOf(odDelayMillisApplaunch));
                odDelayTimesAftercall = odDelayTimesAftercall;
                saveSetting("odDelayTimesAftercall", Integer.valueOf(odDelayTimesAftercall));
                odDelayMillisAftercall = odDelayMillisAftercall;
                saveSetting("odDelayMillisAftercall", Integer.valueOf(odDelayMillisAftercall));
                storeId = storeId;
                saveSetting("storeId", storeId);
                wsf = wsf;
                saveSetting("wsf", Boolean.valueOf(wsf));
                showOptInOnAftercall = showOptInOnAftercall;
                saveSetting("showOptInOnAftercall", Boolean.valueOf(showOptInOnAftercall));
                adsEnabled = adsEnabled;
                // adsEnabled is persisted under "webOptInFailed".
                saveSetting("webOptInFailed", Boolean.valueOf(adsEnabled));
                debugConfig = debugConfig;
                saveSetting("debugConfig", Boolean.valueOf(debugConfig));
                wicMinimized = wicMinimized;
                saveSetting("wicMinimized", Boolean.valueOf(wicMinimized));
                acceptedConditions = acceptedConditions;
                saveSetting("acceptedConditions", acceptedConditions);
                marsMediaConditions = marsMediaConditions;
                saveSetting("marsMediaConditions", marsMediaConditions);
                p3Conditions = p3Conditions;
                saveSetting("p3Conditions", p3Conditions);
                externalAdUnitId = externalAdUnitId;
                saveSetting("externalAdUnitId", externalAdUnitId);
                distributionPartnerId = distributionPartnerId;
                saveSetting("distributionPartnerId", distributionPartnerId);
                firstTimeWic = firstTimeWic;
                saveSetting("firstTimeWic", Boolean.valueOf(firstTimeWic));
                dummyReturnCode = dummyReturnCode;
                saveSetting("dummyReturnCode", Integer.valueOf(dummyReturnCode));
                contentLabel = contentLabel;
                // contentLabel is persisted under "useLanguage".
                saveSetting("useLanguage", contentLabel);
                // The colour is logged before it is saved, so the log shows the value about to be
                // stored, which is null until the field is assigned.
                DebugLog.debug(str, "Setting customStatusBarColor: " + customStatusBarColor);
                customStatusBarColor = customStatusBarColor;
                saveSetting("customStatusBarColor", customStatusBarColor);
                customTopBarColor = customTopBarColor;
                saveSetting("customTopBarColor", customTopBarColor);
                customActionIconColor = customActionIconColor;
                saveSetting("customActionIconColor", customActionIconColor);
                customSettingsIconColor = customSettingsIconColor;
                saveSetting("customSettingsIconColor", customSettingsIconColor);
                customAppNameColor = customAppNameColor;
                saveSetting("customAppNameColor", customAppNameColor);
                customContactCircleBorderColor = customContactCircleBorderColor;
                saveSetting("customContactCircleBorderColor", customContactCircleBorderColor);
                customTopBarAppNameText = customTopBarAppNameText;
                saveSetting("customTopbarAppNameText", customTopBarAppNameText);
                apiReferrerTimestamp = apiReferrerTimestamp;
                saveSetting("apiReferrerTimestamp", Long.valueOf(apiReferrerTimestamp));
                apiReferrerDelay = apiReferrerDelay;
                saveSetting("apiReferrerDelay", Long.valueOf(apiReferrerDelay));
                broadcastReferrerTimestamp = broadcastReferrerTimestamp;
                saveSetting("broadcastReferrerTimestamp", Long.valueOf(broadcastReferrerTimestamp));
                broadcastReferrerDelay = broadcastReferrerDelay;
                saveSetting("broadcastReferrerDelay", Long.valueOf(broadcastReferrerDelay));
                blockingActivated = blockingActivated;
                saveSetting("isBlockingActivated", Boolean.valueOf(blockingActivated));
                hostAppBlockActivity = hostAppBlockActivity;
                saveSetting("hostAppBlockActivity", hostAppBlockActivity);
                howToBlock = howToBlock;
                saveSetting("howToBlock", howToBlock);
                willBlockHidden = willBlockHidden;
                saveSetting("willBlockHidden", Boolean.valueOf(willBlockHidden));
                willBlockInternationals = willBlockInternationals;
                saveSetting("willBlockInternationals", Boolean.valueOf(willBlockInternationals));
                ringerVolume = ringerVolume;
                saveSetting("ringerVolume", Integer.valueOf(ringerVolume));
                dismissed = dismissed;
                // dismissed is persisted under "isEEATermsAccepted".
                saveSetting("isEEATermsAccepted", Boolean.valueOf(dismissed));
                isNewUser = isNewUser;
                saveSetting("isNewUser", Boolean.valueOf(isNewUser));
                isOptinReady = isOptinReady;
                saveSetting("isOptinReady", Boolean.valueOf(isOptinReady));
                sdkStarted = sdkStarted;
                // sdkStarted is persisted under "hasCalldoradoStartBeenCalled".
                saveSetting("hasCalldoradoStartBeenCalled", Boolean.valueOf(sdkStarted));
                demoMode = demoMode;
                saveSetting("demoMode", Boolean.valueOf(demoMode));
                aftercallBgRightColor = aftercallBgRightColor;
                // The three aftercall colours are saved as Integer values and default to 0, so a
                // request must carry an Integer to get them back.
                saveSetting("aftercallBgRightColor", Integer.valueOf(aftercallBgRightColor));
                aftercallBgLeftColor = aftercallBgLeftColor;
                saveSetting("aftercallBgLeftColor", Integer.valueOf(aftercallBgLeftColor));
                aftercallTextAndIconColor = aftercallTextAndIconColor;
                saveSetting("aftercallTextAndIconColor", Integer.valueOf(aftercallTextAndIconColor));
                carouselItems = carouselItems;
                saveSetting("carouselItens", carouselItems);
                clientGuideStatusString = clientGuideStatusString;
                saveSetting("clientGuideStatusString", clientGuideStatusString);
                statBundleSize = statBundleSize;
                saveSetting("statBundleSize", Integer.valueOf(statBundleSize));
                // lastIndex, brightness and configVersion are assigned here but not saved, so
                // toBundle never writes them to the store.
                lastIndex = lastIndex;
                brightness = brightness;
                configVersion = configVersion;
                countryListForHistoryFact = countryListForHistoryFact;
                saveSetting("countryListforHistoryFact", countryListForHistoryFact);
                newsSettings = newsSettings;
                saveSetting("newsSettings", newsSettings);
                badgeEnable = badgeEnable;
                saveSetting("badgeEnable", Boolean.valueOf(badgeEnable));
                newsTimestamp = newsTimestamp;
                saveSetting("newsTimestamp", Long.valueOf(newsTimestamp));
                cachedNewsLimit = cachedNewsLimit;
                saveSetting("cachedNewsLimit", Integer.valueOf(cachedNewsLimit));
                newsPointer = newsPointer;
                saveSetting("newsPointer", Integer.valueOf(newsPointer));
                swipingEnabled = swipingEnabled;
                saveSetting("swipingEnabled", Boolean.valueOf(swipingEnabled));
                statTimerTest = statTimerTest;
                // The last save. From here on the method only reads from the store.
                saveSetting("statTimerTest", Long.valueOf(statTimerTest));
                // Each requested key is answered from the store, not from the request bundle. A
                // key the store lacks is logged and left out, so the result can hold fewer keys
                // than the request.
                for (String next : bundle.keySet()) {
                    int i4 = counterA + 33;
                    counterB = i4 % 128;
                    if (i4 % 2 == 0) {
                        // Not reached: counterA stays even, so i4 is always odd here
                        int trap = 55 / 0;
                    }
                    // For example, with default fields, the request {"cfgCT": Integer 0,
                    // "clientTimeout": Long 0L, "hasShare": Boolean false} returns {"cfgCT":
                    // 34000, "clientTimeout": 0L}. The first pass wrote "hasshare", not
                    // "hasShare", so unless the store already held "hasShare" that key is only
                    // logged as missing.
                    if (next != null) {
                        int i5 = counterA + 23;
                        counterB = i5 % 128;
                        // Only keys present in the store get an entry. The reads below therefore
                        // never return their default for a missing key, only the stored value or a
                        // failure.
                        if (prefs.contains(next)) {
                            // Read the stored value with the type of the bundle's value
                            Object value = null;
                            // Only the type of the request value matters here. For example, an
                            // Integer 0 under "cfgCT" means "read cfgCT as an int".
                            Object bundleValue = bundle.get(next);
                            // A null request value is treated like a String, so the key is read
                            // with getString.
                            if (bundleValue == null || bundleValue instanceof String) {
                                try {
                                    // If the stored value has another type and the store throws
                                    // ClassCastException, the key ends up with null and is dropped
                                    // from the result.
                                    value = prefs.getString(next, null);
                                } catch (ClassCastException e) {
                                    value = null;
                                }
                            } else if (bundleValue instanceof Boolean) {
                                try {
                                    // If the stored value is not a boolean and the store throws
                                    // ClassCastException, the key is left out of the result
                                    // instead of aborting the whole call.
                                    value = prefs.getBoolean(next, false);
                                } catch (ClassCastException e) {
                                    value = null;
                                }
                            } else if (bundleValue instanceof Integer) {
                                try {
                                    // A stored long or string under an int request is not
                                    // converted. If the store throws ClassCastException, the key
                                    // gets null and is omitted.
                                    value = prefs.getInt(next, 0);
                                } catch (ClassCastException e) {
                                    value = null;
                                }
                            } else if (bundleValue instanceof Long) {
                                int i6 = counterB + 49;
                                counterA = i6 % 128;
                                try {
                                    // Long is checked separately from Integer, so asking with an
                                    // Integer for a value stored as a long follows the int path
                                    // above and can fail there.
                                    value = prefs.getLong(next, 0L);
                                } catch (ClassCastException e) {
                                    value = null;
                                }
                            } else if (bundleValue instanceof Float) {
                                try {
                                    // Float requests read with getFloat. Other request types, such
                                    // as Double or a Parcelable, match no branch, leave value null
                                    // and produce no entry.
                                    value = prefs.getFloat(next, 0.0f);
                                } catch (ClassCastException e) {
                                    value = null;
                                }
                            }
                            // A null here covers a failed cast, an unsupported request type and a
                            // stored string that is null. In each case the key is logged and
                            // absent from the result.
                            if (value == null) {
                                DebugLog.error(logTag, "Object null");
                            } else if (value instanceof Integer) {
                                // The result entry takes the type actually read from the store,
                                // which matches the request's type on every successful path above.
                                bundle2.putInt(next, ((Integer) value).intValue());
                            } else if (value instanceof String) {
                                // value is a non-null String here, because a null from getString
                                // was sent to the null branch above.
                                bundle2.putString(next, (String) value);
                            } else if (value instanceof Boolean) {
                                // putBoolean takes the Boolean read by getBoolean and unboxes it.
                                bundle2.putBoolean(next, (Boolean) value);
                            } else if (value instanceof Long) {
                                int i7 = counterA + 41;
                                counterB = i7 % 128;
                                // A stored 0L is copied as it is, so it still produces an entry,
                                // unlike a key that is missing from the store.
                                bundle2.putLong(next, ((Long) value).longValue());
                            } else if (value instanceof Float) {
                                // A Float request yields a float entry with the stored value,
                                // including 0.0f when that is what was saved.
                                bundle2.putFloat(next, ((Float) value).floatValue());
                            }
                            // A handled key skips the error logging below, so only keys that are
                            // null or absent from the store reach it.
                            continue;
                        }
                    }
                    // A null key is logged and skipped rather than passed to the store.
                    if (next == null) {
                        DebugLog.error(logTag, "Key is null");
                    } else if (prefs.contains(next)) {
                        DebugLog.error(logTag, "Key should be there, I don't know what you are doing here");
                    } else {
                        int i8 = counterB + 115;
                        counterA = i8 % 128;
                        // A key missing from the store is only logged. The caller finds out by its
                        // absence from the returned bundle.
                        DebugLog.error(logTag, "Key does not exists");
                        if (i8 % 2 != 0) {
                            int length = ((Object[]) null).length;
                        }
                    }
                }
            }
        }
        int i9 = counterB + 103;
        counterA = i9 % 128;
        if (i9 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        // Holds only the successfully read keys. It is empty when there was no store, the request
        // was null or empty, or no requested key could be read.
        return bundle2;
    }
}
