/*
 * Keeps feature, weather, news and call-blocking settings in memory, backed by a private
 * SharedPreferences file named "cdo_config_features". The constructor opens that file, and
 * loadPreferences copies each stored key into its field, using a default when the key is absent.
 * The quotes cache is parsed on a separate thread. Getters read only the in-memory fields. Every
 * setter first assigns its field and then writes the same key through saveValue to
 * BaseConfig.putValue. applyFeatures turns a compact "key=value;…" string into calls on three
 * display-flag setters, and toString prints a fixed set of fields one per line.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

public class FeatureConfig extends BaseConfig {
    private String weatherLocation;
    private String countryName;
    private String factsCache;
    private String hostAppBlockActivity;
    //WHEN ADDING NEW VALUES HERE, MAKE SURE TO ADD THE PROPER SETTER FUNCTION
    private boolean isBlockingActivated = false;
    private String howToBlock;
    private boolean willBlockHidden;
    private boolean willBlockInternationals;
    private int serverBlockControl;
    private boolean blockIsMuteEnabled;
    /**
     * This initializer also serves as the fallback in loadPreferences, which passes the field
     * itself as the default. Field initializers run after super() returns and before the
     * constructor calls loadPreferences, so on first install the stored value becomes 0.
     */
    private int ringerVolume = 0;
    private String countryListforHistoryFact;
    /**
     * The initial values of these flags, and of blockTypeHangup, firebaseEnabled,
     * ownCountryPrefix, whiteBlacklistBlockingActivated and whitelistActiveProfile, are also the
     * defaults loadPreferences uses when a key has never been saved.
     */
    private boolean callBlockerCommonSpammers = false;
    private boolean callBlockerHiddenNumbers = false;
    private boolean callBlockerInternationalNumbers = false;
    private boolean blockTypeHangup = true;
    private boolean isCallScreeningBlockingActivated = false;
    private boolean firebaseEnabled = true;
    /**
     * Stays null unless a value has been stored under "ownCountryPrefix", because null is both the
     * initializer and the load default.
     */
    private String ownCountryPrefix = null;
    private String aftercallPagerItems;
    private String wicPagerItems;
    private String defaultTab;
    private boolean whiteBlacklistBlockingActivated = false;
    private int whitelistActiveProfile = 0;
    private boolean blockAllButWhitelistActivated;
    private boolean blockAllButContactsAndWhitelistActivated;
    /**
     * These three flags are package-private and have no public getter here, so other classes in
     * com.calldorado.configs can read them directly. They are changed only through applyFeatures
     * and their setters.
     */
    boolean showHeaderView = true;
    boolean showActionBar = false;
    boolean showNoResult = false;
    // Extra aftercall cards (the GameZop card, the alternative business card)
    private boolean extraCardsEnabled = true;
    private String weatherUnit;
    private String weatherCache;
    private long weatherCacheLast;
    private long weatherCacheTime;
    /**
     * loadPreferences restores newsTimestamp and newsPointer from storage, while newsSettings and
     * cachedNewsLimit keep these initial values after construction.
     */
    private long newsTimestamp = 0L;
    private int newsPointer = 0;
    private String newsSettings = "";
    private int cachedNewsLimit = 0;


    /**
     * Private, so it is reached only through applyFeatures. The in-memory flag changes at once,
     * even if the write to storage is still pending.
     */
    private void setShowHeaderView(boolean showHeaderView) {
        this.showHeaderView = showHeaderView;
        saveValue("showHeaderView", showHeaderView, true, false);
    }

    private void setShowActionBar(boolean showActionBar) {
        this.showActionBar = showActionBar;
        saveValue("showActionBar", showActionBar, true, false);
    }

    /**
     * prefs must be assigned before loadPreferences runs, because every read in loadPreferences
     * and in its background thread goes through prefs.
     */
    public FeatureConfig(Context context) {
        super(context);
        prefs = context.getSharedPreferences("cdo_config_features", Context.MODE_PRIVATE);
        loadPreferences();
    }
    /**
     * isSecurePrefs chooses securePrefs instead of the feature prefs. Every call in this class
     * passes false. async is passed through unchanged.
     */
    void saveValue(String key, Object value, boolean async, boolean isSecurePrefs) {
        BaseConfig.putValue(key, value, async, isSecurePrefs ? securePrefs : this.prefs);
    }

    /**
     * Reads every restored key from prefs and applies fixed defaults when a key is missing.
     * Examples are weather unit "C", server block control 1, mute-on-block true, how-to-block
     * "HangUp" and the header view shown. Any value that a caller set on a field before this runs
     * is overwritten by the stored value or default.
     */
    void loadPreferences() {
        weatherUnit = prefs.getString("weatherUnit", "C");
        weatherCache = prefs.getString("weatherCache", "");
        weatherCacheLast = prefs.getLong("weatherCacheLast", 0);
        weatherCacheTime = prefs.getLong("weatherCacheTime", 0);
        newsTimestamp = prefs.getLong("newsTimestamp", 0);
        newsPointer = prefs.getInt("newsPointer", 0);

        isBlockingActivated = prefs.getBoolean("isBlockingActivated", false);
        isCallScreeningBlockingActivated = prefs.getBoolean("isCallScreeningBlockingActivated", false);
        // Uses the current field value as the default, which is true when called from the
        // constructor.
        firebaseEnabled = prefs.getBoolean("firebaseEnabled", firebaseEnabled);

        // No key means null, not an empty string, so callers of getHostAppBlockActivity must
        // handle null.
        hostAppBlockActivity = prefs.getString("hostAppBlockActivity", null);

        ringerVolume = prefs.getInt("ringerVolume", ringerVolume);
        serverBlockControl = prefs.getInt("serverBlockControl", 1);
        blockIsMuteEnabled = prefs.getBoolean("blockIsMuteEnabled", true);
        weatherLocation = prefs.getString("weatherLocation", "");
        countryName = prefs.getString("countryName", "");
        factsCache = prefs.getString("factsCache", "");

        howToBlock = prefs.getString("howToBlock", "HangUp");
        willBlockHidden = prefs.getBoolean("willBlockHidden", false);
        willBlockInternationals = prefs.getBoolean("willBlockInternationals", false);

        countryListforHistoryFact = prefs.getString("countryListforHistoryFact", "");
        callBlockerCommonSpammers = prefs.getBoolean("callBlockerCommonSpammers", callBlockerCommonSpammers);
        callBlockerHiddenNumbers = prefs.getBoolean("callBlockerHiddenNumbers", callBlockerHiddenNumbers);
        callBlockerInternationalNumbers = prefs.getBoolean("callBlockerInternationalNumbers", callBlockerInternationalNumbers);
        blockTypeHangup = prefs.getBoolean("blockTypeHangup", blockTypeHangup);
        ownCountryPrefix = prefs.getString("ownCountryPrefix", ownCountryPrefix);

        whiteBlacklistBlockingActivated = prefs.getBoolean("whiteBlacklistBlockingActivated", whiteBlacklistBlockingActivated);
        whitelistActiveProfile = prefs.getInt("whitelistActiveProfile", whitelistActiveProfile);
        blockAllButWhitelistActivated = prefs.getBoolean("blockAllButWhitelistActivated", false);
        blockAllButContactsAndWhitelistActivated = prefs.getBoolean("blockAllButContactsAndWhitelistActivated", false);

        showHeaderView = prefs.getBoolean("showHeaderView", true);
        showActionBar = prefs.getBoolean("showActionBar", false);
        showNoResult = prefs.getBoolean("showNoResult", false);
        extraCardsEnabled = prefs.getBoolean("extraCardsEnabled", true);

        // Both pager defaults are comma-separated item names whose order is kept as written. They
        // are returned untouched by their getters, with no parsing in this class.
        aftercallPagerItems = prefs.getString("aftercallPagerItems", "native,cards,sms,native,reminder,more");
        wicPagerItems = prefs.getString("wicPagerItems", "calendarlauncher,sms,native,reminder,mutemic,muteringtone");
        defaultTab = prefs.getString("defaultTab", "");

        // The quotes cache is parsed on a background thread
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // With no stored key, the default "[]" yields an empty array. If the stored
                    // text is not valid JSON, the exception is only printed and quotesCache keeps
                    // its earlier value.
                    quotesCache = new JSONArray(prefs.getString("quotesCache", "[]"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    void migrateLegacyPrefs(SharedPreferences oldPrefs, SharedPreferences oldConfigPrefs) {

    }

    public void setWeatherUnit(String weatherUnit) {
        this.weatherUnit = weatherUnit;
        saveValue("weatherUnit", weatherUnit, true, false);
    }

    public void setWeatherCacheTime(long weatherCacheTime) {
        this.weatherCacheTime = weatherCacheTime;
        saveValue("weatherCacheTime", weatherCacheTime, true, false);
    }

    public void setNewsSettings(String newsSettings) {
        this.newsSettings = newsSettings;
        saveValue("newsSettings", newsSettings, true, false);
    }

    public void setNewsTimestamp(long newsTimestamp) {
        this.newsTimestamp = newsTimestamp;
        saveValue("newsTimestamp", newsTimestamp, true, false);
    }

    public long getNewsTimestamp() { return newsTimestamp; }

    public void setCachedNewsLimit(int cachedNewsLimit) {
        this.cachedNewsLimit = cachedNewsLimit;
        saveValue("cachedNewsLimit", cachedNewsLimit, true, false);
    }

    public void setNewsPointer(int newsPointer) {
        this.newsPointer = newsPointer;
        saveValue("newsPointer", newsPointer, true, false);
    }
    public int getNewsPointer() {
        return newsPointer;
    }


    private JSONArray quotesCache;


    public int getServerBlockControl() {
        return serverBlockControl;
    }

    public void setServerBlockControl(int serverBlockControl) {
        this.serverBlockControl = serverBlockControl;
        saveValue("serverBlockControl", serverBlockControl, true, false);
    }


    public void setBlockIsMuteEnabled(boolean blockIsMuteEnabled) {
        this.blockIsMuteEnabled = blockIsMuteEnabled;
        saveValue("blockIsMuteEnabled", blockIsMuteEnabled, true, false);
    }

    /**
     * Can return null while the background parse is still running, or if the stored text failed to
     * parse.
     */
    public JSONArray getQuotesCache() {
        return quotesCache;
    }

    /**
     * quotesCache must be non-null, since toString() is called on it. It is stored as JSON text
     * and parsed back into an array on the next loadPreferences.
     */
    public void setQuotesCache(JSONArray quotesCache) {
        this.quotesCache = quotesCache;
        saveValue("quotesCache", quotesCache.toString(), true, false);
    }

    public String getWeatherLocation() {
        return weatherLocation;
    }

    public void setWeatherLocation(String weatherLocation) {
        this.weatherLocation = weatherLocation;
        saveValue("weatherLocation", weatherLocation, true, false);
    }

    /** The country of the last weather location (the weather card shows "city, country"). */
    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
        saveValue("countryName", countryName, true, false);
    }

    /**
     * Each getter here returns only the cached field. A change made to the stored prefs by other
     * code is not seen until loadPreferences runs again.
     */
    public boolean isBlockingActivated() {
        return isBlockingActivated;
    }

    public void setBlockingActivated(boolean blockingActivated) {
        isBlockingActivated = blockingActivated;
        saveValue("isBlockingActivated", blockingActivated, true, false);
    }

    public void setCallScreeningBlockingActivated(boolean callScreeningBlockingActivated) {
        isCallScreeningBlockingActivated = callScreeningBlockingActivated;
        saveValue("isCallScreeningBlockingActivated",
                callScreeningBlockingActivated, true, false);
    }

    public boolean isCallScreeningBlockingActivated() {
        return isCallScreeningBlockingActivated;
    }

    /** Whether events are forwarded to the host's firebase receiver (IntentUtil). */
    public boolean isFirebaseEnabled() {
        return firebaseEnabled;
    }
    public String getHostAppBlockActivity() {
        return hostAppBlockActivity;
    }

    public void setHostAppBlockActivity(String hostAppBlockActivity) {
        this.hostAppBlockActivity = hostAppBlockActivity;
        saveValue("hostAppBlockActivity", hostAppBlockActivity,true , false);
    }

    public String getHowToBlock() {
        return howToBlock;
    }

    public void setHowToBlock(String howToBlock) {
        this.howToBlock = howToBlock;
        saveValue("howToBlock", howToBlock, true, false);
    }

    public boolean isWillBlockHidden() {
        return willBlockHidden;
    }

    public void setWillBlockHidden(boolean willBlockHidden) {
        this.willBlockHidden = willBlockHidden;
        saveValue("willBlockHidden", willBlockHidden,true , false);
    }

    public boolean isWillBlockInternationals() {
        return willBlockInternationals;
    }

    public void setWillBlockInternationals(boolean willBlockInternationals) {
        this.willBlockInternationals = willBlockInternationals;
        saveValue("willBlockInternationals", willBlockInternationals,true , false);
    }

    public int getRingerVolume() {
        return ringerVolume;
    }

    public void setRingerVolume(int ringerVolume) {
        this.ringerVolume = ringerVolume;
        saveValue("ringerVolume", ringerVolume,true , false);
    }

    public void setCountryListforHistoryFact(String countryListforHistoryFact) {
        this.countryListforHistoryFact = countryListforHistoryFact;
        saveValue("countryListforHistoryFact", countryListforHistoryFact,true , false);
    }

    public boolean isWhiteBlacklistBlockingActivated() {
        return whiteBlacklistBlockingActivated;
    }

    public void setWhiteBlacklistBlockingActivated(boolean whiteBlacklistBlockingActivated) {
        this.whiteBlacklistBlockingActivated = whiteBlacklistBlockingActivated;
        saveValue("whiteBlacklistBlockingActivated",
                whiteBlacklistBlockingActivated,true , false);
    }

    public int getWhitelistActiveProfile() {
        return whitelistActiveProfile;
    }

    public void setWhitelistActiveProfile(int whitelistActiveProfile) {
        this.whitelistActiveProfile = whitelistActiveProfile;
        saveValue("whitelistActiveProfile", whitelistActiveProfile,true , false);
    }

    public boolean isBlockAllButWhitelistActivated() {
        return blockAllButWhitelistActivated;
    }

    public void setBlockAllButWhitelistActivated(boolean blockAllButWhitelistActivated) {
        this.blockAllButWhitelistActivated = blockAllButWhitelistActivated;
        saveValue("blockAllButWhitelistActivated", blockAllButWhitelistActivated,true , false);
    }

    public boolean isBlockAllButContactsAndWhitelistActivated() {
        return blockAllButContactsAndWhitelistActivated;
    }

    public void setBlockAllButContactsAndWhitelistActivated(boolean blockAllButContactsAndWhitelistActivated) {
        this.blockAllButContactsAndWhitelistActivated = blockAllButContactsAndWhitelistActivated;
        saveValue("blockAllButContactsAndWhitelistActivated",
                blockAllButContactsAndWhitelistActivated,true , false);
    }


    /**
     * Parses a list such as "showheaderview=1;shownoresult=0;foo;showactionbar=". The first entry
     * sets showHeaderView true and the second sets showNoResult false. "foo" is skipped because
     * split gives one part. "showactionbar=" is also skipped, because String.split drops the
     * trailing empty string, leaving length 1. Null or empty input changes nothing.
     */
    public void applyFeatures(String features){
        if(features == null || features.isEmpty()) return;
        String[] array = features.split(";");
        for (String s : array) {
            String[] pair = s.split("=");
            // Entries like "a=b=c" split into three parts and are skipped as well.
            if(pair.length != 2) continue;
            // Only the exact text "1" means true, so "true", "01" or " 1" all turn the flag off.
            boolean value = pair[1].equals("1");
            // Keys are matched exactly and are case-sensitive, so "ShowHeaderView" and unknown
            // keys are silently ignored. A key that appears twice is applied twice, and the last
            // value wins.
            switch(pair[0]){
                case "showheaderview":setShowHeaderView(value);break;
                case "showactionbar": setShowActionBar(value);break;
                case "shownoresult": setShowNoResult(value);break;
            }
        }
    }

    /**
     * Public, unlike the other two applyFeatures targets, so it can also be called directly.
     */
    public void setShowNoResult(boolean showNoResult) {
        this.showNoResult = showNoResult;
        saveValue("showNoResult", showNoResult, true, false);
    }

    /**
     * No setter for this flag exists here, so it changes only when loadPreferences reads
     * "extraCardsEnabled" from storage.
     */
    public boolean isExtraCardsEnabled() {
        return extraCardsEnabled;
    }

    public void setAftercallPagerItems(String aftercallPagerItems) {
        this.aftercallPagerItems = aftercallPagerItems;
        saveValue("aftercallPagerItems", aftercallPagerItems, true, false);
    }

    public String getAftercallPagerItems() {
        return aftercallPagerItems;
    }

    public void setWicPagerItems(String wicPagerItems) {
        this.wicPagerItems = wicPagerItems;
        saveValue("wicPagerItems", wicPagerItems, true, false);
    }
    public String getWicPagerItems() {
        return wicPagerItems;
    }


    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("isBlockingActivated = " + isBlockingActivated).append("\n");
        stringBuilder.append("hostAppBlockActivity = " + hostAppBlockActivity).append("\n");
        stringBuilder.append("ringerVolume = " + ringerVolume).append("\n");
        stringBuilder.append("serverBlockControl = " + serverBlockControl).append("\n");
        stringBuilder.append("blockIsMuteEnabled = " + blockIsMuteEnabled).append("\n");
        stringBuilder.append("weatherLocation = " + weatherLocation).append("\n");
        stringBuilder.append("factsCache = " + factsCache).append("\n");
        stringBuilder.append("howToBlock = " + howToBlock).append("\n");
        stringBuilder.append("willBlockHidden = " + willBlockHidden).append("\n");
        stringBuilder.append("willBlockInternationals = " + willBlockInternationals).append("\n");
        stringBuilder.append("countryListforHistoryFact = " + countryListforHistoryFact).append("\n");
        stringBuilder.append("callBlockerCommonSpammers = " + callBlockerCommonSpammers).append("\n");
        stringBuilder.append("callBlockerHiddenNumbers = " + callBlockerHiddenNumbers).append("\n");
        stringBuilder.append("callBlockerInternationalNumbers = " + callBlockerInternationalNumbers).append("\n");
        stringBuilder.append("blockTypeHangup = " + blockTypeHangup).append("\n");
        stringBuilder.append("ownCountryPrefix = " + ownCountryPrefix).append("\n");
        stringBuilder.append("whiteBlacklistBlockingActivated = " + whiteBlacklistBlockingActivated).append("\n");
        stringBuilder.append("whitelistActiveProfile = " + whitelistActiveProfile).append("\n");
        stringBuilder.append("blockAllButWhitelistActivated = " + blockAllButWhitelistActivated).append("\n");
        stringBuilder.append("blockAllButContactsAndWhitelistActivated = " + blockAllButContactsAndWhitelistActivated).append("\n");
        stringBuilder.append("showHeaderView = " + showHeaderView).append("\n");
        stringBuilder.append("showActionBar = " + showActionBar).append("\n");
        stringBuilder.append("showNoResult = " + showNoResult).append("\n");
        stringBuilder.append("aftercallPagerItems = " + aftercallPagerItems).append("\n");
        stringBuilder.append("wicPagerItems = " + wicPagerItems).append("\n");
        stringBuilder.append("defaultTab = " + defaultTab).append("\n");
        stringBuilder.append("weatherUnit = " + weatherUnit).append("\n");
        stringBuilder.append("weatherCache = " + weatherCache).append("\n");
        stringBuilder.append("weatherCacheLast = " + weatherCacheLast).append("\n");
        stringBuilder.append("weatherCacheTime = " + weatherCacheTime).append("\n");
        // The label uses "newsTimeStamp" with a capital S, unlike the stored key "newsTimestamp".
        stringBuilder.append("newsTimeStamp = " + newsTimestamp).append("\n");
        stringBuilder.append("newsPointer = " + newsPointer).append("\n");
        return stringBuilder.toString();
    }
}
