/*
 * Keeps WIC settings in a private SharedPreferences file and mirrors most of them in fields. The
 * constructor points prefs at that file and loads the cached keys into their fields. Most setters
 * then update the field and write the same key through saveValue, while getters return the field
 * without rereading storage. A few values (roll-in count, search-screen flag, call count, state,
 * dragging) live only in preferences. The search-pending flag, last class name and X/Y position
 * live only in memory and are lost with the instance, and the permission checks combine stored
 * settings with the platform's overlay permission.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.calldorado.search.Search;

import com.calldorado.log.ClogLogger;
import unnamed.PermissionUtil;

public class WicConfig extends BaseConfig {

    private static final String TAG = "WicConfig";
    /**
     * loadPreferences overwrites these fields, so an initializer only matters when its key has
     * never been written; for example, a fresh preferences file leaves cfgWindowLastWICLocation at
     * -1.
     */
    private int cfgWindowLastWICLocation = -1;
    private int cfgWindowLastWICLocationOnLockedScreen = 0;
    private boolean cfgWindowLastLocationSetFromWIC = false;
    private boolean firstTimeWic = true;
    private boolean cfgNotAskWicPermissionAgain = false;
    private boolean cfgWicPermissionDeniedBefore = false;
    private Object lock = new Object();
    private boolean wicBlockPressed = false;
    private int wicDisplayTime = 30;
    private String wicType = "";
    private boolean wicMinimized = false;
    private int wicTextAndIconColor;
    private int wicBgColor;
    private boolean useOverlayWic = true;
    private boolean useActivityWic = true;
    private boolean searchOnWicEnabled = true;
    private boolean acAfterSearchFromWic = false;
    private String lastClassName;
    /**
     * These two delays are used when nothing is stored (200 and 1000). Each has its own key, so
     * setting one never changes the other.
     */
    private int defaultWicDelay = 200;
    private int lockedScreenWicDelay = 1000;
    /**
     * Not persisted and not loaded: requestSearch sets it and consumeSearchRequest clears it, all
     * within this instance.
     */
    private boolean searchPending;
    private int startAnimationCounter;
    private boolean hasContactShare;
    private boolean hasContactImage;
    private int tooltipCounter;
    private int currentTooltipCount;
    /**
     * Memory-only position, -1 until a setter runs; X is an int while Y is a float, so callers
     * pass and read different types.
     */
    private int positionX = -1;
    private float positionY = -1;
    private int wicVersion = 1;
    private int smsPermissionStatus = -1;
    private String lastSmsMessageSent = "";
    private boolean wasLastCallRecorded = false;
    private int willWaitForSms = 0;

    public WicConfig(Context context) {
        super(context);
        // Must be assigned before loadPreferences, which reads from prefs. It replaces prefs for
        // this instance, so the plain (non-secure) reads and writes below all use "cdo_pref_wic".
        prefs = context.getSharedPreferences("cdo_pref_wic", Context.MODE_PRIVATE);
        loadPreferences();
    }

    @Override
    public void migrateLegacyPrefs(SharedPreferences legacyPrefs, SharedPreferences legacyConfigPrefs) {

    }

    /**
     * Picks securePrefs or prefs and hands the apply flag to putValue. Every call in this class
     * passes apply=true and isSecure=false, so all writes here go to prefs.
     */
    void saveValue(String key, Object value, boolean apply, boolean isSecure) {
        putValue(key, value, apply, isSecure ? securePrefs : prefs);

    }

    void loadPreferences() {

        // For most keys the default is the field's current value, so an absent key keeps the
        // initializer. Others use literals, and the two colours are parsed from hex strings on
        // every load, black for text and icons.
        defaultWicDelay = prefs.getInt("defaultWicDelay", defaultWicDelay);
        lockedScreenWicDelay = prefs.getInt("lockedScreenWicDelay", lockedScreenWicDelay);
        cfgWindowLastWICLocation = prefs.getInt("cfgWindowLastWICLocation", cfgWindowLastWICLocation);
        cfgWindowLastWICLocationOnLockedScreen = prefs.getInt("cfgWindowLastWICLocationOnLockedScreen", cfgWindowLastWICLocationOnLockedScreen);
        cfgWindowLastLocationSetFromWIC = prefs.getBoolean("cfgWindowLastLocationSetFromWIC", false);
        firstTimeWic = prefs.getBoolean("firstTimeWic", firstTimeWic);
        cfgWicPermissionDeniedBefore = prefs.getBoolean("cfgWicPermissionDeniedBefore", false);
        cfgNotAskWicPermissionAgain = prefs.getBoolean("cfgNotAskWicPermissionAgain", false);
        wicBlockPressed = prefs.getBoolean("wicBlockPressed", false);
        wicMinimized = prefs.getBoolean("wicMinimized", false);
        wicType = prefs.getString("wicType", "");
        wicDisplayTime = prefs.getInt("wicDisplayTime", wicDisplayTime);
        wicTextAndIconColor = prefs.getInt("wicTextAndIconColor", Color.parseColor("#000000"));
        wicBgColor = prefs.getInt("wicBgColor", Color.parseColor("#e4eaf1"));
        useOverlayWic = prefs.getBoolean("useOverlayWic", useOverlayWic);
        useActivityWic = prefs.getBoolean("useActivityWic", useActivityWic);
        searchOnWicEnabled = prefs.getBoolean("searchOnWicEnabled", searchOnWicEnabled);
        acAfterSearchFromWic = prefs.getBoolean("acAfterSearchFromWic", acAfterSearchFromWic);
        startAnimationCounter = prefs.getInt("startAnimationCounter", 0);
        // The keys "contactimage" and "hasShare" differ from the field names; their setters use
        // the same keys, so a rename must change both places. Both default to true when absent,
        // unlike the fields' own false.
        hasContactImage = prefs.getBoolean("contactimage", true);
        hasContactShare = prefs.getBoolean("hasShare", true);
        // A missing tooltipCounter reads as 4 and a missing currentTooltipCount as 0.
        tooltipCounter = prefs.getInt("tooltipCounter", 4);
        currentTooltipCount = prefs.getInt("currentTooltipCount", 0);
        smsPermissionStatus = prefs.getInt("smsPermissionStatus", smsPermissionStatus);
        lastSmsMessageSent = prefs.getString("lastSmsMessageSent", lastSmsMessageSent);
        wasLastCallRecorded = prefs.getBoolean("wasLastCallRecorded", false);
        willWaitForSms = prefs.getInt("willWaitForSms", 0);
    }

    public boolean needsPermissionForActivityWic(Context ctx) {
        // True only when the activity WIC is enabled and overlays cannot be drawn. For example,
        // useActivityWic=true without the overlay permission gives true, while
        // useActivityWic=false gives false whatever the permission.
        if (useActivityWic && !PermissionUtil.canDrawOverlays(ctx)) return true;

        return false;
    }

    public boolean hasOverlayPermission(Context ctx) {
        // Returns PermissionUtil.canDrawOverlays unchanged; no stored setting is consulted.
        boolean hasOverlay = PermissionUtil.canDrawOverlays(ctx);
        if (hasOverlay) {
            return true;
        }
        return false;
    }

    public int getDefaultWicDelay(){
        return this.defaultWicDelay;
    }

    public void setDefaultWicDelay(int defaultWicDelay){
        // The field is set before persisting, so getDefaultWicDelay on this instance sees the new
        // value at once; other instances see it only after their own load.
        this.defaultWicDelay = defaultWicDelay;
        saveValue("defaultWicDelay", defaultWicDelay, true, false);
    }

    public int getLockedScreenWicDelay(){
        return this.lockedScreenWicDelay;
    }

    public void setLockedScreenWicDelay(int lockedScreenWicDelay){
        this.lockedScreenWicDelay = lockedScreenWicDelay;
        saveValue("lockedScreenWicDelay", lockedScreenWicDelay, true, false);
    }

    public void setLastClassName(String className){
        // lastClassName is never read back in loadPreferences, so getLastClassName returns null on
        // a new instance until this setter runs. The value is written under a key equal to the
        // class name itself.
        this.lastClassName = className;
        saveValue(className, className, true, false);
    }

    public String getLastClassName(){
        return this.lastClassName;
    }

    public int getCfgWindowLastWICLocation() {
        return cfgWindowLastWICLocation;
    }

    public void setCfgWindowLastWICLocation(int cfgWindowLastWICLocation) {
        this.cfgWindowLastWICLocation = cfgWindowLastWICLocation;
        saveValue("cfgWindowLastWICLocation", cfgWindowLastWICLocation, true, false);
        // This also persists cfgWindowLastLocationSetFromWIC=true without updating that field.
        // isCfgWindowLastLocationSetFromWIC on this instance keeps its old value until a new
        // instance loads it.
        saveValue("cfgWindowLastLocationSetFromWIC", true, true, false);
    }

    public void setCfgWindowLastWICLocationOnLockedScreen(int position) {
        // The locked-screen position has no getter here; besides storage, the field is only used
        // by toString.
        ClogLogger.logDebug(TAG,"saving position   position = " + position);
        this.cfgWindowLastWICLocationOnLockedScreen = position;
        saveValue("cfgWindowLastWICLocationOnLockedScreen", position, true, false);
        // As with the unlocked position, only the stored flag becomes true and the in-memory one
        // stays as it was.
        saveValue("cfgWindowLastLocationSetFromWIC", true, true, false);
    }

    public boolean isCfgNotAskWicPermissionAgain() {
        return cfgNotAskWicPermissionAgain;
    }

    public void setCfgNotAskWicPermissionAgain(boolean cfgNotAskWicPermissionAgain) {
        this.cfgNotAskWicPermissionAgain = cfgNotAskWicPermissionAgain;
        saveValue("cfgNotAskWicPermissionAgain", cfgNotAskWicPermissionAgain, true, false);
    }

    public boolean isCfgWicPermissionDeniedBefore() {
        return cfgWicPermissionDeniedBefore;
    }

    public void setCfgWicPermissionDeniedBefore(boolean cfgWicPermissionDeniedBefore) {
        this.cfgWicPermissionDeniedBefore = cfgWicPermissionDeniedBefore;
        saveValue("cfgWicPermissionDeniedBefore", cfgWicPermissionDeniedBefore, true, false);
    }

    public void requestSearch(Search searchFromWic, String caller) {
        ClogLogger.logDebug(TAG, "setSearch: from=" + caller + ", searchFromWic=" + searchFromWic);
        // The flag is raised before the search object and caller label are handed to a new
        // SdkConfig built from the same context.
        searchPending = true;
        new SdkConfig(context).setSearch(searchFromWic, caller);
    }

    public boolean consumeSearchRequest() {
        // One-shot: after requestSearch, the first call returns true and clears the flag, and a
        // second call returns false until the next request. Because the flag is per instance, a
        // different WicConfig never sees it.
        if (searchPending) {
            searchPending = false;
            return true;
        }

        return false;
    }

    public boolean isCfgWindowLastLocationSetFromWIC() {
        return cfgWindowLastLocationSetFromWIC;
    }

    public void setCfgWindowLastLocationSetFromWIC(boolean cfgWindowLastLocationSetByUser) {
        // Unlike the two location setters, this updates both the field and the stored key.
        cfgWindowLastLocationSetFromWIC = cfgWindowLastLocationSetByUser;
        saveValue("cfgWindowLastLocationSetFromWIC", cfgWindowLastLocationSetByUser, true, false);
    }


    public String getWicType() {
        return wicType;
    }

    public void setWicType(String wicType) {
        this.wicType = wicType;
        saveValue("wicType", wicType, true, false);
    }



    public boolean isSearchScreenEnabled() {
        // Read straight from prefs on each call, with false when absent. No field or setter for it
        // exists in this class.
        return prefs.getBoolean("searchScreenEnabled", false);
    }

    public boolean isWicMinimized() {
        return wicMinimized;
    }

    public void setWicMinimized(boolean wicMinimized) {
        this.wicMinimized = wicMinimized;
        saveValue("wicMinimized", wicMinimized, true, false);
    }

    /** Per call: how many WICs the call showed, and whether its WIC is active; a call start clears both. */
    public void setWicCallCount(int wicCallCount) {
        // No field backs this value; it exists only in prefs under "wicCallCount", as
        // wicCallActive does under its own key.
        saveValue("wicCallCount", wicCallCount, true, false);
    }

    public void setWicCallActive(boolean wicCallActive) {
        saveValue("wicCallActive", wicCallActive, true, false);
    }

    /** The WIC's state (0 when a new WIC is built) and whether it is being dragged. */
    public void setWicState(int wicState) {
        // Stored only in prefs; nothing in this class reads wicState back.
        saveValue("wicState", wicState, true, false);
    }

    public void setDragging(boolean dragging) {
        // The key is "wicDragging", not the method's name.
        saveValue("wicDragging", dragging, true, false);
    }

    public boolean isFirstTimeWic() {
        return firstTimeWic;
    }

    public void setFirstTimeWic(boolean isFirstTimeWic) {
        this.firstTimeWic = isFirstTimeWic;
        saveValue("firstTimeWic", isFirstTimeWic, true, false);
    }

    public void setUseOverlayWic(boolean value) {
        this.useOverlayWic = value;
        saveValue("useOverlayWic", value, true, false);
    }

    /** Whether the WIC is shown as an overlay (server setting); only then the overlay permission is asked for. */
    public boolean isUseOverlayWic() {
        return useOverlayWic;
    }

    public void setUseActivityWic(boolean value) {
        this.useActivityWic = value;
        saveValue("useActivityWic", value, true, false);
    }

    public boolean isSearchOnWicEnabled() {
        return searchOnWicEnabled;
    }

    public void setSearchOnWicEnabled(boolean value) {
        this.searchOnWicEnabled = value;
        saveValue("searchOnWicEnabled", value, true, false);
    }

    public boolean isAcAfterSearchFromWic() {
        return acAfterSearchFromWic;
    }

    public void setAcAfterSearchFromWic(boolean value) {
        this.acAfterSearchFromWic = value;
        saveValue("acAfterSearchFromWic", value, true, false);
    }

    public int getStartAnimationCounter() {
        return startAnimationCounter;
    }

    public void setStartAnimationCounter(int startAnimationCounter) {
        this.startAnimationCounter = startAnimationCounter;
        // Persists the field after assignment, so the stored and in-memory values match.
        saveValue("startAnimationCounter", this.startAnimationCounter, true, false);
    }

    /** How many WICs rolled in so far; they roll in until startAnimationCounter is reached. */
    public int getRollInCount() {
        // No cached field, so each call reads prefs and returns 0 before the first write.
        return prefs.getInt("rollInCount", 0);
    }

    public void setRollInCount(int rollInCount) {
        saveValue("rollInCount", rollInCount, true, false);
    }

    public boolean isHasContactShare() {
        return hasContactShare;
    }

    public void setHasContactShare(boolean hasContactShare) {
        this.hasContactShare = hasContactShare;
        saveValue("hasShare", hasContactShare, true, false);
    }


    public boolean isHasContactImage() {
        return hasContactImage;
    }

    public void setHasContactImage(boolean hasContactImage) {
        this.hasContactImage = hasContactImage;
        saveValue("contactimage",hasContactImage,true, false);
    }

    public int getTooltipCounter() {
        return tooltipCounter;
    }

    public void setTooltipCounter(int tooltipCounter) {
        this.tooltipCounter = tooltipCounter;
        // tooltipCounter is the limit (4 by default) and currentTooltipCount the running count.
        // Both are stored separately and this class never compares them.
        saveValue("tooltipCounter", this.tooltipCounter, true, false);
    }

    public int getCurrentTooltipCount() {
        return currentTooltipCount;
    }

    public void setCurrentTooltipCount(int currentTooltipCount) {
        this.currentTooltipCount = currentTooltipCount;
        saveValue("currentTooltipCount", this.currentTooltipCount, true, false);
    }



    public void setPositionX(int x){
        // Neither coordinate is persisted or logged in toString.
        this.positionX = x;
    }

    public void setPositionY(float y){
        this.positionY = y;
    }

    public int getPositionX(){
        return positionX;
    }

    public float getPositionY(){
        return positionY;
    }

    public void setSmsPermissionStatus(int status) {
        this.smsPermissionStatus = status;
        // Stored with a default of -1 when never written; no getter is defined here.
        saveValue("smsPermissionStatus", smsPermissionStatus, true, false);
    }

    public String getLastSmsMessageSent() {
        return lastSmsMessageSent;
    }

    public void setLastSmsMessageSent(String lastSmsMessageSent) {
        this.lastSmsMessageSent = lastSmsMessageSent;
        // Loaded with the field's initializer as default, so a never-written key reads back as the
        // empty string.
        saveValue("lastSmsMessageSent", lastSmsMessageSent, true, false);
    }

    public void setWillWaitForSms(int willWaitForSms) {
        // Persisted as an int with a default of 0; the getter returns the field, not a fresh read.
        this.willWaitForSms = willWaitForSms;
        saveValue("willWaitForSms", willWaitForSms, true, false);
    }

    public int getWillWaitForSms() {
        return willWaitForSms;
    }



    @Override
    public String toString() {
        // Writes one "name = value" line per cached field. It leaves out memory-only values
        // (search flag, class name, position) and preference-only ones (roll-in count, call count,
        // state, dragging), so those must be inspected elsewhere.
        StringBuilder sb = new StringBuilder();


        sb.append("defaultWicDelay = " + defaultWicDelay).append("\n");
        sb.append("lockedScreenWicDelay = " + lockedScreenWicDelay).append("\n");
        sb.append("cfgWindowLastWICLocation = " + cfgWindowLastWICLocation).append("\n");
        sb.append("cfgWindowLastWICLocationOnLockedScreen = " + cfgWindowLastWICLocationOnLockedScreen).append("\n");
        sb.append("cfgWindowLastLocationSetFromWIC = " + cfgWindowLastLocationSetFromWIC).append("\n");
        sb.append("firstTimeWic = " + firstTimeWic).append("\n");
        sb.append("cfgWicPermissionDeniedBefore = " + cfgWicPermissionDeniedBefore).append("\n");
        sb.append("cfgNotAskWicPermissionAgain = " + cfgNotAskWicPermissionAgain).append("\n");
        sb.append("wicBlockPressed = " + wicBlockPressed).append("\n");
        sb.append("wicMinimized = " + wicMinimized).append("\n");
        sb.append("wicType = " + wicType).append("\n");
        sb.append("wicDisplayTime = " + wicDisplayTime).append("\n");
        sb.append("wicTextAndIconColor = " + wicTextAndIconColor).append("\n");
        sb.append("wicBgColor = " + wicBgColor).append("\n");
        sb.append("useOverlayWic = " + useOverlayWic).append("\n");
        sb.append("useActivityWic = " + useActivityWic).append("\n");
        sb.append("searchOnWicEnabled = " + searchOnWicEnabled).append("\n");
        sb.append("acAfterSearchFromWic = " + acAfterSearchFromWic).append("\n");
        sb.append("startAnimationCounter = " + startAnimationCounter).append("\n");
        sb.append("hasContactImage = " + hasContactImage).append("\n");
        sb.append("hasContactShare = " + hasContactShare).append("\n");
        sb.append("tooltipCounter = " + tooltipCounter).append("\n");
        sb.append("currentTooltipCount = " + currentTooltipCount).append("\n");
		sb.append("smsPermissionStatus = " + smsPermissionStatus).append("\n");
        sb.append("lastSmsMessageSent = " + lastSmsMessageSent).append("\n");
        sb.append("wasLastCallRecorded = " + wasLastCallRecorded).append("\n");
        sb.append("willWaitForSms = " + willWaitForSms).append("\n");


        return sb.toString();
    }
}
