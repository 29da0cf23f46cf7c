/*
 * Keeps ad settings in two SharedPreferences stores and picks one on each write through
 * saveSetting. The plain store, cdo_pref_ads, is opened in the constructor; the other is
 * securePrefs, which this class uses but does not declare. The constructor sets defaults, then
 * loadFromPrefs copies stored values over them, so most getters return a field that the matching
 * setter updates and also persists. Some settings have no live field: their getter reads the store
 * on each call and their setter only writes, so a read sees the last write. migrateLegacyPrefs
 * carries an advertising id and a premium flag over from an older preference file.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.log.ClogLogger;

/**
 * A class for handling the different settings related to ads
 */
public class AdConfig extends BaseConfig {
    public static final String TAG = "AdConfig";

    /**
     * Loaded with a literal fallback of 0, not from the field, so an absent key gives 0 whatever
     * this field starts as.
     */
    private int enableCache;
    /**
     * Starts at 0, but loadFromPrefs falls back to 1, so a fresh install reports 1 from
     * getLoadType.
     */
    private int loadType;
    private boolean noNetwork;
    /**
     * getBlockTime and setBlockTime ignore this field; they use the secure key blockTimeString,
     * with a fallback of its own of 1000.
     */
    private int blockTime = 1000;
    /**
     * The constructor sets no default, so this stays null until the key adOverlayConfig has been
     * stored.
     */
    private String adOverlayConfig;
    /**
     * This class has no setter for it, so it can only be true if the plain store already holds the
     * key.
     */
    private boolean adOverlayDebugEnabled;
    /**
     * Raw int code; getAdClickBehaviour turns it into the enum, and codes other than 1 and 2 mean
     * DEFAULT.
     */
    private int adClickBehaviour;
    private int maxAdClicksPerDay;
    private int fbClickZone;
    /**
     * isShowAds only uses this as a fallback when the secure store lacks the showAds key, and
     * setShowAds does not update it.
     */
    private boolean showAds;

    // Tracking variables
    private long waterfallLastStartInMillis;
    private long waterfallLastEndInMillis;
    private String lastKnownWaterfallStatus;
    private String lastAdLoaded;
    private String defaultLabel;
    private int pendingAdCount;
    /**
     * Persisted under "advertisingID" and migrated from the legacy "advertising_id"; null until
     * one of these supplies a value.
     */
    private String advertisingId;
    /**
     * Nothing here changes it after the constructor sets false, so isAdvertisingOn returns false
     * until the secure key is written.
     */
    private boolean advertisingOn;
    /**
     * Never assigned in this class, so getExternalAdUnitId returns null while the secure key is
     * absent.
     */
    private String externalAdUnitId;

    // Interstitial variables
    private boolean interstitialLoadSuccess;
    /**
     * Loaded from the key interstitialMinimumDelay, but its setter only changes memory, so a new
     * instance reloads the stored value or 2000.
     */
    private long interstitialMinimumDelay;
    private boolean interstitialInApp;
    private int fanNumber;
    /**
     * No setter here; the value is 5 unless the plain store already holds interstitialMaxTries.
     */
    private int interstitialMaxTries;
    /**
     * Loaded from the plain store, but setAdTimestampUpdate does not persist, so changes last only
     * as long as this instance.
     */
    private boolean isAdTimestampUpdate;
    private int timeForAccidentalAdClick;
    private int timeForAccidentalAdClickOne;
    private int timeForAccidentalAdClickTwo;

    //Waterfall variables
    private boolean waterfallSprintEnabled;
    private int waterfallSprintTimeoutFacebook;
    private int waterfallSprintTimeoutDfp;
    private boolean waterfallSprintSwitchedOn;

    private boolean customAdReporting;

    private boolean isApplovinRetryEnabled;

    /**
     * Persisted in the secure store, and loadFromPrefs reads it back from there.
     */
    private String adNetwork;

    private String newsAdKey;

    private String weatherAdKey;


    /**
     * Every default must be set before loadFromPrefs runs, because most reads there pass the
     * current field as the fallback. Loading first would give absent keys Java's zero values
     * instead, e.g. interstitialMaxTries 0 rather than 5.
     */
    public AdConfig(Context context) {
        super(context);
        defaultLabel = "";
        showAds = true;
        noNetwork = false;
        adClickBehaviour = 0;
        maxAdClicksPerDay = 0;
        fbClickZone = 0;
        waterfallLastStartInMillis = 0;
        waterfallLastEndInMillis = 0;
        lastKnownWaterfallStatus = "";
        lastAdLoaded = "";
        pendingAdCount = 0;
        advertisingId = null;
        advertisingOn = false;
        interstitialLoadSuccess = false;
        interstitialMinimumDelay = 2000L;
        interstitialInApp = true;

        fanNumber = 0;
        interstitialMaxTries = 5;
        timeForAccidentalAdClick = 2000;
        timeForAccidentalAdClickOne = 2000;
        timeForAccidentalAdClickTwo = 1000;

        isAdTimestampUpdate = false;

        waterfallSprintEnabled = false;
        waterfallSprintTimeoutFacebook = 2500;
        waterfallSprintTimeoutDfp = 3500;
        waterfallSprintSwitchedOn = false;

        customAdReporting = false;

        isApplovinRetryEnabled = false;
        adNetwork = "";
        newsAdKey = "";
        weatherAdKey = "";
        // prefs has to be assigned before loadFromPrefs, which reads it at once; securePrefs must
        // already be set too, because the same load reads it.
        prefs = context.getSharedPreferences("cdo_pref_ads", Context.MODE_PRIVATE);

        loadFromPrefs();

    }

    /**
     * secure picks securePrefs over prefs, and async is passed unchanged to BaseConfig.putValue; a
     * getter must read the same store the setter writes, or it will not see the value.
     */
    void saveSetting(String key, Object val, boolean async, boolean secure) {
        BaseConfig.putValue(key, val, async, secure ? securePrefs : prefs);
    }

    /**
     * Reads the plain store, and adNetwork, newsAdKey and weatherAdKey from the secure store their
     * setters write. Absent keys keep the constructor defaults, except where a
     * literal fallback is given here: enableCache 0, loadType 1, the waterfall timestamps 0, and
     * the status strings "".
     */
    void loadFromPrefs() {
        enableCache = prefs.getInt("enableCache", 0);
        loadType = prefs.getInt("loadType", 1);
        // From here on the fallback is the field's current value, so absent keys keep the defaults
        // set in the constructor.
        noNetwork = prefs.getBoolean("noNetwork", noNetwork);
        showAds = prefs.getBoolean("showAds", showAds);
        fbClickZone = prefs.getInt("fbClickZone", fbClickZone);
        adOverlayConfig = prefs.getString("adOverlayConfig", adOverlayConfig);
        adOverlayDebugEnabled = prefs.getBoolean("adOverlayDebugEnabled", adOverlayDebugEnabled);
        adClickBehaviour = prefs.getInt("adClickBehaviour", adClickBehaviour);
        maxAdClicksPerDay = prefs.getInt("maxAdClicksPerDay", maxAdClicksPerDay);
        waterfallLastStartInMillis = prefs.getLong("waterfallLastStartInMillis", 0L);
        waterfallLastEndInMillis = prefs.getLong("waterfallLastEndInMillis", 0);
        lastKnownWaterfallStatus = prefs.getString("lastKnownWaterfallStatus", "");
        lastAdLoaded = prefs.getString("lastAdLoaded", "");
        // The key "advertisingID" must match setAdvertisingId exactly; migrateLegacyPrefs reads
        // the different legacy key "advertising_id".
        advertisingId = prefs.getString("advertisingID", advertisingId);
        interstitialMinimumDelay = prefs.getLong("interstitialMinimumDelay", interstitialMinimumDelay);
        interstitialLoadSuccess = prefs.getBoolean("interstitialLoadSuccess", interstitialLoadSuccess);
        interstitialInApp = prefs.getBoolean("interstitialInApp", interstitialInApp);
        fanNumber = prefs.getInt("fanNumber", fanNumber);
        interstitialMaxTries = prefs.getInt("interstitialMaxTries", interstitialMaxTries);
        isAdTimestampUpdate = prefs.getBoolean("isAdTimestampUpdate", isAdTimestampUpdate);
        timeForAccidentalAdClick = prefs.getInt("timeForAccidentalAdClick", timeForAccidentalAdClick);
        timeForAccidentalAdClickTwo = prefs.getInt("timeForAccidentalAdClickTwo", timeForAccidentalAdClickTwo);
        timeForAccidentalAdClickOne = prefs.getInt("timeForAccidentalAdClickOne", timeForAccidentalAdClickOne);
        waterfallSprintTimeoutFacebook = prefs.getInt("waterfallSprintTimeoutFacebook", waterfallSprintTimeoutFacebook);
        waterfallSprintTimeoutDfp = prefs.getInt("waterfallSprintTimeoutDfp", waterfallSprintTimeoutDfp);
        waterfallSprintEnabled = prefs.getBoolean("waterfallSprintEnabled", waterfallSprintEnabled);
        waterfallSprintSwitchedOn = prefs.getBoolean("waterfallSprintSwitchedOn", waterfallSprintSwitchedOn);
        customAdReporting = prefs.getBoolean("customAdReporting", customAdReporting);
        isApplovinRetryEnabled = prefs.getBoolean("isApplovinRetryEnabled", isApplovinRetryEnabled);
        // These three read the secure store because their setters call saveSetting with secure set
        // to true; reading them from prefs would return the defaults.
        adNetwork = securePrefs.getString("adNetwork", adNetwork);
        newsAdKey = securePrefs.getString("newsAdKey", newsAdKey);
        weatherAdKey = securePrefs.getString("weatherAdKey", weatherAdKey);
    }


    /**
     * Copies the legacy advertising id into the current key; if that key is absent, the current
     * field is written back unchanged. A legacy premium user gets showAds false in the secure
     * store; other users keep their setting, because nothing is written for them.
     */
    @Override
    void migrateLegacyPrefs(SharedPreferences oldPrefs, SharedPreferences config) {
        // Advertising ID
        setAdvertisingId(oldPrefs.getString("advertising_id", advertisingId));
        boolean isUserPremium = oldPrefs.getBoolean("isCdoUserPremium", false);
        ClogLogger.logDebug(TAG, "migrate: isCdoUserPremium = " + isUserPremium);
        if (isUserPremium) {
            setShowAds(false);
        }
    }

    public void setNewsAdKey(String newsAdKey) {
        this.newsAdKey = newsAdKey;
        saveSetting("newsAdKey", newsAdKey, true, true);
    }

    public void setWeatherAdKey(String weatherAdKey) {
        this.weatherAdKey = weatherAdKey;
        saveSetting("weatherAdKey", weatherAdKey, true, true);
    }

    public boolean isNoNetwork() {
        return noNetwork;
    }

    public void setNoNetwork(boolean isNoNetwork) {
        this.noNetwork = isNoNetwork;
        saveSetting("noNetwork", isNoNetwork, true, false);
    }

    /**
     * Reads the secure key on each call, so a setShowAds result is seen at once. The field, which
     * is the plain-store value or true, matters only when the secure key is absent.
     */
    public boolean isShowAds() {
        return securePrefs.getBoolean("showAds", showAds);
    }

    /**
     * Writes only to the secure store; the showAds field and the plain store are left as they
     * were.
     */
    public void setShowAds(boolean showAds) {
        saveSetting("showAds", showAds, true, true);
    }

    /** The host's answer to its own ads consent prompt (Calldorado.setAdsUserConsented); false until given. */
    public boolean isConsentGiven() {
        return securePrefs.getBoolean("consentGiven", false);
    }

    /**
     * Stored only in the secure store, and isConsentGiven reads it live, so there is no field to
     * keep in step.
     */
    public void setConsentGiven(boolean consentGiven) {
        saveSetting("consentGiven", consentGiven, true, true);
    }

    public int getFbClickZone() {
        return fbClickZone;
    }

    public void setFbClickZone(int fbClickZone) {
        this.fbClickZone = fbClickZone;
        saveSetting("fbClickZone", fbClickZone, true, false);
    }

    /**
     * The getter and setter share the literal key "targetingPriotrity", so a change to one must go
     * into both, or saved values are lost. The value is "" until it is set.
     */
    public String getTargetingPriority() {
        return securePrefs.getString("targetingPriotrity", "");
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    /**
     * Updates the field and the secure store together, so getAdNetwork and a later loadFromPrefs
     * agree.
     */
    public void setAdNetwork(String adNetwork) {
        this.adNetwork = adNetwork;
        saveSetting("adNetwork", adNetwork, true, true);
    }

    public void setTargetingPriority(String targetingPriority) {
        saveSetting("targetingPriotrity", targetingPriority, true, true);
    }

    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
        saveSetting("loadType", loadType, true, false);
    }

    /**
     * No field: each call reads the plain store, and the value is false until it is set.
     */
    public boolean getAdMobReloadEnabled() {
        return prefs.getBoolean("isAdMobReloadEnabled", false);
    }

    public void setAdMobReloadEnabled(boolean isAdMobReloadEnabled) {
        // Unlike most setters, these two pass async false to putValue.
        saveSetting("isAdMobReloadEnabled", isAdMobReloadEnabled, false, false);
    }

    public int getAdMobReloadDelay() {
        // Read live, with a fallback of 60000 when the key is absent.
        return prefs.getInt("adMobReloadDelay", 60000);
    }

    public void setAdMobReloadDelay(int adMobReloadDelay) {
        saveSetting("adMobReloadDelay", adMobReloadDelay, false, false);
    }

    /**
     * Reads the secure key "blockTimeString" as an int on each call; the blockTime field plays no
     * part.
     */
    public int getBlockTime() {
        return securePrefs.getInt("blockTimeString", 1000);
    }

    public void setBlockTime(int blockTime) {
        saveSetting("blockTimeString", blockTime, true, true);
    }

    public int getEnableCache() {
        return enableCache;
    }

    public void setEnableCache(int enableCache) {
        this.enableCache = enableCache;
        saveSetting("enableCache", enableCache, true, false);
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
        // Stored in the plain store, not the secure one, and read back from it by loadFromPrefs.
        saveSetting("advertisingID", advertisingId, true, false);
    }

    public boolean isAdvertisingOn() {
        // The fallback is the advertisingOn field, which stays false, so only a stored secure
        // value can make this true.
        return securePrefs.getBoolean("advertisingON", advertisingOn);
    }

    public void setAdvertisingOn(boolean advertisingOn) {
        saveSetting("advertisingON", advertisingOn, true, true);
    }

    public long getWaterfallLastStartInMillis() {
        return waterfallLastStartInMillis;
    }

    /**
     * The start and end timestamps are stored apart and both load with a fallback of 0, so 0 means
     * none was ever recorded.
     */
    public void setWaterfallLastStartInMillis(long waterfallLastStartInMillis) {
        this.waterfallLastStartInMillis = waterfallLastStartInMillis;
        saveSetting("waterfallLastStartInMillis", waterfallLastStartInMillis, true, false);
    }

    public long getWaterfallLastEndInMillis() {
        return waterfallLastEndInMillis;
    }

    public void setWaterfallLastEndInMillis(long waterfallLastEndInMillis) {
        this.waterfallLastEndInMillis = waterfallLastEndInMillis;
        saveSetting("waterfallLastEndInMillis", waterfallLastEndInMillis, true, false);
    }

    public String getLastKnownWaterfallStatus() {
        return lastKnownWaterfallStatus;
    }

    public void setLastKnownWaterfallStatus(String lastKnownWaterfallStatus) {
        this.lastKnownWaterfallStatus = lastKnownWaterfallStatus;
        saveSetting("lastKnownWaterfallStatus", lastKnownWaterfallStatus, true, false);
    }

    public String getLastAdLoaded() {
        return lastAdLoaded;
    }

    public void setLastAdLoaded(String lastAdLoaded) {
        this.lastAdLoaded = lastAdLoaded;
        saveSetting("lastAdLoaded", lastAdLoaded, true, false);
    }

    /**
     * Cleared when the aftercall screen is destroyed.
     */
    public void setAftercallVisible(boolean aftercallVisible) {
        // Nothing in this class reads the key aftercallVisible back; other code must read it from
        // the plain store directly.
        saveSetting("aftercallVisible", aftercallVisible, true, false);
    }

    /**
     * How long (ms) the aftercall keeps the home and back keys locked; the unlock runs 1 ms later.
     */
    public int getHomeKeyLockDuration() {
        // Read live, with 0 when the key is absent; this class offers no setter.
        return prefs.getInt("homeKeyLockDuration", 0);
    }

    /**
     * The count lives only in the secure store. To add one, a caller reads it here and writes the
     * sum with setTotalAdsLoaded, e.g. 4 read gives 5 written.
     */
    public int getTotalAdsLoaded() {
        return securePrefs.getInt("totalAdsLoaded", 0);
    }

    public void setTotalAdsLoaded(int totalAdsLoaded) {
        saveSetting("totalAdsLoaded", totalAdsLoaded, true, true);
    }

    /**
     * Whether the last aftercall showed an ad (the debug overview's call timeline). Each new
     * aftercall clears it (setAdLoaded); the built ads path never sets it, so it reads false.
     */
    public boolean isAftercallAdLoaded() {
        return prefs.getBoolean("aftercallAdLoaded", false);
    }

    /**
     * Writes the key aftercallAdLoaded, which isAftercallAdLoaded reads, even though the method
     * names differ.
     */
    public void setAdLoaded(boolean adLoaded) {
        saveSetting("aftercallAdLoaded", adLoaded, true, false);
    }

    public String getAdOverlayConfig() {
        return adOverlayConfig;
    }

    public void setAdOverlayConfig(String adOverlayConfig) {
        this.adOverlayConfig = adOverlayConfig;
        saveSetting("adOverlayConfig", adOverlayConfig, true, false);
    }

    /** Tints the ad-limit overlay so a tester can see it. */
    public boolean isAdOverlayDebugEnabled() {
        return adOverlayDebugEnabled;
    }

    public AdClickBehaviour getAdClickBehaviour() {
        // The default label sits on case 0, so any code that is not 1 or 2 maps to DEFAULT. For
        // example, 7 and -1 both give DEFAULT, and 2 gives NO_AD_LOADING.
        switch (adClickBehaviour) {
            default:
            case 0:
                return AdClickBehaviour.DEFAULT;
            case 1:
                return AdClickBehaviour.PERMANENT_FULL_OVERLAY;
            case 2:
                return AdClickBehaviour.NO_AD_LOADING;

        }
    }

    public void setAdClickBehaviour(int adClickBehaviour) {
        this.adClickBehaviour = adClickBehaviour;
        saveSetting("adClickBehaviour", adClickBehaviour, true, false);
    }

    public void setMaxAdClicksPerDay(int maxAdClicksPerDay) {
        this.maxAdClicksPerDay = maxAdClicksPerDay;
        saveSetting("maxAdClicksPerDay", maxAdClicksPerDay, true, false);
    }

    public int getMaxAdClicksPerDay() {
        return maxAdClicksPerDay;
    }

    public String getExternalAdUnitId() {
        // Reads the secure key live, and falls back to the never-assigned field, which means null.
        return securePrefs.getString("externalAdUnitId", externalAdUnitId);
    }

    public void setExternalAdUnitId(String externalAdUnitId) {
        saveSetting("externalAdUnitId", externalAdUnitId, true, true);
    }

    public void setInterstitialLoadSuccess(boolean interstitialLoadSuccess) {
        this.interstitialLoadSuccess = interstitialLoadSuccess;
        saveSetting("interstitialLoadSuccess", interstitialLoadSuccess, true, false);
    }

    /**
     * Only updates memory and writes nothing, so the value is lost when a new AdConfig loads.
     */
    public void setInterstitialMinimumDelay(long interstitialMinimumDelay) {
        this.interstitialMinimumDelay = interstitialMinimumDelay;
    }

    public boolean isInterstitialInApp() {
        return interstitialInApp;
    }

    public void setInterstitialInApp(boolean interstitialInApp) {
        this.interstitialInApp = interstitialInApp;
        saveSetting("interstitialInApp", interstitialInApp, true, false);
    }

    public void setFanNumber(int fanNumber) {
        this.fanNumber = fanNumber;
        saveSetting("fanNumber", fanNumber, true, false);
    }

    public int getFanNumber() {
        return fanNumber;
    }

    /**
     * Has no setter, so the value comes from the constructor's 5 or from a value already in the
     * plain store.
     */
    public int getInterstitialMaxTries() {
        return interstitialMaxTries;
    }

    public boolean isAdTimestampUpdate() {
        return isAdTimestampUpdate;
    }

    public void setAdTimestampUpdate(boolean updated) {
        // Changes memory only, unlike the neighbouring setters, so loadFromPrefs on a new instance
        // returns the stored value or false.
        isAdTimestampUpdate = updated;
    }

    public void setTimeForAccidentalAdClick(int time) {
        // Each of the three accidental-click times has its own key, with defaults of 2000, 2000
        // and 1000 from the constructor.
        this.timeForAccidentalAdClick = time;
        saveSetting("timeForAccidentalAdClick", time, true, false);
    }

    public void setTimeForAccidentalAdClickTwo(int time) {
        this.timeForAccidentalAdClickTwo = time;
        saveSetting("timeForAccidentalAdClickTwo", time, true, false);
    }

    public void setTimeForAccidentalAdClickOne(int time) {
        this.timeForAccidentalAdClickOne = time;
        saveSetting("timeForAccidentalAdClickOne", time, true, false);
    }

    public int getTimeForAccidentalAdClick() {
        return timeForAccidentalAdClick;
    }

    public int getTimeForAccidentalAdClickOne() {
        return timeForAccidentalAdClickOne;
    }

    public int getTimeForAccidentalAdClickTwo() {
        return timeForAccidentalAdClickTwo;
    }

    public int getWaterfallSprintTimeoutFacebook() {
        return waterfallSprintTimeoutFacebook;
    }

    public void setWaterfallSprintTimeoutFacebook(int waterfallSprintTimeoutFacebook) {
        this.waterfallSprintTimeoutFacebook = waterfallSprintTimeoutFacebook;
        saveSetting("waterfallSprintTimeoutFacebook", waterfallSprintTimeoutFacebook, true, false);
    }

    public int getWaterfallSprintTimeoutDfp() {
        return waterfallSprintTimeoutDfp;
    }

    public void setWaterfallSprintTimeoutDfp(int waterfallSprintTimeoutDfp) {
        this.waterfallSprintTimeoutDfp = waterfallSprintTimeoutDfp;
        saveSetting("waterfallSprintTimeoutDfp", waterfallSprintTimeoutDfp, true, false);
    }


    /**
     * Logs both flags on each call, then needs both to be true. For example, enabled true with
     * switchedOn false reports inactive.
     */
    public boolean isWaterfallSprintActive() {
        ClogLogger.logDebug(TAG, "isWaterfallSprintEnabled: "
                + waterfallSprintEnabled + ", waterfallSprintSwitchedOn: " + waterfallSprintSwitchedOn);
        return waterfallSprintEnabled && waterfallSprintSwitchedOn;
    }

    /**
     * Both sprint setters pass async false to putValue, unlike the timeout setters, which pass
     * true.
     */
    public void setWaterfallSprintEnabled(boolean waterfallSprintEnabled) {
        this.waterfallSprintEnabled = waterfallSprintEnabled;
        saveSetting("waterfallSprintEnabled", waterfallSprintEnabled, false, false);
    }

    public void setWaterfallSprintSwitchedOn(boolean waterfallSprintSwitchedOn) {
        this.waterfallSprintSwitchedOn = waterfallSprintSwitchedOn;
        saveSetting("waterfallSprintSwitchedOn", waterfallSprintSwitchedOn, false, false);
    }

    public boolean isCustomAdReporting() {
        return customAdReporting;
    }

    public void setCustomAdReporting(boolean customAdReporting) {
        this.customAdReporting = customAdReporting;
        saveSetting("customAdReporting", customAdReporting, true, false);
    }

    public boolean isApplovinRetryEnabled() {
        return isApplovinRetryEnabled;
    }

    public void setApplovinRetryEnabled(boolean applovinRetryEnabled) {
        isApplovinRetryEnabled = applovinRetryEnabled;
        saveSetting("isApplovinRetryEnabled", applovinRetryEnabled, true, false);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("enableCache = " + enableCache).append("\n");
        sb.append("loadType = " + loadType).append("\n");
        sb.append("noNetwork = " + noNetwork).append("\n");
        sb.append("showAds = " + showAds).append("\n");
        sb.append("fbClickZone = " + fbClickZone).append("\n");
        sb.append("adOverlayConfig = " + adOverlayConfig).append("\n");
        sb.append("adClickBehaviour =" + adClickBehaviour).append("\n");
        sb.append("maxAdClicksPerDay =" + maxAdClicksPerDay).append("\n");
        sb.append("waterfallLastStartInMillis = " + waterfallLastStartInMillis).append("\n");
        sb.append("waterfallLastEndInMillis = " + waterfallLastEndInMillis).append("\n");
        sb.append("lastKnownWaterfallStatus = " + lastKnownWaterfallStatus).append("\n");
        sb.append("lastAdLoaded = " + lastAdLoaded).append("\n");
        sb.append("advertisingID = " + advertisingId).append("\n");
        sb.append("interstitialMinimumDelay = " + interstitialMinimumDelay).append("\n");
        sb.append("interstitialLoadSuccess = " + interstitialLoadSuccess).append("\n");
        sb.append("interstitialInApp = " + interstitialInApp).append("\n");
        sb.append("fanNumber = " + fanNumber).append("\n");
        sb.append("interstitialMaxTries = " + interstitialMaxTries).append("\n");
        sb.append("isAdTimestampUpdate = " + isAdTimestampUpdate).append("\n");
        sb.append("timeForAccidentalAdClick = " + timeForAccidentalAdClick).append("\n");
        sb.append("timeForAccidentalAdClickTwo = " + timeForAccidentalAdClickTwo).append("\n");
        sb.append("timeForAccidentalAdClickOne = " + timeForAccidentalAdClickOne).append("\n");
        sb.append("waterfallSprintSwitchedOn = " + waterfallSprintSwitchedOn).append("\n");
        sb.append("waterfallSprintEnabled = " + waterfallSprintEnabled).append("\n");
        sb.append("waterfallSprintTimeoutDfp = " + waterfallSprintTimeoutDfp).append("\n");
        sb.append("waterfallSprintTimeoutFacebook = " + waterfallSprintTimeoutFacebook).append("\n");
        sb.append("customAdReporting = " + customAdReporting).append("\n");
        sb.append("isApplovinRetryEnabled = " + isApplovinRetryEnabled).append("\n");
        return sb.toString();
    }

    /**
     * Constants are chosen by the int codes 0, 1 and 2 in getAdClickBehaviour, not by ordinal, so
     * reordering them does not change the mapping.
     */
    public enum AdClickBehaviour {
        DEFAULT,
        PERMANENT_FULL_OVERLAY,
        NO_AD_LOADING
    }
}
