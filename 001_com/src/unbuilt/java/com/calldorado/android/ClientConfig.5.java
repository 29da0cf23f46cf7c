/*
 * Holds client settings as in-memory fields: each setter updates its field and then hands the same
 * value to saveSetting under a fixed string key, and each getter returns the field. The server and
 * contact Search objects are loaded lazily from stored JSON strings under the keys serverSearch
 * and contactSearch. Each search has its own lock object, and its setter replaces the cached
 * object and the stored string together inside that lock. Every accessor except the four search
 * methods also advances the static counters callSequence and counterB, which all instances share.
 * The parity of those counters picks the branch each method takes, and in nextRseq it decides
 * whether rseq is advanced.
 */
package com.calldorado.android;

import core.FollowUpList;
import core.PreferenceStore;

import com.calldorado.data.ConfigSnapshot;
import com.calldorado.data.Search;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field state belongs to each instance, while the step counters are static and shared by every
 * instance. prefs has to be assigned before getServerSearch or getContactSearch finds an empty
 * cache, because both call prefs.getString directly at that point.
 */
public class ClientConfig {
    /**
     * Simple class name used as the tag on every DebugLog.debug call in this class; all of those
     * calls are in the search getters.
     */
    private static final String logTag = ClientConfig.class.getSimpleName();
    private int frequencyRange = 0;
    private String odFrequency = "";
    private int blockTime = 1000;
    private String adid = null;
    private final Object cacheLock = new Object();
    boolean enabled = true;
    private boolean wasLastCallRecorded = false;
    private boolean statsEnabled = true;
    private String reportUrl = "https://stats.vendor.example/r/Report.ashx";
    private FollowUpList listener;
    private com.calldorado.android.ui.CardList.CardListState cardList;
    private boolean adsEnabled = false;
    private String accountId = "";
    private String advertisingId = "";
    private boolean inline = false;
    private boolean ldbLogin;
    private boolean newXmlLoaded = false;
    private boolean showOptInOnAftercall = true;
    private long deleteDataStatId = 0L;
    private Date configTime;
    private ConfigSnapshot adConfig = null;
    /**
     * Backs the cfgSrvHandshakeEX flag: isCfgSrvHandshakeEX returns it and setCfgSrvHandshakeEX
     * writes it. The stored key is cfgSrvHandshakeEX, not the field name.
     */
    private boolean backgroundRun = false;
    /**
     * Backs isCfgQWCB; setCfgQWCB writes it, forwards it to DebugLog.setQWCB and stores it under
     * key cfgQWCB.
     */
    private boolean cfgQWCB = false;
    /**
     * Backs the cfgIIFB flag: isCfgIIFB reads it and setCfgIIFB writes it, forwards it to
     * DebugLog.setIIFB and stores it under key cfgIIFB.
     */
    private boolean alternateMode = false;
    /**
     * Stays null in a new instance until setApid assigns it, so getApid can return null.
     */
    private String apid = null;
    /**
     * Sequence number that nextRseq either advances or leaves as it is, and then always passes to
     * saveSetting under key rseq. It starts at 0, so the first advancing call returns "1".
     */
    private int rseq = 0;
    /**
     * Monitor for primarySearch: getServerSearch holds it while checking and loading the cache,
     * and setServerSearch holds it while replacing the cache and its stored string.
     */
    private Object bypassLock = new Object();
    /**
     * Monitor for secondarySearch, used the same way by getContactSearch and setContactSearch.
     * Because it is separate from bypassLock, the two searches never wait on each other.
     */
    private Object contactSearchLock = new Object();
    /**
     * Cache behind getServerSearch. Null means not loaded yet, nothing stored, or a failed parse,
     * and in each of those cases the next getServerSearch reads the stored string again.
     */
    private Search primarySearch;
    /**
     * Cache behind getContactSearch, with the same null meaning as primarySearch.
     */
    private Search secondarySearch;
    /**
     * Ads count as shown until setShowAds stores false.
     */
    private boolean showAds = true;
    private boolean showOptInDialog;
    private String aftercallType;
    private String aftercallScrollType;
    private int startAnimationCounter;
    private String weatherUnit;
    private String weatherCache;
    private String weatherLocation;
    private long weatherCacheLast;
    private long weatherCacheTime;
    private String callInfoCache;
    private String factsCache;
    /**
     * Written only by setServerBlockControl in this class and stored under key serverBlockControl.
     */
    private int serverBlockControl;
    private boolean blockIsMuteEnabled;
    /**
     * Read only by the two search getters, each asking for a string with "" as the default, and
     * only while their cache is null.
     */
    private PreferenceStore prefs;
    // Step counters that pick the branch taken in each accessor
    private static int callSequence = 0;
    /**
     * counterB starts at 1 and callSequence at 0. Each step writes one counter as the other plus
     * an odd constant, modulo 128, so both stay within 0 to 127 and a sum never exceeds 127 + 125
     * = 252. Since every constant is odd, each branch depends only on the parity of the counter
     * that was read.
     */
    private static int counterB = 1;

    /**
     * Persists server block control preference.
     */
    public final void setServerBlockControl(int serverBlockControl) {
        int invokeIndex = 2 % 2;
        // With the counters at their start values, 1 + 75 = 76, so callSequence becomes 76 and the
        // even result selects the default arm below.
        int step = counterB + 75;
        callSequence = step % 128;
        switch (step % 2 != 0 ? 1 : 0) {
            case 1:
                this.serverBlockControl = serverBlockControl;
                // The in-memory field is set before saveSetting runs, so it already holds the new
                // value when the save happens.
                saveSetting("serverBlockControl", Integer.valueOf(serverBlockControl));
                try {
                    int fault = 62 / 0;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
            // Taken when step is even, which happens when counterB was odd because 75 is odd. With
            // counterB = 1 this arm runs and does the assignment and the save.
            default:
                this.serverBlockControl = serverBlockControl;
                saveSetting("serverBlockControl", Integer.valueOf(serverBlockControl));
                break;
        }
        // Continuing the trace: 76 + 125 = 201, and 201 % 128 = 73, so counterB becomes 73 and the
        // odd value selects the plain return in case 1.
        int step2 = callSequence + 125;
        counterB = step2 % 128;
        switch (step2 % 2 == 0 ? 0 : 1) {
            case 1:
                return;
            default:
                try {
                    ((ClientConfig) null).superHashCode();
                    return;
                } catch (Throwable th2) {
                    throw th2;
                }
        }
    }

    /**
     * Returns whether the block mute feature is enabled.
     */
    public final boolean isBlockIsMuteEnabled() {
        int invokeIndex = 2 % 2;
        // Both steps in this getter read counterB. With counterB = 1, callSequence becomes 18 and
        // then 42, and counterB itself is left unchanged.
        int step = counterB + 17;
        callSequence = step % 128;
        if (step % 2 != 0) {
        }
        // The returned flag is read between the two counter updates and does not depend on either
        // of them.
        boolean blockIsMuteEnabled = this.blockIsMuteEnabled;
        int step2 = counterB + 41;
        callSequence = step2 % 128;
        if (step2 % 2 != 0) {
        }
        return blockIsMuteEnabled;
    }

    /**
     * Persists block mute feature preference.
     */
    public final void setBlockIsMuteEnabled(boolean blockIsMuteEnabled) {
        int invokeIndex = 2 % 2;
        // From callSequence = 0, counterB becomes 33 here and 97 after the save. The parity tests
        // change nothing else, so the assignment and saveSetting run on every call.
        int step = callSequence + 33;
        counterB = step % 128;
        if (step % 2 == 0) {
        }
        this.blockIsMuteEnabled = blockIsMuteEnabled;
        // Boolean.valueOf boxes the flag for saveSetting under key blockIsMuteEnabled.
        saveSetting("blockIsMuteEnabled", Boolean.valueOf(blockIsMuteEnabled));
        int step2 = callSequence + 97;
        counterB = step2 % 128;
        if (step2 % 2 == 0) {
        }
    }

    /**
     * Returns the start animation counter.
     */
    public final int getStartAnimationCounter() {
        int invokeIndex = 2 % 2;
        // From callSequence = 0, counterB becomes 15. The odd step picks case 48, which only
        // copies the field.
        int step = callSequence + 15;
        counterB = step % 128;
        int startAnimationCounter;
        switch (step % 2 == 0 ? 81 : 48) {
            case 48:
                startAnimationCounter = this.startAnimationCounter;
                break;
            default:
                startAnimationCounter = this.startAnimationCounter;
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
        // callSequence is not changed by this getter, so the step is 0 + 115 = 115. That value is
        // odd, so case 0 returns the copied counter.
        int step2 = callSequence + 115;
        counterB = step2 % 128;
        switch (step2 % 2 == 0 ? 1 : 0) {
            case 0:
                return startAnimationCounter;
            default:
                try {
                    int fault = 86 / 0;
                    return startAnimationCounter;
                } catch (Throwable th2) {
                    throw th2;
                }
        }
    }

    /**
     * Persists the start animation counter.
     */
    public final void setStartAnimationCounter(int startAnimationCounter) {
        int invokeIndex = 2 % 2;
        // From counterB = 1 the step is 66, so callSequence becomes 66 and the even value maps to
        // 38. That case assigns the field and saves it under key startAnimationCounter.
        int step = counterB + 65;
        callSequence = step % 128;
        switch (step % 2 != 0 ? 92 : 38) {
            case 38:
                this.startAnimationCounter = startAnimationCounter;
                saveSetting("startAnimationCounter", Integer.valueOf(startAnimationCounter));
                break;
            default:
                this.startAnimationCounter = startAnimationCounter;
                saveSetting("startAnimationCounter", Integer.valueOf(startAnimationCounter));
                try {
                    int fault = 70 / 0;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
        // 66 + 75 = 141, and 141 % 128 = 13. The result is odd, so case 1 returns.
        int step2 = callSequence + 75;
        counterB = step2 % 128;
        switch (step2 % 2 == 0 ? 0 : 1) {
            case 1:
                return;
            default:
                try {
                    ((ClientConfig) null).superHashCode();
                    return;
                } catch (Throwable th2) {
                    throw th2;
                }
        }
    }

    /**
     * Persists the aftercall type.
     */
    public final void setAftercallType(String aftercallType) {
        int invokeIndex = 2 % 2;
        // From counterB = 1, callSequence becomes 120. The field is assigned and saved on every
        // call, whatever the parity.
        int step = counterB + 119;
        callSequence = step % 128;
        if (step % 2 != 0) {
        }
        this.aftercallType = aftercallType;
        // The string goes into the field and to saveSetting unchanged; this method does no null or
        // empty check.
        saveSetting("aftercallType", aftercallType);
        // 120 + 25 = 145, and 145 % 128 = 17, so counterB becomes 17. The odd value maps to 4,
        // which is the plain return.
        int step2 = callSequence + 25;
        counterB = step2 % 128;
        switch (step2 % 2 == 0 ? 6 : 4) {
            case 6:
                try {
                    ((ClientConfig) null).superHashCode();
                    return;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                return;
        }
    }

    /**
     * Persists the aftercall scroll type.
     */
    public final void setAftercallScrollType(String aftercallScrollType) {
        int invokeIndex = 2 % 2;
        // From counterB = 1 the step is 80, which is even, so it maps to 39. That case assigns the
        // field and saves it under key aftercallScrollType.
        int step = counterB + 79;
        callSequence = step % 128;
        switch (step % 2 != 0 ? 18 : 39) {
            case 39:
                this.aftercallScrollType = aftercallScrollType;
                saveSetting("aftercallScrollType", aftercallScrollType);
                break;
            default:
                this.aftercallScrollType = aftercallScrollType;
                saveSetting("aftercallScrollType", aftercallScrollType);
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
        // This second step reads counterB again, and this method has not changed it, so the step
        // is 1 + 51 = 52. That value is even and maps to 13, the plain return.
        int step2 = counterB + 51;
        callSequence = step2 % 128;
        switch (step2 % 2 != 0 ? 99 : 13) {
            case 99:
                try {
                    int fault = 73 / 0;
                    return;
                } catch (Throwable th2) {
                    throw th2;
                }
            default:
                return;
        }
    }

    /**
     * Persists whether to show the opt-in dialog.
     */
    public final void setShowOptInDialog(boolean showOptInDialog) {
        int invokeIndex = 2 % 2;
        // Both steps read counterB. With counterB = 1, callSequence becomes 68 and then 20, while
        // the field is assigned and saved on every call.
        int step = counterB + 67;
        callSequence = step % 128;
        if (step % 2 != 0) {
        }
        this.showOptInDialog = showOptInDialog;
        saveSetting("showOptInDialog", Boolean.valueOf(showOptInDialog));
        int step2 = counterB + 19;
        callSequence = step2 % 128;
        if (step2 % 2 != 0) {
        }
    }

    /**
     * Returns the server search, loading it from preferences on first use.
     */
    public final Search getServerSearch() {
        // The entry log is written on every call, before the lock is taken and whether or not the
        // cache is already filled.
        DebugLog.debug(logTag, "getServerSearch");
        synchronized (bypassLock) {
            // Only an empty cache leads to a read. Once a Search is loaded, other changes to the
            // stored string are not seen until setServerSearch replaces the cache.
            if (primarySearch == null) {
                try {
                    String serverSearchStr = prefs.getString("serverSearch", "");
                    // A null or empty result leaves primarySearch null with nothing parsed, so the
                    // method returns null.
                    if (serverSearchStr != null && !serverSearchStr.isEmpty()) {
                        DebugLog.debug(logTag, "ServerConfig serverSearch " + serverSearchStr);
                        // A malformed stored string makes the org.json JSONObject constructor
                        // throw JSONException, which the catch below handles.
                        JSONObject jsonServerSearch = new JSONObject(serverSearchStr);
                        DebugLog.debug(logTag, "jsonServerSearch onCreateConfig: " + jsonServerSearch);
                        // Search.fromJson builds the cached object. The next log line turns it
                        // back into JSON with Search.toJson only for the message.
                        primarySearch = Search.fromJson(jsonServerSearch);
                        DebugLog.debug(logTag, "serverSearch getServerSearch(): " + Search.toJson(primarySearch));
                    }
                } catch (JSONException e) {
                    DebugLog.debug(logTag, "getServerSearch crash");
                    e.printStackTrace();
                    // Resetting to null also discards an object assigned before a later step in
                    // the try block threw, so the cache ends either fully loaded or empty. The
                    // next call then re-reads and re-parses the stored string.
                    primarySearch = null;
                }
            }
        }
        // Null here means nothing usable was stored or the parse failed.
        return primarySearch;
    }

    /**
     * Sets the server search and persists it.
     */
    public final void setServerSearch(Search serverSearch) {
        // Taking the same lock as getServerSearch means a load that is running cannot replace this
        // new value with the older stored one, because the getter only loads while the cache is
        // null.
        synchronized (bypassLock) {
            primarySearch = serverSearch;
            if (serverSearch != null) {
                // A non-null search is stored as the string form of Search.toJson, which is the
                // form getServerSearch parses back.
                saveSetting("serverSearch", String.valueOf(Search.toJson(serverSearch)));
            } else {
                // Null is stored as "", which getServerSearch treats as nothing stored, so the
                // cleared state lasts across reloads of the cache.
                saveSetting("serverSearch", "");
            }
        }
    }

    /**
     * Returns the contact search, loading it from preferences on first use.
     */
    public final Search getContactSearch() {
        // Works like getServerSearch but under its own lock and with key contactSearch. Unlike
        // that method it writes no entry log and no debug line when parsing fails.
        synchronized (contactSearchLock) {
            if (secondarySearch == null) {
                try {
                    String contactSearchStr = prefs.getString("contactSearch", "");
                    if (contactSearchStr != null && !contactSearchStr.isEmpty()) {
                        DebugLog.debug(logTag, "ServerConfig contactSearch " + contactSearchStr);
                        JSONObject jsonContactSearch = new JSONObject(contactSearchStr);
                        DebugLog.debug(logTag, "jsonContactSearch onCreateConfig: " + jsonContactSearch);
                        secondarySearch = Search.fromJson(jsonContactSearch);
                        DebugLog.debug(logTag, "contactSearch getContactSearch(): " + Search.toJson(secondarySearch));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // As in getServerSearch, a parse failure leaves the cache empty, so the next
                    // call tries the stored string again.
                    secondarySearch = null;
                }
            }
        }
        return secondarySearch;
    }

    /**
     * Sets the contact search and persists it.
     */
    public final void setContactSearch(Search contactSearch) {
        // Same locking as setServerSearch: the cache and the stored contactSearch string change
        // together while getContactSearch cannot be loading.
        synchronized (contactSearchLock) {
            secondarySearch = contactSearch;
            if (contactSearch != null) {
                saveSetting("contactSearch", String.valueOf(Search.toJson(contactSearch)));
            } else {
                // "" marks a cleared contact search that getContactSearch will skip.
                saveSetting("contactSearch", "");
            }
        }
    }

    /**
     * Returns whether ads are shown.
     */
    public final boolean isShowAds() {
        int invokeIndex = 2 % 2;
        // From callSequence = 0, counterB becomes 13, and then 13 + 67 = 80 goes to callSequence.
        // Neither value changes the flag returned.
        int step = callSequence + 13;
        counterB = step % 128;
        if (step % 2 == 0) {
        }
        boolean showAds = this.showAds;
        int step2 = counterB + 67;
        callSequence = step2 % 128;
        if (step2 % 2 != 0) {
        }
        return showAds;
    }

    /**
     * Enables or disables ads.
     */
    public final void setShowAds(boolean showAds) {
        int invokeIndex = 2 % 2;
        // From counterB = 1 the step is 68, which is even, so the default arm assigns the flag and
        // saves it under key showAds.
        int step = counterB + 67;
        callSequence = step % 128;
        switch (step % 2 != 0 ? 1 : 0) {
            case 1:
                this.showAds = showAds;
                saveSetting("showAds", Boolean.valueOf(showAds));
                try {
                    int fault = 26 / 0;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                this.showAds = showAds;
                saveSetting("showAds", Boolean.valueOf(showAds));
                break;
        }
    }

    /**
     * Returns the APID from config.
     */
    public final String getApid() {
        int invokeIndex = 2 % 2;
        // From counterB = 1, callSequence becomes 124. The second step gives 124 + 13 = 137, so
        // counterB becomes 9.
        int step = counterB + 123;
        callSequence = step % 128;
        if (step % 2 != 0) {
        }
        String apid = this.apid;
        int step2 = callSequence + 13;
        counterB = step2 % 128;
        if (step2 % 2 == 0) {
        }
        return apid;
    }

    /**
     * Persists the APID.
     */
    public final void setApid(String apid) {
        int invokeIndex = 2 % 2;
        // From counterB = 1, callSequence becomes 118. The second step reads counterB again,
        // giving 1 + 115 = 116, which is even and maps to 22, the plain return.
        int step = counterB + 117;
        callSequence = step % 128;
        if (step % 2 != 0) {
        }
        this.apid = apid;
        // The value reaches saveSetting as given, including null.
        saveSetting("apid", apid);
        int step2 = counterB + 115;
        callSequence = step2 % 128;
        switch (step2 % 2 != 0 ? 50 : 22) {
            case 22:
                return;
            default:
                try {
                    int fault = 90 / 0;
                    return;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    /**
     * Returns the configured weather unit.
     */
    public final String getWeatherUnit() {
        int invokeIndex = 2 % 2;
        // From callSequence = 0, counterB becomes 77. callSequence is not changed here, so the
        // second step is 0 + 1 = 1, which is odd and maps to 92, the plain return.
        int step = callSequence + 77;
        counterB = step % 128;
        if (step % 2 == 0) {
        }
        String weatherUnit = this.weatherUnit;
        int step2 = callSequence + 1;
        counterB = step2 % 128;
        switch (step2 % 2 == 0 ? 73 : 92) {
            case 92:
                return weatherUnit;
            default:
                try {
                    int length = ((Object[]) null).length;
                    return weatherUnit;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    /**
     * Persists weather unit.
     */
    public final void setWeatherUnit(String weatherUnit) {
        int invokeIndex = 2 % 2;
        // From callSequence = 0, counterB becomes 35 and then 5. The odd 5 maps to 31, the plain
        // return after the field is assigned and saved.
        int step = callSequence + 35;
        counterB = step % 128;
        if (step % 2 == 0) {
        }
        this.weatherUnit = weatherUnit;
        saveSetting("weatherUnit", weatherUnit);
        int step2 = callSequence + 5;
        counterB = step2 % 128;
        switch (step2 % 2 == 0 ? 38 : 31) {
            case 38:
                try {
                    ((ClientConfig) null).superHashCode();
                    return;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                return;
        }
    }

    /**
     * Returns the cached weather data.
     */
    public final String getWeatherCache() {
        int invokeIndex = 2 % 2;
        // From counterB = 1, callSequence becomes 62. Then 62 + 45 = 107 goes to counterB, and the
        // odd value takes case 1, which returns the copied cache string.
        int step = counterB + 61;
        callSequence = step % 128;
        if (step % 2 != 0) {
        }
        String weatherCache = this.weatherCache;
        int step2 = callSequence + 45;
        counterB = step2 % 128;
        switch (step2 % 2 == 0 ? 0 : 1) {
            case 1:
                return weatherCache;
            default:
                try {
                    int length = ((Object[]) null).length;
                    return weatherCache;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    /**
     * Persists the cached weather data.
     */
    public final void setWeatherCache(String weatherCache) {
        int invokeIndex = 2 % 2;
        // From counterB = 1 the step is 18, which is even and maps to 54. That case assigns the
        // field and saves it under key weatherCache.
        int step = counterB + 17;
        callSequence = step % 128;
        switch (step % 2 != 0 ? 53 : 54) {
            case 54:
                this.weatherCache = weatherCache;
                saveSetting("weatherCache", weatherCache);
                break;
            default:
                this.weatherCache = weatherCache;
                saveSetting("weatherCache", weatherCache);
                try {
                    int fault = 54 / 0;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
        // 18 + 7 = 25 is odd, so case 0 returns.
        int step2 = callSequence + 7;
        counterB = step2 % 128;
        switch (step2 % 2 == 0 ? 1 : 0) {
            case 0:
                return;
            default:
                try {
                    int length = ((Object[]) null).length;
                    return;
                } catch (Throwable th2) {
                    throw th2;
                }
        }
    }

    /**
     * Returns stored weather location name.
     */
    public final String getWeatherLocation() {
        int invokeIndex = 2 % 2;
        // From callSequence = 0, counterB becomes 87. Then 87 + 81 = 168 wraps to 40 in
        // callSequence; neither value affects the returned name.
        int step = callSequence + 87;
        counterB = step % 128;
        if (step % 2 == 0) {
        }
        String weatherLocation = this.weatherLocation;
        int step2 = counterB + 81;
        callSequence = step2 % 128;
        if (step2 % 2 != 0) {
        }
        return weatherLocation;
    }

    /**
     * Persists weather location name.
     */
    public final void setWeatherLocation(String weatherLocation) {
        int invokeIndex = 2 % 2;
        // From counterB = 1, callSequence becomes 106. Then 106 + 17 = 123 goes to counterB, and
        // the odd value maps to 56, the plain return.
        int step = counterB + 105;
        callSequence = step % 128;
        if (step % 2 != 0) {
        }
        this.weatherLocation = weatherLocation;
        saveSetting("weatherLocation", weatherLocation);
        int step2 = callSequence + 17;
        counterB = step2 % 128;
        switch (step2 % 2 == 0 ? 37 : 56) {
            case 56:
                return;
            default:
                try {
                    ((ClientConfig) null).superHashCode();
                    return;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    /**
     * Returns last weather cache timestamp.
     */
    public final long getWeatherCacheLast() {
        int invokeIndex = 2 % 2;
        // From callSequence = 0, counterB becomes 41. The second step is 0 + 65 = 65, which is
        // odd, so case 1 returns the timestamp.
        int step = callSequence + 41;
        counterB = step % 128;
        if (step % 2 == 0) {
        }
        long weatherCacheLast = this.weatherCacheLast;
        int step2 = callSequence + 65;
        counterB = step2 % 128;
        switch (step2 % 2 == 0 ? 0 : 1) {
            case 1:
                return weatherCacheLast;
            default:
                try {
                    ((ClientConfig) null).superHashCode();
                    return weatherCacheLast;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    /**
     * Updates last weather cache timestamp.
     */
    public final void setWeatherCacheLast(long weatherCacheLast) {
        int invokeIndex = 2 % 2;
        // From counterB = 1 the step is 12, which is even, so case 0 assigns and saves. The second
        // step, 1 + 55 = 56, is also even and maps to 88, the plain return.
        int step = counterB + 11;
        callSequence = step % 128;
        switch (step % 2 != 0 ? 1 : 0) {
            case 0:
                this.weatherCacheLast = weatherCacheLast;
                // Long.valueOf boxes the value before it is passed to saveSetting.
                saveSetting("weatherCacheLast", Long.valueOf(weatherCacheLast));
                break;
            default:
                this.weatherCacheLast = weatherCacheLast;
                saveSetting("weatherCacheLast", Long.valueOf(weatherCacheLast));
                try {
                    int fault = 69 / 0;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
        int step2 = counterB + 55;
        callSequence = step2 % 128;
        switch (step2 % 2 != 0 ? 51 : 88) {
            case 51:
                try {
                    ((ClientConfig) null).superHashCode();
                    return;
                } catch (Throwable th2) {
                    throw th2;
                }
            default:
                return;
        }
    }

    /**
     * Returns the weather cache time.
     */
    public final long getWeatherCacheTime() {
        int invokeIndex = 2 % 2;
        // From callSequence = 0 the step is 33, which is odd and maps to 97. The second step is 0
        // + 41 = 41, also odd, so the default arm returns the value.
        int step = callSequence + 33;
        counterB = step % 128;
        long weatherCacheTime;
        switch (step % 2 == 0 ? 48 : 97) {
            case 97:
                weatherCacheTime = this.weatherCacheTime;
                break;
            default:
                weatherCacheTime = this.weatherCacheTime;
                try {
                    int fault = 74 / 0;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
        int step2 = callSequence + 41;
        counterB = step2 % 128;
        switch (step2 % 2 == 0 ? 1 : 0) {
            case 1:
                try {
                    int length = ((Object[]) null).length;
                    return weatherCacheTime;
                } catch (Throwable th2) {
                    throw th2;
                }
            default:
                return weatherCacheTime;
        }
    }

    /**
     * Updates the weather cache time.
     */
    public final void setWeatherCacheTime(long weatherCacheTime) {
        int invokeIndex = 2 % 2;
        // From counterB = 1, callSequence becomes 82. The second step reads counterB again, giving
        // 80, which is even and maps to 83, the plain return.
        int step = counterB + 81;
        callSequence = step % 128;
        if (step % 2 != 0) {
        }
        this.weatherCacheTime = weatherCacheTime;
        saveSetting("weatherCacheTime", Long.valueOf(weatherCacheTime));
        int step2 = counterB + 79;
        callSequence = step2 % 128;
        switch (step2 % 2 != 0 ? 60 : 83) {
            case 60:
                try {
                    int fault = 63 / 0;
                    return;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                return;
        }
    }

    /**
     * Returns the cached call info.
     */
    public final String getCallInfoCache() {
        int invokeIndex = 2 % 2;
        // From counterB = 1, callSequence becomes 24 and then 44. The even 44 selects the default
        // arm, which returns the cached string.
        int step = counterB + 23;
        callSequence = step % 128;
        if (step % 2 != 0) {
        }
        String callInfoCache = this.callInfoCache;
        int step2 = counterB + 43;
        callSequence = step2 % 128;
        switch (step2 % 2 != 0 ? 1 : 0) {
            case 1:
                try {
                    int length = ((Object[]) null).length;
                    return callInfoCache;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                return callInfoCache;
        }
    }

    /**
     * Persists the cached call info.
     */
    public final void setCallInfoCache(String callInfoCache) {
        int invokeIndex = 2 % 2;
        // From callSequence = 0, counterB becomes 61. Then 61 + 121 = 182 wraps to 54, which is
        // even and maps to 92, the plain return.
        int step = callSequence + 61;
        counterB = step % 128;
        if (step % 2 == 0) {
        }
        this.callInfoCache = callInfoCache;
        saveSetting("callInfoCache", callInfoCache);
        int step2 = counterB + 121;
        callSequence = step2 % 128;
        switch (step2 % 2 != 0 ? 88 : 92) {
            case 88:
                try {
                    int fault = 62 / 0;
                    return;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                return;
        }
    }

    /**
     * Persists the facts cache.
     */
    public final void setFactsCache(String factsCache) {
        int invokeIndex = 2 % 2;
        // From counterB = 1, callSequence becomes 62 and then 60. The even 60 maps to 8, the plain
        // return after factsCache is assigned and saved.
        int step = counterB + 61;
        callSequence = step % 128;
        if (step % 2 != 0) {
        }
        this.factsCache = factsCache;
        saveSetting("factsCache", factsCache);
        int step2 = counterB + 59;
        callSequence = step2 % 128;
        switch (step2 % 2 != 0 ? 48 : 8) {
            case 48:
                try {
                    int length = ((Object[]) null).length;
                    return;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                return;
        }
    }

    /**
     * Advances, persists and returns the rseq counter.
     */
    public final String nextRseq() {
        int invokeIndex = 2 % 2;
        // nextRseq writes only counterB. Repeated calls with no other accessor in between
        // therefore read the same callSequence and take the same arm each time.
        int step = callSequence + 3;
        counterB = step % 128;
        String sequence;
        switch (step % 2 == 0 ? 86 : 46) {
            case 86:
                // When step is even, rseq keeps its value but is still saved and returned. For
                // example, callSequence = 1 gives step 4, so two calls can return the same string.
                rseq *= 1;
                saveSetting("rseq", Integer.valueOf(rseq));
                sequence = String.valueOf(rseq);
                break;
            default:
                // When step is odd, rseq is advanced. For example, callSequence = 0 gives step 3,
                // rseq goes from 0 to 1, and "1" is saved and returned.
                rseq++;
                saveSetting("rseq", Integer.valueOf(rseq));
                sequence = String.valueOf(rseq);
                break;
        }
        return sequence;
    }

    /**
     * Returns the cfgSrvHandshakeEX flag.
     */
    public final boolean isCfgSrvHandshakeEX() {
        int invokeIndex = 2 % 2;
        // From counterB = 1 the step is 118, which is even, so case 0 just copies backgroundRun.
        int step = counterB + 117;
        callSequence = step % 128;
        boolean backgroundRun;
        switch (step % 2 != 0 ? 1 : 0) {
            case 0:
                backgroundRun = this.backgroundRun;
                break;
            default:
                backgroundRun = this.backgroundRun;
                try {
                    ((ClientConfig) null).superHashCode();
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
        return backgroundRun;
    }

    /**
     * Sets and persists the cfgSrvHandshakeEX flag.
     */
    public final void setCfgSrvHandshakeEX(boolean backgroundRun) {
        int invokeIndex = 2 % 2;
        // From counterB = 1 the step is 22, which is even, so case 0 assigns backgroundRun and
        // saves it.
        int step = counterB + 21;
        callSequence = step % 128;
        switch (step % 2 != 0 ? 1 : 0) {
            case 0:
                this.backgroundRun = backgroundRun;
                // The stored key is cfgSrvHandshakeEX even though the field is backgroundRun, so
                // anything reading the stored value has to use that key.
                saveSetting("cfgSrvHandshakeEX", Boolean.valueOf(backgroundRun));
                break;
            default:
                this.backgroundRun = backgroundRun;
                saveSetting("cfgSrvHandshakeEX", Boolean.valueOf(backgroundRun));
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
        // 22 + 109 = 131 wraps to 3, which is odd and maps to 82, the plain return.
        int step2 = callSequence + 109;
        counterB = step2 % 128;
        switch (step2 % 2 == 0 ? 35 : 82) {
            case 35:
                try {
                    int fault = 47 / 0;
                    return;
                } catch (Throwable th2) {
                    throw th2;
                }
            default:
                return;
        }
    }

    /**
     * Returns the cfgIIFB flag.
     */
    public final boolean isCfgIIFB() {
        int invokeIndex = 2 % 2;
        // From counterB = 1, callSequence becomes 82. Then 82 + 87 = 169 wraps to 41, which is
        // odd, so case 0 returns alternateMode.
        int step = counterB + 81;
        callSequence = step % 128;
        if (step % 2 != 0) {
        }
        boolean cfgIIFB = alternateMode;
        int step2 = callSequence + 87;
        counterB = step2 % 128;
        switch (step2 % 2 == 0 ? 1 : 0) {
            case 0:
                return cfgIIFB;
            default:
                try {
                    int length = ((Object[]) null).length;
                    return cfgIIFB;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    /**
     * Sets, forwards and persists the cfgIIFB flag.
     */
    public final void setCfgIIFB(boolean alternateMode) {
        int invokeIndex = 2 % 2;
        // From callSequence = 0 the step is 5, which is odd, so the default arm runs.
        int step = callSequence + 5;
        counterB = step % 128;
        switch (step % 2 == 0 ? 1 : 0) {
            case 1:
                this.alternateMode = alternateMode;
                DebugLog.setIIFB(alternateMode);
                saveSetting("cfgIIFB", Boolean.valueOf(alternateMode));
                try {
                    int fault = 90 / 0;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                this.alternateMode = alternateMode;
                // DebugLog is given the new value before it is passed to saveSetting, so the
                // logger and the field already agree when the save runs.
                DebugLog.setIIFB(alternateMode);
                saveSetting("cfgIIFB", Boolean.valueOf(alternateMode));
                break;
        }
    }

    /**
     * Returns the cfgQWCB flag.
     */
    public final boolean isCfgQWCB() {
        int invokeIndex = 2 % 2;
        // From callSequence = 0, counterB becomes 123 and then 115. Both come from the unchanged
        // callSequence, and neither affects the returned flag.
        int step = callSequence + 123;
        counterB = step % 128;
        if (step % 2 == 0) {
        }
        boolean cfgQWCB = this.cfgQWCB;
        int step2 = callSequence + 115;
        counterB = step2 % 128;
        if (step2 % 2 == 0) {
        }
        return cfgQWCB;
    }

    /**
     * Sets, forwards and persists the cfgQWCB flag.
     */
    public final void setCfgQWCB(boolean z) {
        int invokeIndex = 2 % 2;
        // From counterB = 1 the step is 96, which is even, so the default arm runs.
        int step = counterB + 95;
        callSequence = step % 128;
        switch (step % 2 != 0 ? 1 : 0) {
            case 1:
                cfgQWCB = z;
                DebugLog.setQWCB(z);
                saveSetting("cfgQWCB", Boolean.valueOf(z));
                try {
                    int fault = 48 / 0;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                cfgQWCB = z;
                // As in setCfgIIFB, DebugLog receives the flag first, and then it is stored under
                // key cfgQWCB.
                DebugLog.setQWCB(z);
                saveSetting("cfgQWCB", Boolean.valueOf(z));
                break;
        }
    }
}
