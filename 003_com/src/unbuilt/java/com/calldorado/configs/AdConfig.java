/*
 * Holds the SDK's ad settings in two SharedPreferences stores: the private "cdo_pref_ads" file in
 * prefs and the inherited securePrefs. Load type, advertising id, timestamps, accidental-click
 * times and the AdMob reload settings are cached in fields, filled once by loadFromPrefs during
 * construction and written through to prefs by their setters. showAds, block time, advertisingON,
 * total ads loaded and the external ad unit id have no cache and are read from securePrefs on
 * every call. Every write goes through saveValue, which picks the store.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;

import com.appvestor.logging.sdk.ALog;

public class AdConfig extends BaseConfig {
    public static final String TAG = "AdConfig";


    /**
     * For showAds, noNetwork, advertisingId and isAdTimestampUpdate, these initial values are also
     * the fallbacks in loadFromPrefs, so a missing key leaves the field as it is here.
     */
    private boolean showAds = true;
    private boolean noNetwork = false;
    private int loadType;
    private long waterfallLastStartInMillis = 0;
    private long lastAdLoadedTimeStamp = 0;
    private String advertisingId = null;

    private int timeForAccidentalAdClick = 2000;
    private int timeForAccidentalAdClickOne = 2000;
    private int timeForAccidentalAdClickTwo = 1000;
    private boolean isAdTimestampUpdate = false;
    private int adMobReloadDelay = 60000;
    private boolean isAdMobReloadEnabled = false;
    private String adNetwork = "";

    public AdConfig(Context context){
        super(context);
        // prefs must be assigned before loadFromPrefs runs, because loadFromPrefs reads every
        // cached field from it.
        prefs = PrefsProvider.getSharedPreferences("cdo_pref_ads", Context.MODE_PRIVATE);
        loadFromPrefs();
    }



    /**
     * Writes to securePrefs when secure is true and to the plain prefs otherwise, passing key,
     * value and noRntOption unchanged to the static BaseConfig.saveValue.
     */
    void saveValue(String key, Object value, boolean noRntOption, boolean secure) {
        SharedPreferences prefs2 = secure?securePrefs:prefs;
        BaseConfig.saveValue(key,value,noRntOption,prefs2);
    }

    void loadFromPrefs() {
        isAdMobReloadEnabled = prefs.getBoolean("isAdMobReloadEnabled", false);
        // This and the other literal defaults (0 for the timestamps, false, 60000) ignore the
        // field, so a missing "loadType" key yields 1 even though the field starts at 0.
        loadType = prefs.getInt("loadType", 1);
        noNetwork = prefs.getBoolean("noNetwork", noNetwork);
        // showAds is read from the plain prefs here, while getShowAds reads securePrefs and uses
        // this field only as its fallback.
        showAds = prefs.getBoolean("showAds", showAds);
        waterfallLastStartInMillis = prefs.getLong("waterfallLastStartInMillis", 0L);
        lastAdLoadedTimeStamp = prefs.getLong("lastAdLoadedTimeStamp", 0L);
        advertisingId = prefs.getString("advertisingID", advertisingId);
        isAdTimestampUpdate = prefs.getBoolean("isAdTimestampUpdate", isAdTimestampUpdate);
        timeForAccidentalAdClick = prefs.getInt("timeForAccidentalAdClick", timeForAccidentalAdClick);
        timeForAccidentalAdClickTwo = prefs.getInt("timeForAccidentalAdClickTwo", timeForAccidentalAdClickTwo);
        timeForAccidentalAdClickOne = prefs.getInt("timeForAccidentalAdClickOne", timeForAccidentalAdClickOne);
        adMobReloadDelay = prefs.getInt("adMobReloadDelay", 60000);
        adNetwork = prefs.getString("adNetwork",adNetwork);
    }


    @Override
    void migrateFromLegacyPrefs(SharedPreferences legacyPrefs, SharedPreferences configPrefs) {
        // The legacy key is "advertising_id", not "advertisingID"; when it is absent, the current
        // id is kept and saved again through setAdvertisingId.
        setAdvertisingId(legacyPrefs.getString("advertising_id", getAdvertisingId()));
        final boolean isPremium = legacyPrefs.getBoolean("isCdoUserPremium", false);
        ALog.INSTANCE.d(TAG, "migrate: isCdoUserPremium = " + isPremium);
        // A premium user in the legacy store gets showAds set to false in securePrefs; for anyone
        // else showAds is left untouched.
        if(isPremium){
            setShowAds(false);
            return;
        }

    }



    /**
     * A value stored in securePrefs wins; if there is none, the field loaded from prefs is
     * returned, which is true by default.
     */
    public boolean getShowAds() {
        return securePrefs.getBoolean("showAds", showAds);
    }

    /**
     * Only securePrefs is written, so the showAds field keeps its loaded value.
     */
    public void setShowAds(boolean showAds) {
        saveValue("showAds", showAds,true,true);
    }


    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        // Setters that have a field update it first, so the getter sees the change at once, and
        // then persist to plain prefs so the next instance loads it.
        this.loadType = loadType;
        saveValue("loadType", loadType,true,false);
    }


    /**
     * Block time, default: 1000
     */
    public int getBlockTime() {
        // Stored under the key "blockTimeString" but read as an int, with 1000 when unset.
        return securePrefs.getInt("blockTimeString", 1000);
    }

    public void setBlockTime(int blockTime) {
        saveValue("blockTimeString", blockTime,true,true);
    }


    /**
     * @return the stored advertising id
     */
    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingID) {
        this.advertisingId = advertisingID;
        saveValue("advertisingID", advertisingID,true,false);
    }

    /**
     * @return advertisingON
     */
    public boolean getAdvertisingOn() {
        return securePrefs.getBoolean("advertisingON", false);
    }

    /**
     * @param advertisingON new advertisingON value
     */
    public void setAdvertisingOn(boolean advertisingON) {
        saveValue("advertisingON", advertisingON,true,true);
    }

    /**
     * @return timestamp of the last loaded ad
     */
    public long getLastAdLoadedTimeStamp() {
        return lastAdLoadedTimeStamp;
    }

    /**
     * @param time timestamp of the last loaded ad
     */
    public void setLastAdLoadedTimeStamp(long time) {
        this.lastAdLoadedTimeStamp = time;
        saveValue("lastAdLoadedTimeStamp", time,true,false);
    }



    public int getTotalAdsLoaded() {
        // This count lives only in securePrefs and reads 0 until first set.
        return securePrefs.getInt("totalAdsLoaded", 0);
    }

    public void setTotalAdsLoaded(int i) {
        saveValue("totalAdsLoaded", i,true,true);
    }


    /**
     * @return the external AdUnitId.
     */

    public String getExternalAdUnitId() {
        return securePrefs.getString("externalAdUnitId", null);
    }

    public void setExternalAdUnitId(String externalAdUnitId) {
        saveValue("externalAdUnitId", externalAdUnitId,true,true);
    }


    public boolean getAdTimestampUpdate() {
        return isAdTimestampUpdate;
    }

    public void setAdTimestampUpdate(boolean isAdTimestampUpdate) {
        // Only the field changes and nothing is saved, so a new AdConfig starts from the stored
        // "isAdTimestampUpdate" value, or false.
        this.isAdTimestampUpdate = isAdTimestampUpdate;
    }

    public void setTimeForAccidentalAdClick(int time) {
        timeForAccidentalAdClick = time;
        saveValue("timeForAccidentalAdClick", time,true,false);
    }

    public void setTimeForAccidentalAdClickTwo(int time) {
        timeForAccidentalAdClickTwo = time;
        saveValue("timeForAccidentalAdClickTwo", time,true,false);
    }

    public void setTimeForAccidentalAdClickOne(int time) {
        timeForAccidentalAdClickOne = time;
        saveValue("timeForAccidentalAdClickOne", time,true,false);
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

    public void setAdMobReloadEnabled(boolean isAdMobReloadEnabled) {
        this.isAdMobReloadEnabled = isAdMobReloadEnabled;
        // Unlike the other setters, both AdMob reload setters pass false as noRntOption.
        saveValue("isAdMobReloadEnabled", isAdMobReloadEnabled,false,false);
    }

    public boolean getAdMobReloadEnabled() {
        return isAdMobReloadEnabled;
    }


    public int getAdMobReloadDelay() {
        return adMobReloadDelay;
    }

    public void setAdMobReloadDelay(int adMobReloadDelay) {
        this.adMobReloadDelay = adMobReloadDelay;
        saveValue("adMobReloadDelay", adMobReloadDelay,false,false);
    }


    @Override
    public String toString() {
        // Lists only the cached fields from the plain prefs, leaving out the securePrefs values,
        // and prints adMobReloadDelay under the label adMobReloadTime.
        String str = "";
        str += "isAdMobReloadEnabled = " + isAdMobReloadEnabled + "\n";
        str += "loadType = " + loadType + "\n";
        str += "noNetwork = " + noNetwork + "\n";
        str += "showAds = " + showAds + "\n";
        str += "waterfallLastStartInMillis = " + waterfallLastStartInMillis + "\n";
        str += "lastAdLoadedTimeStamp = " + lastAdLoadedTimeStamp + "\n";
        str += "advertisingID = " + advertisingId + "\n";
        str += "isAdTimestampUpdate = " + isAdTimestampUpdate + "\n";
        str += "timeForAccidentalAdClick = " + timeForAccidentalAdClick + "\n";
        str += "timeForAccidentalAdClickTwo = " + timeForAccidentalAdClickTwo + "\n";
        str += "timeForAccidentalAdClickOne = " + timeForAccidentalAdClickOne + "\n";
        str += "adMobReloadTime = " + adMobReloadDelay + "\n";
        str += "adNetwork = " + adNetwork + "\n";
        return str;
    }

    public enum  AdDisplayMode{
        DEFAULT,
        PERMANENT_FULL_OVERLAY,
        NO_AD_LOADING,
    }
}
