/*
 * Holds the state of the floating call window (WIC) in the private "cdo_pref_wic"
 * SharedPreferences file, mirrored in fields for fast reads. The constructor points prefs at that
 * file and calls loadSettings to fill the fields. Each setter updates its field and then persists
 * through saveValue, which forwards to BaseConfig.savePref. Two exceptions are handled
 * differently. canShowWic asks PermissionUtil for the overlay permission instead of reading a
 * stored value. The pending-search flag exists only in memory: setSearch raises it, and
 * consumeSearchPending clears it. migratePreferences is empty, so nothing is carried over from an
 * older store.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.search.Search;

import unnamed.PermissionUtil;

public class WicConfig extends BaseConfig {
    private static final String TAG = "P3P";

    /**
     * Starts at 30 and is replaced by the stored wicDisplayTime value when one exists.
     */
    private int displayTime = 30;
    /**
     * -1 means no window position has been saved yet.
     */
    private int lastLocation = -1;
    private int lastLocationOnLockedScreen = 0;
    private boolean locationSetFromWic = false;
    private boolean firstTimeWic = true;
    private boolean notAskPermissionAgain = false;
    private boolean permissionDeniedBefore = false;
    private final Object _lock = new Object();
    private String wicType = "";
    private boolean wicMinimized = false;
    private boolean acAfterSearch = false;
    private int startAnimationCounter;
    private int currentTooltipCount;

    private int lastKnownLocation = -1;
    private float lastScale = -1f;

	private String lastClassName;
    /**
     * Not loaded or saved, so a new WicConfig instance always starts with no pending search.
     */
    private boolean searchPending;

    private int wicState = 1;
    /**
     * Stays -1 until setSmsPermissionStatus stores a value.
     */
    private int smsPermissionStatus = -1;
    private String lastSmsMessageSent = "";
    private int secondsToWait = 0;

    public WicConfig(Context context) {
        super(context);
        // prefs must be set before loadSettings, which reads every value from it.
        prefs = context.getSharedPreferences("cdo_pref_wic", Context.MODE_PRIVATE);
        loadSettings();
    }

    @Override
    public void migratePreferences(SharedPreferences cdo7Prefs, SharedPreferences cdo7ConfigPrefs) {

    }

    void saveValue(String key, Object value, boolean doAsync, boolean isSecurePref) {
        BaseConfig.savePref(key, value, doAsync, isSecurePref ? securePrefs : prefs);
    }

    /**
     * Some Java field names differ from their stored keys. For example, secondsToWait is stored as
     * willWaitForSms and acAfterSearch as acAfterSearchFromWic. Keep the keys in loadSettings in
     * line with the ones the setters write.
     */
    void loadSettings() {
        lastLocation = prefs.getInt("cfgWindowLastWICLocation", lastLocation);
        lastLocationOnLockedScreen = prefs.getInt("cfgWindowLastWICLocationOnLockedScreen", lastLocationOnLockedScreen);
        locationSetFromWic = prefs.getBoolean("cfgWindowLastLocationSetFromWIC", false);
        firstTimeWic = prefs.getBoolean("firstTimeWic", firstTimeWic);
        permissionDeniedBefore = prefs.getBoolean("cfgWicPermissionDeniedBefore", false);
        notAskPermissionAgain = prefs.getBoolean("cfgNotAskWicPermissionAgain", false);
        wicMinimized = prefs.getBoolean("wicMinimized", false);
        wicType = prefs.getString("wicType", "");
        displayTime = prefs.getInt("wicDisplayTime", displayTime);
        acAfterSearch = prefs.getBoolean("acAfterSearchFromWic", acAfterSearch);
        startAnimationCounter = prefs.getInt("startAnimationCounter", 0);
        currentTooltipCount = prefs.getInt("currentTooltipCount", 0);
        smsPermissionStatus = prefs.getInt("smsPermissionStatus", smsPermissionStatus);
        lastSmsMessageSent = prefs.getString("lastSmsMessageSent", lastSmsMessageSent);
        secondsToWait = prefs.getInt("willWaitForSms", 0);
    }


    public boolean canShowWic(Context ctx) {
        // The result comes straight from the overlay-permission check, so it can change between
        // calls as the user grants or revokes that permission.
        if (PermissionUtil.hasOverlayPermission(ctx)) {
            return true;
        } else {
            return false;
        }
    }


    public void setLastClassName(String classname) {
    	lastClassName = classname;
    	saveValue(classname, classname, true, false);
    }
    public String getLastClassName() {
    	return lastClassName;
    }

    public int getLastWicLocation() {
        return lastLocation;
    }

    public void setLastWicLocation(int cfgWindowLastWICLocation) {
        // Also stores cfgWindowLastLocationSetFromWIC as true. The locationSetFromWic field itself
        // is not updated, so isLocationSetFromWic changes only after a reload or a call to
        // setLocationSetFromWic.
        lastLocation = cfgWindowLastWICLocation;
        saveValue("cfgWindowLastWICLocation", cfgWindowLastWICLocation, true, false);
        saveValue("cfgWindowLastLocationSetFromWIC", true, true, false);
    }

    public void setLastWicLocationOnLockedScreen(int cfgWindowLastWICLocationOnLockedScreen) {
        ALog.INSTANCE.d(TAG, "saving position   position = " + cfgWindowLastWICLocationOnLockedScreen);
        // As with setLastWicLocation, this stores the set-from-WIC flag as true without touching
        // the locationSetFromWic field.
        lastLocationOnLockedScreen = cfgWindowLastWICLocationOnLockedScreen;
        saveValue("cfgWindowLastWICLocationOnLockedScreen", cfgWindowLastWICLocationOnLockedScreen, true, false);
        saveValue("cfgWindowLastLocationSetFromWIC", true, true, false);
    }

    public boolean isNotAskWicPermissionAgain() {
        return notAskPermissionAgain;
    }

    public void setNotAskWicPermissionAgain(boolean cfgNotAskWicPermissionAgain) {
        this.notAskPermissionAgain = cfgNotAskWicPermissionAgain;
        saveValue("cfgNotAskWicPermissionAgain", cfgNotAskWicPermissionAgain, true, false);
    }

    public boolean isWicPermissionDeniedBefore() {
        return permissionDeniedBefore;
    }

    public void setWicPermissionDeniedBefore(boolean cfgWicPermissionDeniedBefore) {
        this.permissionDeniedBefore = cfgWicPermissionDeniedBefore;
        saveValue("cfgWicPermissionDeniedBefore", cfgWicPermissionDeniedBefore, true, false);
    }

    public void setSearch(final Search searchFromWic, final String from) {
        ALog.INSTANCE.d(TAG, "setSearch: from=" + from + ", searchFromWic=" + searchFromWic);
        // The flag is raised before the search is handed on, to a new CommunicationConfig built
        // from PrefsProvider.
        this.searchPending = true;
        new CommunicationConfig(PrefsProvider).setSearch(searchFromWic, from);
    }

    public boolean consumeSearchPending() {
        // Acts as a one-shot flag. After one setSearch, the first call returns true and clears the
        // flag, and later calls return false until setSearch runs again.
        if (this.searchPending) {
            this.searchPending = false;
            return true;
        }
        return false;
    }

    public boolean isLocationSetFromWic() {
        return locationSetFromWic;
    }

    public void setLocationSetFromWic(boolean cfgWindowLastLocationSetByUser) {
        // Unlike the two location setters, this updates the field as well as the stored value.
        this.locationSetFromWic = cfgWindowLastLocationSetByUser;
        saveValue("cfgWindowLastLocationSetFromWIC", cfgWindowLastLocationSetByUser, true, false);
    }

    public String getWicType() {
        return wicType;
    }

    public void setWicType(String wicType) {
        this.wicType = wicType;
        saveValue("wicType", wicType, true, false);
    }

    public boolean isWicMinimized() {
        return wicMinimized;
    }

    public void setWicMinimized(boolean wicMinimized) {
        this.wicMinimized = wicMinimized;
        saveValue("wicMinimized", wicMinimized, true, false);
    }

    public boolean isFirstTimeWic() {
        return firstTimeWic;
    }

    public void setFirstTimeWic(boolean firstTimeWic) {
        this.firstTimeWic = firstTimeWic;
        saveValue("firstTimeWic", firstTimeWic, true, false);
    }

    public boolean isAcAfterSearch() {
        return acAfterSearch;
    }

    public void setAcAfterSearch(boolean acAfterSearchFromWic) {
        this.acAfterSearch = acAfterSearchFromWic;
        saveValue("acAfterSearchFromWic", acAfterSearchFromWic, true, false);
    }

    public int getStartAnimationCounter() {
        return startAnimationCounter;
    }

    public void setStartAnimationCounter(int startAnimationCounter) {
        // Stores the counter exactly as given; any incrementing is done by the caller.
        this.startAnimationCounter = startAnimationCounter;
        saveValue("startAnimationCounter", startAnimationCounter, true, false);
    }

    public int getCurrentTooltipCount() {
        return currentTooltipCount;
    }

    public void setCurrentTooltipCount(int currentTooltipCount) {
        // Saved under currentTooltipCount, which loadSettings reads back with a default of 0.
        this.currentTooltipCount = currentTooltipCount;
        saveValue("currentTooltipCount", currentTooltipCount, true, false);
    }

    public void setSmsPermissionStatus(int permissionStatus) {
        this.smsPermissionStatus = permissionStatus;
        saveValue("smsPermissionStatus", permissionStatus, true,false);

    }

    public String getLastSmsMessageSent() {
        return lastSmsMessageSent;
    }

    public void setLastSmsMessageSent(String lastSmsMessageSent) {
        this.lastSmsMessageSent = lastSmsMessageSent;
        saveValue("lastSmsMessageSent", lastSmsMessageSent, true, false);

    }

    public void setSecondsToWait(int secondsToWait) {
        // The value is stored under the willWaitForSms key, which loadSettings reads back with a
        // default of 0.
        this.secondsToWait = secondsToWait;
        saveValue("willWaitForSms", secondsToWait, true, false);
    }

    public int getSecondsToWait() {
        return this.secondsToWait;
    }
}
