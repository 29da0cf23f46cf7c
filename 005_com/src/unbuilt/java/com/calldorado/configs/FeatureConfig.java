/*
 * Keeps feature settings in memory and mirrors each change into the "cdo_config_features" shared
 * preferences. These cover the weather cache and unit, news paging, ringer volume, pager item
 * lists, quotes and view flags. The constructor binds prefs and calls loadFeatures, which reads
 * every stored value with a default, so the getters return the in-memory copy without touching
 * storage. Each setter updates its field first and then calls saveValue, which passes the key and
 * value to writePreference. applyFeatures parses a flag string from the host app and routes the
 * keys it recognises to the matching setters, so those flags are stored the same way.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

public class FeatureConfig extends BaseConfig {

    /**
     * Zero is also the fallback loadFeatures uses when no ringerVolume has been stored, because it
     * passes the current field value as the default.
     */
    private int ringerVolume = 0;
    private String weatherLocation,
            factsCache,
            countryListforHistoryFact,
            aftercallPagerItems,
            wicPagerItems,
            defaultTab;
    /**
     * Filled from stored JSON text by a background thread that loadFeatures starts; setQuotesCache
     * replaces it and stores its string form.
     */
    private JSONArray quotesCache;

    boolean showHeaderView = true;
    boolean showActionBar = false;
    /**
     * Has no initializer, so it is false until loadFeatures reads it, and that read also falls
     * back to false.
     */
    boolean showNoResult;

    private String weatherUnit;
    private String weatherCache;
    private long weatherCacheLast;
    private long weatherCacheTime;
    private long newsTimestamp;
    private int newsPointer;
    private String newsSettings;
    private int cachedNewsLimit;
    /**
     * Start as empty strings, which is the same fallback loadFeatures uses when nothing is stored.
     */
    private String weatherCacheAddress = "";
    private String weatherCacheCountry = "";


    public FeatureConfig(Context context) {
        super(context);
        // prefs must be bound before loadFeatures runs, because every read there goes through it.
        prefs = context.getSharedPreferences("cdo_config_features", Context.MODE_PRIVATE);
        // loadFeatures does not read newsSettings or cachedNewsLimit, so after construction these
        // two keep the starting values set here.
        newsSettings = "";
        newsTimestamp = 0;
        newsPointer = 0;
        cachedNewsLimit = 0;
        loadFeatures();
    }

    /**
     * Reached only through applyFeatures, which is how the host flag string turns into a stored
     * header-view setting.
     */
    private void setShowHeaderView(boolean showView) {
        showHeaderView = showView;
        saveValue("showHeaderView", showView, true, false);
    }

    private void setShowActionBar(boolean showBar) {
        showActionBar = showBar;
        saveValue("showActionBar", showBar, true, false);
    }

    /**
     * The secure flag chooses securePrefs over prefs; every call in this class passes async true
     * and secure false, so all feature values land in prefs.
     */
    void saveValue(String key, Object value, boolean async, boolean secure) {
        writePreference(key, value, async, secure ? securePrefs : prefs);
    }

    /**
     * This config has nothing to carry over, so the hook is empty.
     */
    @Override
    void migrateFromCdo7(SharedPreferences prefs, SharedPreferences securePrefs) {

    }

    /**
     * Each read falls back to a default when the key is absent, so a fresh install gets unit "C",
     * empty caches, a shown header and a hidden action bar.
     */
    void loadFeatures() {
        weatherUnit = prefs.getString("weatherUnit", "C");
        weatherCache = prefs.getString("weatherCache", "");
        weatherCacheLast = prefs.getLong("weatherCacheLast", 0);
        weatherCacheTime = prefs.getLong("weatherCacheTime", 0);
        newsTimestamp = prefs.getLong("newsTimestamp", 0);
        newsPointer = prefs.getInt("newsPointer", 0);
        ringerVolume = prefs.getInt("ringerVolume", ringerVolume);
        weatherLocation = prefs.getString("weatherLocation", "");

        weatherCacheAddress = prefs.getString("weatherCacheAddress", "");
        weatherCacheCountry = prefs.getString("weatherCacheCountry", "");

        factsCache = prefs.getString("factsCache", "");
        countryListforHistoryFact = prefs.getString("countryListforHistoryFact", "");
        showHeaderView = prefs.getBoolean("showHeaderView", true);
        showActionBar = prefs.getBoolean("showActionBar", false);
        showNoResult = prefs.getBoolean("showNoResult", false);
        // Pager item lists are stored as comma-separated names, and the defaults apply until a
        // setter stores another list.
        aftercallPagerItems = prefs.getString("aftercallPagerItems",
                "native,cards,sms,native,reminder,more");
        wicPagerItems = prefs.getString("wicPagerItems",
                "calendarlauncher,sms,native,reminder,mutemic,muteringtone");
        defaultTab = prefs.getString("defaultTab", "");

        // The quotes JSON is parsed on its own thread so loadFeatures returns without waiting for
        // it. On malformed text the JSONException is printed and quotesCache keeps whatever value
        // it had before.
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    quotesCache = new JSONArray(prefs.getString("quotesCache", "[]"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.start();

    }

    public void setWeatherUnit(String unit) {
        weatherUnit = unit;
        saveValue("weatherUnit", unit, true, false);
    }

    public void setWeatherCacheTime(long when) {
        weatherCacheTime = when;
        saveValue("weatherCacheTime", when, true, false);
    }

    public void setNewsSettings(String code) {
        newsSettings = code;
        saveValue("newsSettings", code, true, false);
    }

    public void setNewsTimestamp(long newsTS) {
        newsTimestamp = newsTS;
        saveValue("newsTimestamp", newsTimestamp, true, false);
    }

    public long getNewsTimestamp() {
        return newsTimestamp;
    }

    public void setCachedNewsLimit(int cachedNewsLimit) {
        this.cachedNewsLimit = cachedNewsLimit;
        saveValue("cachedNewsLimit", this.cachedNewsLimit, true, false);
    }

    public void setNewsPointer(int newsPointer) {
        this.newsPointer = newsPointer;
        saveValue("newsPointer", newsPointer, true, false);
    }

    public int getNewsPointer() {
        return newsPointer;
    }

    public JSONArray getQuotesCache() {
        return quotesCache;
    }

    /**
     * The argument must not be null, because its toString result is what gets stored.
     */
    public void setQuotesCache(JSONArray quotesCache) {
        this.quotesCache = quotesCache;
        saveValue("quotesCache", this.quotesCache.toString(), true, false);
    }

    public String getWeatherLocation() {
        return weatherLocation;
    }

    public void setWeatherLocation(String location) {
        weatherLocation = location;
        saveValue("weatherLocation", location, true, false);
    }

    public String getWeatherCacheAddress() {
        return weatherCacheAddress;
    }

    public void setWeatherCacheAddress(String address) {
        this.weatherCacheAddress = address;
        saveValue("weatherCacheAddress", address, true, false);
    }

    public String getWeatherCacheCountry() {
        return weatherCacheCountry;
    }

    public void setWeatherCacheCountry(String address) {
        this.weatherCacheCountry = address;
        saveValue("weatherCacheCountry", address, true, false);
    }

    public int getRingerVolume() {
        return ringerVolume;
    }

    public void setRingerVolume(int ringerVolume) {
        this.ringerVolume = ringerVolume;
        saveValue("ringerVolume", ringerVolume, true, false);
    }

    public void setCountryListforHistoryFact(String list) {
        countryListforHistoryFact = list;
        saveValue("countryListforHistoryFact", list, true, false);
    }

    // entries are "key=value" pairs separated by ';', where "1" means enabled
    public void applyFeatures(String hostAppFeaturesConfig) {
        // Null or empty input returns early and leaves every flag as it was.
        if (hostAppFeaturesConfig == null || hostAppFeaturesConfig.isEmpty()) {
            return;
        }

        // Example: "shownoresult=1;showactionbar=0;foo" sets showNoResult true and showActionBar
        // false, while "foo" splits into one part and is skipped, as is any part like "a=b=c" with
        // three.
        for (String s : hostAppFeaturesConfig.split(";")) {
            String[] keyValue = s.split("=");
            if (keyValue.length == 2) {
                String key = keyValue[0];
                // Any value other than exactly "1", such as "true", yields false.
                boolean flag = keyValue[1].equals("1");

                // Keys are matched case-sensitively in lower case, and unknown keys fall through
                // without effect.
                switch (key) {

                    case "shownoresult":
                        setShowNoResult(flag);
                        break;
                    case "showactionbar":
                        setShowActionBar(flag);
                        break;
                    case "showheaderview":
                        setShowHeaderView(flag);
                        break;
                }
            }
        }
    }

    public void setShowNoResult(boolean flag) {
        this.showNoResult = flag;
        saveValue("showNoResult", flag, true, false);
    }

    public void setAftercallPagerItems(String mAftercallPagerItems) {
        aftercallPagerItems = mAftercallPagerItems;
        saveValue("aftercallPagerItems", mAftercallPagerItems, true, false);
    }

    public String getAftercallPagerItems() {
        return aftercallPagerItems;
    }

    public void setWicPagerItems(String mWicPagerItems) {
        wicPagerItems = mWicPagerItems;
        saveValue("wicPagerItems", mWicPagerItems, true, false);
    }

    public String getWicPagerItems() {
        return wicPagerItems;
    }


    @Override
    public String toString() {
        String logString = "";
        logString += "ringerVolume = " + ringerVolume + "\n";
        logString += "weatherLocation = " + weatherLocation + "\n";
        logString += "factsCache = " + factsCache + "\n";
        logString += "countryListforHistoryFact = " + countryListforHistoryFact + "\n";
        logString += "showHeaderView = " + showHeaderView + "\n";
        logString += "showActionBar = " + showActionBar + "\n";
        logString += "showNoResult = " + showNoResult + "\n";
        logString += "aftercallPagerItems = " + aftercallPagerItems + "\n";
        logString += "wicPagerItems = " + wicPagerItems + "\n";
        logString += "defaultTab = " + defaultTab + "\n";
        logString += "weatherUnit = " + weatherUnit + "\n";
        logString += "weatherCache = " + weatherCache + "\n";
        logString += "weatherCacheLast = " + weatherCacheLast + "\n";
        logString += "weatherCacheTime = " + weatherCacheTime + "\n";
        logString += "newsTimeStamp = " + newsTimestamp + "\n";
        logString += "newsPointer = " + newsPointer + "\n";
        logString += "weatherCacheAddress = " + weatherCacheAddress + "\n";
        logString += "weatherCacheCountry = " + weatherCacheCountry + "\n";
        return logString;
    }
}
