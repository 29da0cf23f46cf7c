/*
 * Builds a client's settings object by reading each persisted value from a preference store into a
 * field, falling back to the field's initializer or a literal default when a key is absent. The
 * constructor first creates the store and runs two one-time migrations, so every read that follows
 * sees migrated data. Most settings are read one by one, but a few steps do more: the version
 * number and an initial GUID are derived and saved back through saveSetting, the stored server
 * pointer is checked against a reset, and two JSON blobs are parsed into list objects. The fields
 * are shared instance state that the class's getters and setters later read and update. When the
 * context is null, none of this runs and the fields keep their initializers.
 */
package com.calldorado.android;

import android.content.Context;
import android.graphics.Color;

import core.FollowUpList;
import core.PreferenceStore;
import com.calldorado.android.ui.CardList.CardListState;
import com.securepreferences.SecurePreferences;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many fields are loaded from stored keys whose text differs from the field name, so the string
 * passed to the store, not the field name, is the persisted identity of each setting.
 */
public class ClientConfig {

    private static final String logTag = ClientConfig.class.getSimpleName();
    private String logLevel = "";
    private int frequencyRange = 0;
    private String odFrequency = "";

    /**
     * Default used when "blockTimeString" is missing from the store.
     */
    private int blockTime = 1000;
    private boolean nativeAction = true;
    private boolean reviewDialog = false;

    private String adid = null;

    boolean showNoResultUserChoice = true;
    boolean enabled = true;
    boolean showActionBar = false;
    boolean showNoResult = false;
    private int cstid = 0;

    private int sclid = 0;
    private int sstid = 0;
    private int batchSize = 0;
    /**
     * Default of 30 for the WIC display time when "wicDisplayTime" has never been saved.
     */
    private int wicDisplayTime = 30;
    private boolean refreshAfterCallView;
    private boolean shouldRequestPermissionsOnlyOnce = false;
    private int maxUiDelay = 1000;
    private int fbClickZone = 0;
    private int searchThrottle = 4;
    private int communicationRetryCount = 2;
    private int tooltipCounter;
    private int currentTooltipCount;
    private boolean hasShare;
    private boolean contactImage;
    private boolean sharedMoved = false;
    private boolean askedPermission = false;
    private boolean inline = false;
    private Date configTime;
    private boolean bypassActionRec = false;

    // WIC settings
    private int cfgWindowLocation = 1;
    /**
     * Starts at -1 while the locked-screen location starts at 0; the constructor passes these as
     * the fallbacks for their WIC location keys.
     */
    private int cfgWindowLastWicLocation = -1;
    private int cfgWindowLastWicLocationOnLockedScreen = 0;
    private boolean cfgWindowLastLocationSetFromWic = false;
    private boolean firstTimeWic = true;
    private boolean newXmlLoaded = false;
    /**
     * Loaded from the key spelled "serverAdressePointer"; that spelling must stay for stored
     * values to be found.
     */
    private int serverAddressesPointer = 0;

    /**
     * Holds "0" until an initial GUID is created; the constructor treats "0" as "not set".
     */
    private String statusCode = "0";
    /**
     * Loaded from the "cfgGuid" key; the constructor compares it with "0" to decide whether an
     * initial GUID is needed.
     */
    private String buildNumber = "0";

    private String accountId = "";
    private boolean cfgSrvHandshakeEX = false;

    private boolean alternateMode = false;
    private boolean cfgQWCB = false;

    /**
     * Created in the constructor from the context; its static modes are set from the stored flags
     * right after.
     */
    private DebugLog cardList = null;
    private CardListState cardList2;
    private FollowUpList listener;
    private Context context = null;
    private String appName = "sampleapp";

    // Store.
    private PreferenceStore prefs;

    private boolean statsEnabled = true;
    private String reportUrl = "https://stats.example/r/Report.ashx";
    private boolean wasLastCallRecorded = false;
    private boolean wsf;
    private boolean adsEnabled = false;
    private boolean showOptInOnAftercall = true;
    private long deleteDataStatId = 0L;
    private boolean cfgShowSettingsNoteDialog = true;
    private boolean backFromAppSettings = false;
    private boolean bgColorEnabled = false;
    private boolean billingChecked = false;
    private boolean cacheEnabled = true;
    private boolean cfgUserOptOut = true;
    private int cfgCallTimeoutRetry = 10000;
    private int cfgCallTimeout = 34000;
    private int cfgReportTimeout = 11000;
    private int cfgPostTimeout = -1;
    private int cfgTransferTimeout = 4000;
    private boolean cfgBannerTesting = true;
    private String apid = null;
    private int rseq = 0;
    private String dialogType;
    private int cfgSleepTime = 0;
    private int cfgSleepCount = 0;
    private long clientTimeout = 0L;
    private long lastRun = 0L;
    private int cfgRetryTime = 0;
    private int cfgRetryCount = 2;
    private int useAb = 1;
    private boolean noNetwork = false;
    private boolean cfgPostLoading = true;
    private boolean showAds = true;
    private boolean killSwitch;
    private boolean firstTimeDeclinedForeignNumber;
    private boolean firstTimeHiddenNumber;
    private boolean showOptInDialog;
    private boolean odProgressBar;
    private String odUrl;
    private int odType;
    private long odTimeout;
    private int previousVersion = 0;
    private int logCounter = 0;
    private boolean wicBlockPressed = false;
    private long cacheExpiry;
    private int clickCount;
    private String externalPermissionsString;
    private String regionCode;
    private int willWaitForSms = 0;
    private boolean staging = false;
    private boolean demoMode = false;
    private boolean killStaging = false;
    /**
     * Integer.MAX_VALUE is the fallback when "calltime" has no stored value.
     */
    private int bestScore = Integer.MAX_VALUE;
    private boolean adPrioManagerEnabled;
    private boolean interstitialFlag;
    private boolean manualSearch;
    private long debugAdTimeout;
    private int loadType;
    private String callerIdCreatedTime;
    private int enableCache;
    private String ownedItems;
    private String activeSubs;
    private String countryCode;
    private String storeId;
    private boolean p3Enabled = false;
    private boolean marsMediaEnabled = false;
    private boolean tutelaEnabled = false;
    private boolean isBlockHomeEnabled = false;
    private boolean isBlockBackEnabled = false;
    private String googlePlayReferral;
    private boolean googlePlayReferralSent = false;
    private boolean debugConfig;
    private String externalAdUnitId;
    private String distributionPartnerId;
    private String acceptedConditions = "";
    private String marsMediaConditions = "";
    private String p3Conditions = "";
    private String tutelaConditions = "";
    private int odDelayTimesApplaunch = 0;
    private int odDelayMillisApplaunch = 0;
    private int odDelayTimesAftercall = 0;
    private int odDelayMillisAftercall = 0;
    private String wicType = "";
    private boolean wicMinimized = false;
    private String aftercallType;
    private String aftercallScrollType;
    private String customStatusBarColor;
    private String customTopBarColor;
    private String customActionIconColor;
    private String customSettingsIconColor;
    private String customAppNameColor;
    private String customContactCircleBorderColor;
    private String customTopbarAppNameText;
    private int dummyReturnCode;
    private String contentLabel;
    private int startAnimationCounter;
    private boolean exitAfterInterstitial;
    private long apiReferrerTimestamp = 0L;
    private long apiReferrerDelay = 0L;
    private String weatherUnit;
    private String weatherCache;
    private String weatherLocation;
    private long weatherCacheLast;
    private long weatherCacheTime;
    private String callInfoCache;
    private String factsCache;
    private boolean blockingActivated = false;
    private boolean startCalled = false;
    private String hostAppBlockActivity = null;
    private String howToBlock;
    private boolean willBlockHidden;
    private boolean willBlockInternationals;
    private int serverBlockControl;
    private boolean blockIsMuteEnabled;
    private int ringerVolume = 0;
    private int statBundleSize = 30;
    private boolean dismissed;
    private boolean isNewUser = true;
    private boolean isOptinReady = false;
    private int sendStatsLimit = 150;
    private int wicTextAndIconColor;
    private int batchSize2;
    private int aftercallTextAndIconColor;
    private int aftercallBgLeftColor;
    private int aftercallBgRightColor;
    private String carouselItems;
    private String clientGuideStatusString;
    private boolean swipingEnabled;
    private String tenjinConditions = "";
    private boolean isTenjinEnabled;
    private boolean guideShown = false;
    private long aftercallDelayThreshold = 3000L;
    private boolean interstitialLoadSuccess = false;
    private String countryListForHistoryFact;
    private long interstitialRetryDelay = 2000L;
    private boolean callBlockerCommonSpammers = false;
    private String campaignUrl = null;
    /**
     * Final, so it is assigned once in the constructor; its text matches the key used to load
     * bestScore.
     */
    private final String callTimeKey;

    /**
     * A null context skips all store access, so prefs stays null and every field keeps its
     * initializer, apart from the few set before the null check.
     */
    public ClientConfig(Context context) {
        super();

        // These assignments sit before the null check, so they hold even when no store is opened.
        callTimeKey = "calltime";
        newsTimestamp = 0L;
        newsPointer = 0;
        newsSettings = "";
        badgeEnable = true;
        cachedNewsLimit = 0;
        this.context = context;

        if (context != null) {
            // The store must exist before the migrations and reads below, since each of them goes
            // through prefs.
            prefs = new PreferenceStore(context,
                    decodeText("")
                            .intern(), "calldorado_sec");
            SecurePreferences.setLoggingEnabled(false);
            // A missing flag reads as false, so the migration runs whenever the flag was never
            // stored.
            if (!prefs.getBoolean("hasMigrated", false)){
                migrateLegacyPrefs();
            }
            // The screen-configuration migration has its own flag and runs independently of the
            // first one.
            if (!prefs.getBoolean("hasMigratedScreenConf", false)){
                migrateScreenConfigPrefs();
            }
            cstid = prefs.getInt("cstid", cstid);
            sstid = prefs.getInt("sstid", sstid);

            // The calendar's current time only supplies a Date object; its value is replaced on
            // the next line by the stored "delay" value.
            configTime = Calendar.getInstance(TimeZone.getDefault()).getTime();
            if (configTime != null) {
                // A missing "delay" key gives Long.MAX_VALUE, which places configTime at the far
                // end of the Date range.
                configTime.setTime(prefs.getLong("delay", Long.MAX_VALUE));
            }

            previousVersion = prefs.getInt("previousVersion", previousVersion);
            // Zero means no version was stored. The code removes the dots from a version text and
            // parses it, so text such as 4.2.1 becomes 421, and then saves the number. If parsing
            // fails, the exception is swallowed and nothing is saved, so previousVersion stays 0
            // and the attempt repeats on the next construction.
            if (previousVersion == 0) {
                try {
                    String s = "".replaceAll("\\.", "");
                    previousVersion = Integer.parseInt(s);
                    saveSetting("previousVersion", previousVersion);
                } catch (NumberFormatException e) {
                }
            }
            DebugLog.d(logTag, "previousVersion = " + previousVersion);

            // The keys spell WIC in capitals while the fields use Wic; the key text must stay as
            // written to match stored data.
            cfgWindowLocation = prefs.getInt("cfgWindowLocation", cfgWindowLocation);
            cfgWindowLastWicLocation = prefs.getInt("cfgWindowLastWICLocation", cfgWindowLastWicLocation);
            cfgWindowLastWicLocationOnLockedScreen = prefs.getInt("cfgWindowLastWICLocationOnLockedScreen", cfgWindowLastWicLocationOnLockedScreen);
            cfgWindowLastLocationSetFromWic = prefs.getBoolean("cfgWindowLastLocationSetFromWIC", false);

            firstTimeWic = prefs.getBoolean("firstTimeWic", firstTimeWic);
            cfgShowSettingsNoteDialog = prefs.getBoolean("cfgShowSettingsNoteDialog", cfgShowSettingsNoteDialog);
            backFromAppSettings = prefs.getBoolean("cfgBackFromAppSettings", backFromAppSettings);
            // billingChecked is filled from the "cfgWicPermissionDeniedBefore" key, and the next
            // two fields likewise come from the permission and opt-in keys named on their lines.
            billingChecked = prefs.getBoolean("cfgWicPermissionDeniedBefore", billingChecked);
            bgColorEnabled = prefs.getBoolean("cfgNotAskWicPermissionAgain", false);
            // A missing opt-in key reads as true, so cacheEnabled defaults to accepted.
            cacheEnabled = prefs.getBoolean("cfgIsOptInAccepted", true);

            cfgUserOptOut = prefs.getBoolean("cfgUserOptOut", cfgUserOptOut);

            refreshAfterCallView = prefs.getBoolean("refreshAfterCallView", refreshAfterCallView);
            wicBlockPressed = prefs.getBoolean("wicBlockPressed", wicBlockPressed);
            manualSearch = prefs.getBoolean("manualSearch", false);
            dummyReturnCode = prefs.getInt("dummyReturnCode", 0);
            apiReferrerDelay = prefs.getLong("apiReferrerDelay", 0L);
            debugConfig = prefs.getBoolean("debugConfig", false);
            wicMinimized = prefs.getBoolean("wicMinimized", false);
            startCalled = prefs.getBoolean("hasCalldoradoStartBeenCalled", startCalled);
            // Loaded from "interstitialMinimumDelay"; the field's 2000 ms initializer is the
            // fallback.
            interstitialRetryDelay = prefs.getLong("interstitialMinimumDelay", interstitialRetryDelay);
            wsf = prefs.getBoolean("", false);

            showOptInOnAftercall = prefs.getBoolean("showOptInOnAftercall", true);
            adsEnabled = prefs.getBoolean("webOptInFailed", false);
            debugAdTimeout = prefs.getLong("debugAdTimeout", 0);
            enableCache = prefs.getInt("enableCache", 0);
            willWaitForSms = prefs.getInt("willWaitForSms", 0);
            apiReferrerTimestamp = prefs.getLong("apiReferrerTimestamp", 0L);
            // Kept as a string, with "0" when the value was never stored.
            callerIdCreatedTime = prefs.getString("callerIdCreatedTime", "0");
            activeSubs = prefs.getString("activeSubs", "");
            ownedItems = prefs.getString("ownedItems", "");
            countryCode = prefs.getString("", "");
            // A null fallback lets callers tell "no language stored" apart from an empty value.
            contentLabel = prefs.getString("useLanguage", null);
            blockingActivated = prefs.getBoolean("isBlockingActivated", false);
            hostAppBlockActivity = prefs.getString("hostAppBlockActivity", null);
            storeId = prefs.getString("storeId", "");

            externalAdUnitId = prefs.getString("externalAdUnitId", null);
            distributionPartnerId = prefs.getString("distributionPartnerId", null);
            googlePlayReferral = prefs.getString("googlePlayReferral", null);
            googlePlayReferralSent = prefs.getBoolean("googlePlayReferralSent", false);

            staging = prefs.getBoolean("staging", false);
            demoMode = prefs.getBoolean("demoMode", demoMode);
            killStaging = prefs.getBoolean("killStaging", false);
            ringerVolume = prefs.getInt("ringerVolume", ringerVolume);

            wicType = prefs.getString("", "");
            aftercallType = prefs.getString("aftercallType", "");
            // Defaults to 1 when unset, unlike most integer settings here, which default to 0.
            serverBlockControl = prefs.getInt("serverBlockControl", 1);
            blockIsMuteEnabled = prefs.getBoolean("blockIsMuteEnabled", true);
            aftercallScrollType = prefs.getString("aftercallScrollType", "");
            startAnimationCounter = prefs.getInt("startAnimationCounter", 0);
            cfgSrvHandshakeEX = prefs.getBoolean("cfgSrvHandshakeEX", cfgSrvHandshakeEX);

            showNoResultUserChoice = prefs.getBoolean("showNoResultUserChoice", true);
            // The enabled field is backed by the "showHeaderView" key.
            enabled = prefs.getBoolean("showHeaderView", true);
            showActionBar = prefs.getBoolean("showActionBar", false);
            showNoResult = prefs.getBoolean("showNoResult", false);

            shouldRequestPermissionsOnlyOnce = prefs.getBoolean("shouldRequestPermissionsOnlyOnce", false);
            // When "lastSearch" is missing, the fallback is the time of construction rather than
            // zero, so a fresh install counts as having just searched.
            cacheExpiry = prefs.getLong("lastSearch", System.currentTimeMillis());
            clickCount = prefs.getInt("searchCount", 0);
            bypassActionRec = prefs.getBoolean("bypassActionRec", false);
            interstitialFlag = prefs.getBoolean("", false);
            // Defaults to 3 when no load type was stored.
            loadType = prefs.getInt("loadType", 3);
            dialogType = prefs.getString("dialogType", "Dialog");
            // guideShown is backed by the "preventAcIfBlocked" key.
            guideShown = prefs.getBoolean("preventAcIfBlocked", false);

            wicDisplayTime = prefs.getInt("wicDisplayTime", wicDisplayTime);
            useAb = prefs.getInt("useAb", useAb);
            buildNumber = prefs.getString("cfgGuid", buildNumber);
            adid = prefs.getString("adidString", adid);
            logLevel = prefs.getString("logLevelString", logLevel);
            // The keys carry a "String" suffix even where the value is read as an int or boolean;
            // the suffix is part of the stored name.
            frequencyRange = prefs.getInt("frequencyRangeString", frequencyRange);
            blockTime = prefs.getInt("blockTimeString", blockTime);
            odFrequency = prefs.getString("odFrequencyString", odFrequency);
            nativeAction = prefs.getBoolean("nativeActionString", nativeAction);
            reviewDialog = prefs.getBoolean("reviewDialogString", reviewDialog);
            DebugLog.d(logTag, "cfgGuid = " + buildNumber);

            // Without a stored GUID, create an initial one once and persist it
            if ("0".equals(buildNumber)) {
                statusCode = prefs.getString("cfgGuidInit", statusCode);
                if ("0".equals(statusCode)) {
                    statusCode = UUID.randomUUID().toString() + "";
                    saveSetting("cfgGuidInit", statusCode);
                }
            }
            accountId = prefs.getString("accountID", accountId);

            // Reads the same "calltime" text that callTimeKey holds.
            bestScore = prefs.getInt("calltime", bestScore);
            cfgCallTimeout = prefs.getInt("cfgCT", cfgCallTimeout);
            // cfgCallTimeoutRetry keeps its 10000 initializer as the fallback.
            cfgCallTimeoutRetry = prefs.getInt("", cfgCallTimeoutRetry);
            cfgReportTimeout = prefs.getInt("cfgRT", cfgReportTimeout);
            cfgPostTimeout = prefs.getInt("cfgPT", cfgPostTimeout);
            cfgTransferTimeout = prefs.getInt("cfgTT", cfgTransferTimeout);
            sclid = prefs.getInt("SCLID", sclid);
            clientTimeout = prefs.getLong("clientTimeout", clientTimeout);
            // Like lastSearch, a missing "lastRun" falls back to the current time.
            lastRun = prefs.getLong("lastRun", System.currentTimeMillis());

            logCounter = prefs.getInt("logCounter", logCounter);
            // regionCode is backed by the "packageName" key and defaults to "App".
            regionCode = prefs.getString("packageName", "App");
            deleteDataStatId = prefs.getLong("deleteDataStatId", 0);
            cfgQWCB = prefs.getBoolean("", cfgQWCB);
            alternateMode = prefs.getBoolean("", alternateMode);

            // The static setters run only when their flag is true, so a stored false leaves
            // DebugLog's static modes as they already were.
            cardList = new DebugLog(this.context);
            if (cardList != null) {
                if (alternateMode) {
                    DebugLog.setAlternateMode(alternateMode);
                }
                if (cfgQWCB) {
                    DebugLog.setQwcbEnabled(cfgQWCB);
                }
            }

            killSwitch = prefs.getBoolean("killSwitch", false);
            cfgSleepCount = prefs.getInt("cfgSleepCount", cfgSleepCount);
            cfgSleepTime = prefs.getInt("cfgSleepTime", cfgSleepTime);
            cfgRetryCount = prefs.getInt("cfgRetryCount", cfgRetryCount);
            cfgRetryTime = prefs.getInt("cfgRetryTime", cfgRetryTime);
            statsEnabled = prefs.getBoolean("stats_enabled", statsEnabled);
            inline = prefs.getBoolean("inline", inline);
            askedPermission = prefs.getBoolean("askedPermission", askedPermission);
            reportUrl = prefs.getString("statsUrl", reportUrl);
            externalPermissionsString = prefs.getString("externalPermissionsString", externalPermissionsString);
            newXmlLoaded = prefs.getBoolean("newXmlLoaded", newXmlLoaded);
            noNetwork = prefs.getBoolean("noNetwork", noNetwork);
            showAds = prefs.getBoolean("", showAds);
            cfgBannerTesting = prefs.getBoolean("cfgBannerTesting", cfgBannerTesting);

            apid = prefs.getString("apid", apid);
            rseq = prefs.getInt("rseq", rseq);

            maxUiDelay = prefs.getInt("maxUiDelay", maxUiDelay);
            fbClickZone = prefs.getInt("fbClickZone", fbClickZone);
            searchThrottle = prefs.getInt("searchThrottle", searchThrottle);
            communicationRetryCount = prefs.getInt("communicationRetryCount", communicationRetryCount);
            sharedMoved = prefs.getBoolean("sharedMoved", sharedMoved);
            appName = prefs.getString("appName", appName);
            statBundleSize = prefs.getInt("statBundleSize", statBundleSize);

            // The pointer is read first so that it is loaded before the server address check below
            // runs. If getServerAddress returns null, resetServerAddresses(false) is called.
            serverAddressesPointer = prefs.getInt("serverAdressePointer", serverAddressesPointer);
            if (getServerAddress() == null) resetServerAddresses(false);

            // batchSize is backed by the "pendingCommFailedNew" key.
            batchSize = prefs.getInt("pendingCommFailedNew", batchSize);
            firstTimeDeclinedForeignNumber = prefs.getBoolean("firstTimeDeclinedForeignNumber", true);
            // The key keeps the spelling "firstTimeHiddenNmber"; correcting it would lose the
            // saved value.
            firstTimeHiddenNumber = prefs.getBoolean("firstTimeHiddenNmber", true);
            showOptInDialog = prefs.getBoolean("showOptInDialog", false);

            odProgressBar = prefs.getBoolean("odProgressBar", true);
            odType = prefs.getInt("odType", 3);
            // Without a stored URL, the opt-in page falls back to a local asset path.
            odUrl = prefs.getString("odUrl", "file:///android_asset/optin16-cdo50/index.html");
            odTimeout = prefs.getLong("odTimeout", 0);
            tooltipCounter = prefs.getInt("tooltipCounter", 4);
            currentTooltipCount = prefs.getInt("currentTooltipCount", 0);
            cfgPostLoading = prefs.getBoolean("cfgPostLoading", cfgPostLoading);
            DebugLog.d(logTag, "Stored appName = " + appName);

            // If the key is missing or its text is not valid JSON, the JSONObject constructor
            // throws JSONException and a new empty FollowUpList is used, so listener is never left
            // null.
            String layoutJson = prefs.getString("FollowUpLists", "");
            DebugLog.d(logTag, "followup json = " + layoutJson);
            try {
                JSONObject jsonObject = new JSONObject(layoutJson);
                listener = FollowUpList.fromJson(jsonObject);
            } catch (JSONException e) {
                listener = new FollowUpList();
            }

            // Same fallback as above: unreadable or missing card JSON yields a new CardListState.
            String layoutJson2 = prefs.getString("CardLists", "");
            DebugLog.d(logTag, "card json = " + layoutJson2);
            try {
                JSONObject jsonObject2 = new JSONObject(layoutJson2);
                cardList2 = CardListState.fromJson(jsonObject2);
            } catch (JSONException e) {
                cardList2 = new CardListState();
            }

            contactImage = prefs.getBoolean("contactimage", true);
            hasShare = prefs.getBoolean("hasShare", true);
            adPrioManagerEnabled = prefs.getBoolean("adPrioManagerEnabled", false);
            p3Enabled = prefs.getBoolean("p3Enabled", false);
            marsMediaEnabled = prefs.getBoolean("marsMediaEnabled", false);

            isBlockHomeEnabled = prefs.getBoolean("isBlockHomeEnabled", false);
            isBlockBackEnabled = prefs.getBoolean("isBlockBackEnabled", false);
            wasLastCallRecorded = prefs.getBoolean("wasLastCallRecorded", false);

            acceptedConditions = prefs.getString("acceptedConditions", "");
            marsMediaConditions = prefs.getString("marsMediaConditions", "");
            p3Conditions = prefs.getString("p3Conditions", "");
            // The app-launch delays default to 0, while the aftercall delays below default to -1,
            // so a caller can tell the aftercall ones apart from an explicit zero.
            odDelayTimesApplaunch = prefs.getInt("odDelayTimesApplaunch", 0);
            odDelayMillisApplaunch = prefs.getInt("odDelayMillisApplaunch", 0);
            odDelayTimesAftercall = prefs.getInt("odDelayTimesAftercall", -1);
            odDelayMillisAftercall = prefs.getInt("odDelayMillisAftercall", -1);
            customStatusBarColor = prefs.getString("customStatusBarColor", "");
            customTopBarColor = prefs.getString("customTopBarColor", "");
            customActionIconColor = prefs.getString("customActionIconColor", "");
            customSettingsIconColor = prefs.getString("customSettingsIconColor", "");
            customAppNameColor = prefs.getString("customAppNameColor", "");
            customContactCircleBorderColor = prefs.getString("customContactCircleBorderColor", "");
            customTopbarAppNameText = prefs.getString("customTopbarAppNameText", null);
            exitAfterInterstitial = prefs.getBoolean("exitAfterInterstitial", true);
            weatherUnit = prefs.getString("weatherUnit", "");
            weatherCache = prefs.getString("weatherCache", "");
            weatherLocation = prefs.getString("weatherLocation", "");
            weatherCacheLast = prefs.getLong("weatherCacheLast", 0);
            weatherCacheTime = prefs.getLong("weatherCacheTime", 0);
            callInfoCache = prefs.getString("callInfoCache", "");
            factsCache = prefs.getString("factsCache", "");

            // Defaults to "HangUp" when no blocking method was stored.
            howToBlock = prefs.getString("howToBlock", "HangUp");
            willBlockHidden = prefs.getBoolean("willBlockHidden", false);
            willBlockInternationals = prefs.getBoolean("willBlockInternationals", false);

            // dismissed is backed by the "isEEATermsAccepted" key.
            dismissed = prefs.getBoolean("isEEATermsAccepted", false);
            isNewUser = prefs.getBoolean("isNewUser", true);
            isOptinReady = prefs.getBoolean("isOptinReady", false);

            wicTextAndIconColor = prefs.getInt("wicTextAndIconColor", Color.parseColor(""));
            batchSize2 = prefs.getInt("", Color.parseColor(""));
            aftercallTextAndIconColor = prefs.getInt("aftercallTextAndIconColor", Color.parseColor(""));
            aftercallBgLeftColor = prefs.getInt("aftercallBgLeftColor", Color.parseColor(""));
            aftercallBgRightColor = prefs.getInt("aftercallBgRightColor", Color.parseColor(""));
            // The key is spelled "carouselItens"; the spelling must match what was saved.
            carouselItems = prefs.getString("carouselItens", "");

            clientGuideStatusString = prefs.getString("clientGuideStatusString", "");
            // The key uses a lower-case f in "forHistoryFact", unlike the field.
            countryListForHistoryFact = prefs.getString("countryListforHistoryFact", "");
            newsTimestamp = prefs.getLong("newsTimestamp", 0);
            newsPointer = prefs.getInt("newsPointer", 0);

            tutelaEnabled = prefs.getBoolean("tutelaEnabled", tutelaEnabled);
            tutelaConditions = prefs.getString("tutelaConditions", tutelaConditions);

            swipingEnabled = prefs.getBoolean("swipingEnabled", false);
            aftercallDelayThreshold = prefs.getLong("aftercallDelayThreshold", aftercallDelayThreshold);


            interstitialLoadSuccess = prefs.getBoolean("interstitialLoadSuccess", interstitialLoadSuccess);
            // The fallback is the literal 150, which equals the field's initializer.
            sendStatsLimit = prefs.getInt("sendStatsLimit", 150);

            callBlockerCommonSpammers = prefs.getBoolean("callBlockerCommonSpammers", callBlockerCommonSpammers);
            callBlockerHiddenNumbers = prefs.getBoolean("callBlockerHiddenNumbers", callBlockerHiddenNumbers);
            callBlockerInternationalNumbers = prefs.getBoolean("callBlockerInternationalNumbers", callBlockerInternationalNumbers);

            // autoAnswer is backed by the "blockTypeHangup" key.
            autoAnswer = prefs.getBoolean("blockTypeHangup", autoAnswer);

            // campaignUrl is backed by the "ownCountryPrefix" key and keeps its null initializer
            // when the key is absent.
            campaignUrl = prefs.getString("ownCountryPrefix", campaignUrl);
            optInHasBeenShown = prefs.getBoolean("optInHasBeenShown", optInHasBeenShown);
            sdkIsInitialized = prefs.getBoolean("sdkIsInitialized", sdkIsInitialized);
            startTiming = prefs.getLong("startTiming", startTiming);
            // favouriteSynced comes from "isPermissionCheckRunning" and durationMillis from
            // "handler"; these pairings are fixed by the stored keys.
            favouriteSynced = prefs.getBoolean("isPermissionCheckRunning", favouriteSynced);
            durationMillis = prefs.getLong("handler", durationMillis);
            resumeSync = prefs.getBoolean("resumeSync", resumeSync);
            installationTime = prefs.getLong("installationTime", installationTime);
            neverAskAgainTemp = prefs.getString("neverAskAgainTemp", neverAskAgainTemp);
            endTiming = prefs.getLong("endTiming", endTiming);
            initTiming = prefs.getLong("initTiming", initTiming);
            optinTiming = prefs.getLong("optinTiming", optinTiming);
            webTiming = prefs.getLong("webTiming", webTiming);

            // The key uses underscores, "first_time_dialog_shown", unlike the camel-case field.
            firstTimeDialogShown = prefs.getBoolean("first_time_dialog_shown", firstTimeDialogShown);
            smsPermissionStatus = prefs.getInt("smsPermissionStatus", smsPermissionStatus);
            optInPage = prefs.getInt("optInPage", optInPage);
            // The key is the lower-case "userlogo".
            userLogo = prefs.getString("userlogo", userLogo);
            onAdLeftApplication = prefs.getBoolean("onAdLeftApplication", onAdLeftApplication);
            lastSmsMessageSent = prefs.getString("lastSmsMessageSent", lastSmsMessageSent);
            cardType = prefs.getInt("cardType", cardType);
            callCounterData = prefs.getString("callCounterData", callCounterData);
            guideListAlreadyCreated = prefs.getBoolean("guideListAlreadyCreated", guideListAlreadyCreated);
            favouriteTimestamp = prefs.getLong("favouriteTimestamp", favouriteTimestamp);
            favouriteCount = prefs.getInt("favouriteCount", favouriteCount);
            favoriteTimeout = prefs.getBoolean("favoriteTimeout", favoriteTimeout);
            interstitialInApp = prefs.getBoolean("interstitialInApp", interstitialInApp);
            fanNumber = prefs.getInt("fanNumber", fanNumber);
            appVersionSent = prefs.getBoolean("appVersionSent", appVersionSent);
            isTenjinEnabled = prefs.getBoolean("isTenjinEnabled", false);
            tenjinConditions = prefs.getString("tenjinConditions", "");
            serverConfigForDebug = prefs.getString("serverConfigForDebug", "");
            interstitialMaxTries = prefs.getInt("interstitialMaxTries", interstitialMaxTries);

            // Each counter is read from the "total"-prefixed key that the matching counter setter
            // writes through saveSetting, so a value set in one session is read back in the next.
            // The fields columnCount, frameHeight and frameWidth hold the controller-request,
            // failed and loadscreen-started totals.
            aftercallCounter = prefs.getInt("totalAftercallCounter", aftercallCounter);
            columnCount = prefs.getInt("totalInterstitialControllerRequestCounter", columnCount);
            interstitialDfpRequestCounter = prefs.getInt("totalInterstitialDFPRequestCounter", interstitialDfpRequestCounter);
            frameHeight = prefs.getInt("totalInterstitialFailed", frameHeight);
            interstitialSuccess = prefs.getInt("totalInterstitialSuccess", interstitialSuccess);
            frameWidth = prefs.getInt("totalLoadscreenStarted", frameWidth);
            timeouts = prefs.getInt("totalTimeouts", timeouts);
            interstitialsShown = prefs.getInt("totalInterstitialsShown", interstitialsShown);
        }
    }
}
