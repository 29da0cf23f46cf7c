/*
 * Persists the SDK's communication and reporting state in SharedPreferences. Each setter updates
 * an in-memory field and writes it through savePref, either to the plain store named
 * cdo_config_stats or to the inherited secure store. loadSettings restores those fields once, at
 * construction. The server address, search settings and billing info are kept as JSON strings and
 * parsed lazily, each under its own lock. Repeated communication failures and the kill-staging
 * switch both fall back to a single default server URL through updateServerAddress, and
 * canPerformSearch rate-limits searches using a persisted counter and timestamp.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.data.ServerAddress;
import com.calldorado.search.Search;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ProductInfo;

/**
 * Relies on BaseConfig for prefs, securePrefs, PrefsProvider and saveValue. Most values go to the
 * plain store. Staging, server address, ad id, search throttle, kill staging, distribution partner
 * and billing info are read from or written to the secure store.
 */
public class CommunicationConfig extends BaseConfig {
    public static final String TAG = "CommunicationConfig";
    /**
     * Key for calltime in the plain store, kept in a field so loadSettings and setCalltime use the
     * same spelling.
     */
    private final String callTimeKey = "calltime";
    /**
     * Count of consecutive communication failures, persisted under pendingCommFailedNew and
     * cleared once it exceeds 10.
     */
    private int pendingCommFailed = 0;
    private int searchCount;
    private Search search;
    /**
     * Default number of searches allowed per 60-second window, used only when the secure store
     * holds no searchThrottle value.
     */
    private int searchThrottle = 4;
    /**
     * Epoch milliseconds of the most recent allowed search. loadSettings defaults it to the load
     * time when nothing is stored, so a fresh install starts its window at construction.
     */
    private long lastSearch;
    private boolean manualSearch;
    private boolean wsfEnabled;
    /**
     * Cached parse of the secure serverAdresse JSON. Null means nothing has been parsed yet or
     * nothing usable is stored. Access is guarded by serverAddressLock.
     */
    private ServerAddress serverAddress = null;
    private long latestDauReportedTimestamp = 0;
    private long latestMauReportedTimestamp = 0;
    private long latestGestureEventReportedTimestamp;
    private boolean tryHandshakeAgain = true;
    private long lastDauTs = 0;
    private long lastDiauTs = 0;
    private long lastMauTs = 0;
    private long lastMiauTs = 0;
    /**
     * Index into the server address list. Both updateServerAddress and setServerUrl reset it to 0
     * whenever they replace the list.
     */
    private int serverAddressPointer = 0;
    private final Object serverAddressLock = new Object();
    private Object searchLock = new Object();
    /**
     * In-memory ad id that getAdid falls back to when the secure store returns an empty string.
     */
    private String adid = null;
    private int sstid = 0;
    private final Object billingInfoLock = new Object();
    private int cstid = 0;
    private boolean newXmlLoaded = false;
    private String syncTrigger = "";
    /**
     * Defaults to 10000 ms until a stored cfgCTx value replaces it in loadSettings.
     */
    private int completedCallTimeExtendedMs = 10000;
    /**
     * Counter behind nextRequestSequence, persisted under the key rseq so numbering continues
     * across restarts.
     */
    private int requestSequence = 0;
    private int previousVersion = 0;
    private int previousMajorVersionDigit = 0;
    private int previousMinorVersionDigit = 0;
    private int previousRevisionVersionDigit = 0;
    private int previousBuildNumberDigit = 0;
    /**
     * Lazily parsed from the secure billingInfo JSON and guarded by billingInfoLock.
     */
    private ProductInfo billingInfo = null;
    /**
     * Value isKillStaging returns when the secure store has no killStaging key.
     */
    private boolean killStagingDefault = false;
    private boolean staging = false;
    private int calltime = 0;
    private boolean resumeSync = true;
    private long endTiming = 0;
    private long initTiming = 0;
    private boolean appVersionSent = false;
    private boolean serverForceDefaultUI = false;
    private boolean darkModeUI = false;
    private long dispatchEventsInterval = 4;
    boolean firstTimeCall = true;
    private String updateOptinTimestamps = "";
    private String googlePlayReferral;
    private boolean googlePlayReferralSent;
    private boolean umlautEnabled = false;
    private boolean umlautConnectivityTest = false;
    private boolean umlautCoverageMapper = false;
    private boolean umlautVoice = false;
    private boolean umlautAppUsage = false;
    private boolean umlautTrafficAnalyzer = false;
    private boolean umlautWifiScan = false;
    private boolean umlautTraceRoute = false;
    private boolean umlautBackgroundTest = false;
    private long lastTimeTopicSend = 0;
    /**
     * Defaults to 60 until loadSettings reads a stored newsFetchInterval.
     */
    private int newsFetchInterval = 60;

    /**
     * Binds prefs to the private cdo_config_stats store after the superclass constructor, then
     * calls loadSettings. That method also reads securePrefs and may write a default server
     * address, so both stores must be usable by the time it runs.
     */
    public CommunicationConfig(Context context) {
        super(context);
        prefs = context.getSharedPreferences("cdo_config_stats", Context.MODE_PRIVATE);
        loadSettings();
    }

    private int getSearchCount() {
        return searchCount;
    }

    /**
     * Persists asynchronously to the plain store. canPerformSearch depends on this value surviving
     * between calls.
     */
    private void setSearchCount(int searchCount) {
        this.searchCount = searchCount;
        savePref("searchCount", searchCount, true, false);
    }

    private long getLastSearch() {
        return lastSearch;
    }

    private void setLastSearch(long lastSearch) {
        this.lastSearch = lastSearch;
        savePref("lastSearch", lastSearch, true, false);
    }

    /**
     * Picks the secure or plain store and hands the write to the inherited saveValue, passing
     * isAsync through unchanged. Updating the matching in-memory field is left to each caller.
     */
    void savePref(String key, Object value, boolean isAsync, boolean isSecured) {
        SharedPreferences prefs = isSecured ? this.securePrefs : this.prefs;
        saveValue(key, value, isAsync, prefs);
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * Passes each field's current value as the default, so a missing key keeps the declared
     * initial value. Several keys differ from their field names (pendingCommFailedNew,
     * serverAdressePointer, latestDauReportedtimestamp, cfgCTx, rseq), and renaming one would
     * orphan the stored data.
     */
    void loadSettings() {
        darkModeUI = prefs.getBoolean("darkModeUI", darkModeUI);
        wsfEnabled = prefs.getBoolean("wsf", false);
        pendingCommFailed = prefs.getInt("pendingCommFailedNew", pendingCommFailed);
        manualSearch = prefs.getBoolean("manualSearch", false);
        // When no search has been recorded, the window starts now, so the first minute after
        // install is measured from this load.
        lastSearch = prefs.getLong("lastSearch", System.currentTimeMillis());
        searchCount = prefs.getInt("searchCount", 0);
        serverAddressPointer = prefs.getInt("serverAdressePointer", serverAddressPointer);
        latestDauReportedTimestamp = prefs.getLong("latestDauReportedtimestamp", latestDauReportedTimestamp);
        latestMauReportedTimestamp = prefs.getLong("latestMauReportedTimestamp", latestMauReportedTimestamp);
        latestGestureEventReportedTimestamp = prefs.getLong("latestGestureEventReportedTimestamp", latestGestureEventReportedTimestamp);
        tryHandshakeAgain = prefs.getBoolean("tryHandshakeAgain", tryHandshakeAgain);
        lastDauTs = prefs.getLong("lastDauTs", lastDauTs);
        lastDiauTs = prefs.getLong("lastDiauTs", lastDiauTs);
        lastMauTs = prefs.getLong("lastMauTs", lastMauTs);
        lastMiauTs = prefs.getLong("lastMiauTs", lastMiauTs);
        cstid = prefs.getInt("cstid", cstid);
        // Read from the secure store because setStaging writes it there; reading the plain store
        // would always return the default.
        staging = securePrefs.getBoolean("staging", staging);
        sstid = prefs.getInt("sstid", sstid);
        syncTrigger = prefs.getString("syncTrigger", "");
        googlePlayReferral = prefs.getString("googlePlayReferral", null);
        googlePlayReferralSent = prefs.getBoolean("googlePlayReferralSent", false);

        calltime = prefs.getInt(callTimeKey, calltime);
        completedCallTimeExtendedMs = prefs.getInt("cfgCTx", completedCallTimeExtendedMs);
        newXmlLoaded = prefs.getBoolean("newXmlLoaded", newXmlLoaded);
        requestSequence = prefs.getInt("rseq", requestSequence);
        resumeSync = prefs.getBoolean("resumeSync", resumeSync);

        endTiming = prefs.getLong("endTiming", endTiming);
        initTiming = prefs.getLong("initTiming", initTiming);
        appVersionSent = prefs.getBoolean("appVersionSent", appVersionSent);
        serverForceDefaultUI = prefs.getBoolean("serverForceDefaultUI", serverForceDefaultUI);
        dispatchEventsInterval = prefs.getLong("dispatchEventsInterval", dispatchEventsInterval);
        firstTimeCall = prefs.getBoolean("firstTimeCall", firstTimeCall);
        updateOptinTimestamps = prefs.getString("updateOptinTimestamps", updateOptinTimestamps);

        this.umlautEnabled = prefs.getBoolean("umlautEnabled", umlautEnabled);
        this.umlautConnectivityTest = prefs.getBoolean("umlautConnectivityTest", umlautConnectivityTest);
        this.umlautCoverageMapper = prefs.getBoolean("umlautCoverageMapper", umlautCoverageMapper);
        this.umlautVoice = prefs.getBoolean("umlautVoice", umlautVoice);
        this.umlautAppUsage = prefs.getBoolean("umlautAppUsage", umlautAppUsage);
        this.umlautTrafficAnalyzer = prefs.getBoolean("umlautTrafficAnalyzer", umlautTrafficAnalyzer);
        this.umlautWifiScan = prefs.getBoolean("umlautWifiScan", umlautWifiScan);
        this.umlautTraceRoute = prefs.getBoolean("umlautTraceRoute", umlautTraceRoute);
        this.umlautBackgroundTest = prefs.getBoolean("umlautBackgroundTest", umlautBackgroundTest);
        this.lastTimeTopicSend = prefs.getLong("lastTimeTopicSend", lastTimeTopicSend);
        newsFetchInterval = prefs.getInt("newsFetchInterval",newsFetchInterval);

        previousVersion = prefs.getInt("previousVersion", previousVersion);
        previousMajorVersionDigit = prefs.getInt("previousMajorVersionDigit", previousMajorVersionDigit);
        previousMinorVersionDigit = prefs.getInt("previousMinorVersionDigit", previousMinorVersionDigit);
        previousRevisionVersionDigit = prefs.getInt("previousRevisionVersionDigit", previousRevisionVersionDigit);
        previousBuildNumberDigit = prefs.getInt("previousBuildNumberDigit", previousBuildNumberDigit);

        // A previousVersion of 0 means no version has been recorded, so the current one is stored
        // once. A nonzero stored value is left untouched here.
        try {
            if (previousVersion == 0) {
                storeCurrentVersion();
            }
        } catch (NumberFormatException e) {
            // keep the defaults when the version is not numeric
        }
        // With nothing stored, or unparseable JSON, a single-entry list holding the current
        // default URL is created and persisted.
        if (getServerAddress() == null) {
            updateServerAddress(false);
        }
    }

    /**
     * Copies flags from two legacy stores into the current ones. Each read falls back to the value
     * already stored, so a second run does not clear a flag that was set earlier.
     */
    @Override
    void migrateLegacyPrefs(SharedPreferences old, SharedPreferences oldConfig) {

        // Only the exact strings true or false change the flag; an empty or any other value leaves
        // the loaded one in place.
        String umlautEnabledSaved = oldConfig.getString("cdo_thirdparty;enable-umlaut", "");
        if(umlautEnabledSaved.equals("true") || umlautEnabledSaved.equals("false"))
            setUmlautEnabled(Boolean.parseBoolean(umlautEnabledSaved));

        setFirstTimeCall(old.getBoolean("isFirstTimeCall", firstTimeCall));

        //first aftercall, first handshake, first sdk_start_event
        SharedPreferences prefs = PrefsProvider.getSharedPreferences("conversion_prefs", 0);
        boolean firstAftercallStatSent = old.getBoolean("firstAftercallStatSent", prefs.getBoolean("firstAftercallStatSent", false));
        prefs.edit().putBoolean("firstAftercallStatSent", firstAftercallStatSent).apply();

        boolean wasFirstHandshakeReported = old.getBoolean("wasFirstHandshakeReported", prefs.getBoolean("firstHandshakeSent", false));
        prefs.edit().putBoolean("firstHandshakeSent", wasFirstHandshakeReported).apply();

        // The first-start flag is written to two stores: as first_init_start_call in
        // cdo_test_converstion_stat and as firstCdoInitSent in conversion_prefs.
        boolean wasFirstSdkStartReported = old.getBoolean("wasFirstSdkStartReported", prefs.getBoolean("firstCdoInitSent", false));
        PrefsProvider.getSharedPreferences("cdo_test_converstion_stat", 0).edit().putBoolean("first_init_start_call", wasFirstSdkStartReported).apply();
        prefs.edit().putBoolean("firstCdoInitSent", wasFirstSdkStartReported).apply();

        //retention stats
        boolean was_7_day_retention_reported = old.getBoolean("was_7_day_retention_reported",get7DaysRetentionReported());
        boolean was_14_day_retention_reported = old.getBoolean("was_14_day_retention_reported",get14DaysRetentionReported());
        boolean was_30_day_retention_reported = old.getBoolean("was_30_day_retention_reported",get30DaysRetentionReported());
        set7DaysRetentionReported(was_7_day_retention_reported);
        set14DaysRetentionReported(was_14_day_retention_reported);
        set30DaysRetentionReported(was_30_day_retention_reported);
    }

    public int getNewsFetchInterval() {
        return newsFetchInterval;
    }
    public void setNewsFetchInterval(int interval) {
        newsFetchInterval = interval;
        // Written asynchronously to the plain store. The value is taken as given, with no range
        // check.
        savePref("newsFetchInterval", interval, true, false);
    }


    public long getLastTimeTopicSend() {
        return lastTimeTopicSend;
    }

    public void setLastTimeTopicSend(long time) {
        lastTimeTopicSend = time;
        savePref("lastTimeTopicSend", time, true, false);
    }

    public boolean isWsf() {
        return wsfEnabled;
    }

    public void setWsf(boolean on) {
        wsfEnabled = on;
        savePref("wsf", on, true, false);
    }

    // After more than 10 failures the default server address is restored
    public void incrementPendingCommFailed() {
        // Example: the eleventh consecutive failure makes the counter 11, which exceeds 10, so it
        // is zeroed, the default address is restored and 0 is stored. The tenth failure only
        // stores 10.
        pendingCommFailed++;
        ALog.INSTANCE.d(TAG, "pendingCommFailed" + pendingCommFailed);
        if (pendingCommFailed > 10) {
            pendingCommFailed = 0;
            updateServerAddress(true);

        }
        // Saved after the possible reset so the stored count always matches the in-memory one.
        savePref("pendingCommFailedNew", pendingCommFailed, true, false);
    }

    public void resetPendingCommFailed() {
        pendingCommFailed = 0;
        savePref("pendingCommFailedNew", 0, true, false);
    }

    /**
     * Replaces the server list with a one-entry list holding the shared default URL and moves the
     * pointer back to 0. With reset true, that shared default is first overwritten with a fixed
     * URL, which discards any default set elsewhere.
     */
    public void updateServerAddress(boolean reset) {
        if (reset) {
            CalldoradoApplication.defaultServerUrl = "https://traffic.example";
        }
        List<String> serverAddressList = new ArrayList<>();
        serverAddressList.add(CalldoradoApplication.defaultServerUrl);
        // ServerAddress is built from two "0" strings and the list. getServerAddressId later
        // returns whatever getSaid reports for it.
        setServerAddress(new ServerAddress("0", "0", serverAddressList));
        setServerAddressPointer(0);
    }

    /**
     * Same replacement as updateServerAddress, but uses the given URL and leaves the shared
     * default untouched.
     */
    public void setServerUrl(String url) {
        List<String> serverAddressList = new ArrayList<>();
        serverAddressList.add(url);
        setServerAddress(new ServerAddress("0", "0", serverAddressList));
        setServerAddressPointer(0);
    }

    // Lazily parsed from the JSON string stored under "search"
    public Search getSearch2() {
        // Returns the cached Search when present. Otherwise it parses under searchLock. An empty
        // store or a JSON error leaves the cache null, so the next call tries again.
        ALog.INSTANCE.d(TAG, "getSearch");
        synchronized (searchLock) {
            if (search == null) {
                try {
                    String tmp = prefs.getString("search", "");
                    if (tmp != null && !tmp.isEmpty()) {
                        ALog.INSTANCE.d(TAG, "ServerConfig search " + tmp);
                        JSONObject jsonObject = new JSONObject(tmp);
                        ALog.INSTANCE.d(TAG, "jsonServerSearch onCreateConfig: " + jsonObject);

                        search = Search.fromJson(jsonObject);
                        ALog.INSTANCE.d(TAG, "search getSearch(): " + Search.toJson(search));
                    }
                } catch (JSONException e) {
                    ALog.INSTANCE.d(TAG, "getSearch crash");
                    e.printStackTrace();
                    search = null;
                }
            }
        }
        return search;
    }

    /**
     * Changes the cache and the stored JSON under the same lock as getSearch2, so a concurrent
     * parse cannot interleave with the update. The write is synchronous. Null is stored as an
     * empty string, which getSearch2 treats as absent.
     */
    public void setSearch(Search search, String from) {
        ALog.INSTANCE.d(TAG, "setSearch: from=" + from + ", search=" + search);
        synchronized (searchLock) {
            this.search = search;
            if (search != null) {
                savePref("search", String.valueOf(Search.toJson(search)), false, false);
            } else {
                savePref("search", "", false, false);
            }
        }
    }

    public int getServerAddressPointer() {
        return serverAddressPointer;
    }

    /**
     * Stored under the key serverAdressePointer, the same spelling loadSettings reads.
     */
    public void setServerAddressPointer(int pos) {
        this.serverAddressPointer = pos;
        savePref("serverAdressePointer", pos, true, false);
    }

    /**
     * Parses the secure serverAdresse JSON once under serverAddressLock and caches the result. An
     * empty string or malformed JSON yields null, and the next call retries the parse.
     */
    public ServerAddress getServerAddress() {
        synchronized (serverAddressLock) {
            if (serverAddress == null) {
                try {
                    String tmp = securePrefs.getString("serverAdresse", "");
                    if (tmp != null && !tmp.isEmpty()) {
                        serverAddress = ServerAddress.fromJson(new JSONObject(tmp));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    serverAddress = null;
                }
            }
        }
        return serverAddress;
    }

    /**
     * Writes the secure store synchronously. Null is stored as an empty string, which
     * getServerAddress reads back as absent.
     */
    public void setServerAddress(ServerAddress serverAddress) {
        synchronized (serverAddressLock) {
            this.serverAddress = serverAddress;
            if (serverAddress != null) {
                savePref("serverAdresse", String.valueOf(ServerAddress.toJson(serverAddress)), false, true);
            } else {
                savePref("serverAdresse", "", false, true);
            }
        }
    }

    /**
     * Returns null, not an empty list, when no server address can be loaded.
     */
    public List getServerAddressUrls() {
        ServerAddress sa = getServerAddress();
        if (sa != null) {
            return sa.getAddresses();
        } else {
            return null;
        }
    }

    /**
     * Falls back to the string "0" when no server address is available.
     */
    public String getServerAddressId() {
        ServerAddress sa = getServerAddress();
        return (sa != null ? sa.getSaid() : "0");
    }

    public int getSearchThrottle() {
        // Reads the secure store on every call, defaulting to 4, so a stored throttle takes effect
        // immediately.
        return securePrefs.getInt("searchThrottle", searchThrottle);
    }

    /**
     * Only the secure store is written, because getSearchThrottle never reads the field.
     */
    public void setSearchThrottle(int searchThrottle) {
        savePref("searchThrottle", searchThrottle, true, true);
    }

    /**
     * Allows up to getSearchThrottle searches while the gaps between allowed searches stay within
     * 60000 ms; a longer gap resets the count to 0. Example with throttle 4: four quick calls
     * return true and raise the count to 4. A fifth call 20 s after the last allowed one returns
     * false and logs 40 sec remaining. Only allowed searches move lastSearch, so the window runs
     * from the most recent allowed search.
     */
    public boolean canPerformSearch() {
        long now = System.currentTimeMillis();
        long lastSearch = now - getLastSearch();
        ALog.INSTANCE.d(TAG, "Settings searchCount=" + getSearchCount());
        if (lastSearch > 60000) {
            setSearchCount(0);
            ALog.INSTANCE.d(TAG, "Resetting searchCount=" + getSearchCount());
        }
        if (getSearchCount() < getSearchThrottle()) {
            setSearchCount(getSearchCount() + 1);
            setLastSearch(now);
            return true;
        }

        // The remaining time is only converted to seconds when positive, and it is used only for
        // the log message.
        long remaining = 60000 - lastSearch;
        if (remaining > 0) {
            remaining = remaining / 1000;
        }
        ALog.INSTANCE.i(TAG, "Time until next possible search: " + remaining + " sec");
        return false;
    }

    public void setManualSearch(boolean manualSearch) {
        this.manualSearch = manualSearch;
        savePref("manualSearch", manualSearch, true, false);
    }

    public boolean isManualSearch() {
        return manualSearch;
    }

    public long getLatestDauReportedTimestamp() {
        return latestDauReportedTimestamp;
    }

    /**
     * Key spelled latestDauReportedtimestamp with a lowercase t, matching loadSettings.
     */
    public void setLatestDauReportedTimestamp(long time) {
        latestDauReportedTimestamp = time;
        savePref("latestDauReportedtimestamp", time, true, false);
    }

    public long getLatestGestureEventReportedTimestamp() {
        return latestGestureEventReportedTimestamp;
    }

    public void setLatestGestureEventReportedTimestamp(long latestGestureEventReportedTimestamp) {
        this.latestGestureEventReportedTimestamp = latestGestureEventReportedTimestamp;
        savePref("latestGestureEventReportedTimestamp", latestGestureEventReportedTimestamp, true, false);
    }

    public long getLatestMauReportedTimestamp() {
        return latestMauReportedTimestamp;
    }

    public void setLatestMauReportedTimestamp(long time) {
        latestMauReportedTimestamp = time;
        savePref("latestMauReportedTimestamp", time, true, false);
    }

    public long getLastDauTs() {
        ALog.INSTANCE.d(TAG, "returning lastDau: " + lastDauTs);
        return lastDauTs;
    }

    public void setLastDauTs(long lastDauTs) {
        ALog.INSTANCE.d(TAG, "Saving Dau: " + lastDauTs);
        this.lastDauTs = lastDauTs;
        savePref("lastDauTs", lastDauTs, true, false);
    }

    public long getLastDiauTs() {
        return lastDiauTs;
    }

    public void setLastDiauTs(long ldiauts) {
        this.lastDiauTs = ldiauts;
        savePref("lastDiauTs", ldiauts, true, false);
    }

    public long getLastMauTs() {
        return lastMauTs;
    }

    public void setLastMauTs(long lmauts) {
        this.lastMauTs = lmauts;
        savePref("lastMauTs", lmauts, true, false);
    }

    public long getLastMiauTs() {
        return lastMiauTs;
    }

    public void setLastMiauTs(long lmiauts) {
        this.lastMiauTs = lmiauts;
        savePref("lastMiauTs", lmiauts, true, false);
    }

    public int getPreviousVersion() {
        return previousVersion;
    }

    public int getPreviousMajorVersionDigit() {
        return previousMajorVersionDigit;
    }

    public int getPreviousMinorVersionDigit() {
        return previousMinorVersionDigit;
    }

    /**
     * Splits the fixed version string on dots and stores up to four numeric parts. For 9.0.3.4172
     * these are major 9, minor 0, revision 3 and build 4172. Parts that are not all digits are
     * skipped, and parts past the fourth are ignored.
     */
    public void storeCurrentVersion() {
        String tempString;

        tempString = "9.0.3.4172";
        String[] splitdigits = tempString.split("\\.");
        if (splitdigits.length > 0) {
            for (int i = 0; i < splitdigits.length; i++) {
                String tmp = splitdigits[i];
                if (tmp.matches("\\d+")) {
                    switch (i) {
                        case 0:
                            previousMajorVersionDigit = Integer.parseInt(tmp);
                            savePref("previousMajorVersionDigit", previousMajorVersionDigit, true, false);
                            break;
                        case 1:
                            previousMinorVersionDigit = Integer.parseInt(tmp);
                            savePref("previousMinorVersionDigit", previousMinorVersionDigit, true, false);
                            break;
                        case 2:
                            previousRevisionVersionDigit = Integer.parseInt(tmp);
                            savePref("previousRevisionVersionDigit", previousRevisionVersionDigit, true, false);
                            break;
                        case 3:
                            previousBuildNumberDigit = Integer.parseInt(tmp);
                            savePref("previousBuildNumberDigit", previousBuildNumberDigit, true, false);
                            break;

                    }
                }
            }
        }
        // Joins the digits rather than combining them numerically, so 9.0.3.4172 becomes 9034172.
        // A non-digit part would throw NumberFormatException here, and loadSettings catches it.
        previousVersion = Integer.parseInt(tempString.replaceAll("\\.", ""));
        savePref("previousVersion", previousVersion, true, false);
    }

    public long getCompletedCallTimeExtendedMs() {
        return completedCallTimeExtendedMs;
    }

    public void setCompletedCallTimeExtendedMs(int completedCallTimeExtendedMs) {
        this.completedCallTimeExtendedMs = completedCallTimeExtendedMs;
        savePref("cfgCTx", completedCallTimeExtendedMs, true, false);
    }

    /**
     * Increments, then persists synchronously before returning, so the number is saved before the
     * caller uses it. On a fresh store the first call returns "1".
     */
    public String nextRequestSequence() {

        requestSequence++;

        savePref("rseq", requestSequence, false, false);

        return String.valueOf(requestSequence);
    }

    public int getCalltime() {
        return calltime;
    }

    public void setCalltime(int calltime) {
        this.calltime = calltime;
        savePref(callTimeKey, calltime, true, false);
    }

    /**
     * Returns "0" when no billing info can be parsed, mirroring getServerAddressId.
     */
    public String getBillingInfoId() {
        ProductInfo bi = getBillingInfo();
        if (bi != null) {
            return bi.getSuid();
        } else {
            return "0";
        }
    }

    public List getBillingInfoUrls() {
        ProductInfo bi = getBillingInfo();
        if (bi != null) {
            return bi.getSkus();
        } else {
            return null;
        }
    }

    /**
     * Parses the secure billingInfo JSON once under billingInfoLock. The cache stays null while
     * the stored string is empty or malformed, so each call retries.
     */
    public ProductInfo getBillingInfo() {
        synchronized (billingInfoLock) {
            if (billingInfo == null) {
                try {
                    String tmp = securePrefs.getString("billingInfo", "");
                    if (tmp != null && !tmp.isEmpty()) {
                        billingInfo = ProductInfo.fromJson(new JSONObject(tmp));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    billingInfo = null;
                }
            }
        }
        return billingInfo;
    }

    public int getCstid() {
        return cstid;
    }

    public void setCstid(int cstid) {
        this.cstid = cstid;
        savePref("cstid", cstid, true, false);
    }

    public int getSstid() {
        return sstid;
    }

    public void setSstid(int sstid) {
        this.sstid = sstid;
        savePref("sstid", sstid, true, false);
    }

    public boolean isNewXmlLoaded() {
        return newXmlLoaded;
    }

    public void setNewXmlLoaded(boolean newXmlLoaded) {
        this.newXmlLoaded = newXmlLoaded;
        savePref("newXmlLoaded", newXmlLoaded, true, false);
    }

    /**
     * Prefers the id in the secure store, then the in-memory one. When both are empty, it
     * generates a random UUID and stores it through setAdid, so later calls return the same id.
     */
    public String getAdid() {

        String adid = securePrefs.getString("adidString", "");

        if (adid.length() == 0 && this.adid != null) {
            adid = this.adid;
        }

        if (adid.length() == 0) {
            adid = UUID.randomUUID().toString();
            setAdid(adid);
        }

        return adid;

    }

    /**
     * Writes asynchronously to the secure store and also keeps the in-memory copy that getAdid
     * falls back on.
     */
    public void setAdid(String adid) {
        this.adid = adid;
        savePref("adidString", adid, true, true);
    }

    public String getGooglePlayReferral() {
        return googlePlayReferral;
    }

    /**
     * A null referrer is passed through to savePref unchanged.
     */
    public void setGooglePlayReferral(String referrer) {
        this.googlePlayReferral = referrer;
        savePref("googlePlayReferral", referrer, true, false);
    }

    public boolean isGooglePlayReferralSent() {
        return googlePlayReferralSent;
    }

    public void setGooglePlayReferralSent(boolean googlePlayReferralSent) {
        this.googlePlayReferralSent = googlePlayReferralSent;
        savePref("googlePlayReferralSent", googlePlayReferralSent, true, false);
    }

    public boolean isStaging() {
        return staging;
    }

    /**
     * Written to the secure store, matching where loadSettings reads it.
     */
    public void setStaging(boolean staging) {
        this.staging = staging;
        savePref("staging", staging, true, true);
    }

    /**
     * Read from the secure store on each call rather than cached.
     */
    public boolean isKillStaging() {
        return securePrefs.getBoolean("killStaging", killStagingDefault);
    }

    /**
     * Whatever value is passed, this also resets the server list to the fixed default URL through
     * updateServerAddress(true).
     */
    public void setKillStaging(boolean killStaging) {
        savePref("killStaging", killStaging, true, true);
        updateServerAddress(true);
    }

    public String getSyncTrigger() {
        return syncTrigger;
    }

    public void setSyncTrigger(String syncTrigger) {
        this.syncTrigger = syncTrigger;
        savePref("syncTrigger", syncTrigger, true, false);
    }

    public String getDistributionPartnerId() {
        // Returns null when no distribution partner id has been stored.
        return securePrefs.getString("distributionPartnerId", null);
    }

    public void setDistributionPartnerId(String distributionPartnerId) {
        savePref("distributionPartnerId", distributionPartnerId, true, true);
    }

    public void setEndTiming(long endTiming) {
        this.endTiming = endTiming;
        savePref("endTiming", endTiming, true, false);
    }

    public long getInitTiming() {
        return initTiming;
    }

    public void setInitTiming(long initTiming) {
        this.initTiming = initTiming;
        savePref("initTiming", initTiming, true, false);
    }

    public boolean isAppVersionSent() {
        return appVersionSent;
    }

    public void setAppVersionSent(boolean appVersionSent) {
        this.appVersionSent = appVersionSent;
        savePref("appVersionSent", appVersionSent, true, false);
    }

    public void setServerForceDefaultUI(boolean serverForceDefaultUI) {
        this.serverForceDefaultUI = serverForceDefaultUI;
        savePref("serverForceDefaultUI", serverForceDefaultUI, true, false);
    }

    public boolean isServerForceDefaultUI() {
        return serverForceDefaultUI;
    }

    public void setDarkModeUI(boolean darkModeUI) {
        this.darkModeUI = darkModeUI;
        savePref("darkModeUI", darkModeUI, true, false);
    }

    /**
     * Until dark_mod_default_checked is true in the dark_mode_default_checked store, follows the
     * system night mode and passes it to the internal setDarkMode helper. Once that flag is set,
     * the stored darkModeUI is returned instead. An undefined night mode also falls back to the
     * stored value.
     */
    public boolean isDarkModeUI() {
        SharedPreferences prefs = PrefsProvider.getSharedPreferences("dark_mode_default_checked", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dark_mod_default_checked", false)) {
            return darkModeUI;
        } else {
            // Masking uiMode with UI_MODE_NIGHT_MASK isolates the night bits from the other
            // UI-mode bits before the comparison.
            switch (PrefsProvider.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_YES:
                    com.calldorado.CalldoradoInternal.setDarkMode(PrefsProvider, Boolean.TRUE);
                    return true;
                case Configuration.UI_MODE_NIGHT_NO:
                    com.calldorado.CalldoradoInternal.setDarkMode(PrefsProvider, Boolean.FALSE);
                    return false;
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                default:
                    return darkModeUI;
            }
        }
    }

    public boolean isFirstTimeCall() {
        return firstTimeCall;
    }

    /**
     * Called by migrateLegacyPrefs with the legacy isFirstTimeCall value, defaulting to the
     * current one.
     */
    public void setFirstTimeCall(boolean firstTimeCall) {
        this.firstTimeCall = firstTimeCall;
        savePref("firstTimeCall", firstTimeCall, true, false);
    }

    public String getUpdateOptinTimestamps() {
        return updateOptinTimestamps;
    }

    /**
     * The value is stored as a single string and is not parsed here.
     */
    public void setUpdateOptinTimestamps(String updateOptinTimestamps) {
        this.updateOptinTimestamps = updateOptinTimestamps;
        savePref("updateOptinTimestamps", updateOptinTimestamps, true, false);
    }

    //================================================================================
    // Retention Fire Stats
    //================================================================================
    public boolean get7DaysRetentionReported() {
        // Read straight from the plain store each time, without an in-memory field, so writes from
        // migrateLegacyPrefs are seen immediately.
        return prefs.getBoolean("7DaysRetentionFireStatSent", false);
    }

    public void set7DaysRetentionReported(boolean wasReported) {
        // Written synchronously, so the flag is stored before the method returns.
        savePref("7DaysRetentionFireStatSent", wasReported, false, false);
    }

    public boolean get14DaysRetentionReported() {
        return prefs.getBoolean("14DaysRetentionFireStatSent", false);
    }

    public void set14DaysRetentionReported(boolean wasReported) {
        savePref("14DaysRetentionFireStatSent", wasReported, false, false);
    }

    public boolean get30DaysRetentionReported() {
        return prefs.getBoolean("30DaysRetentionFireStatSent", false);
    }

    public void set30DaysRetentionReported(boolean wasReported) {
        savePref("30DaysRetentionFireStatSent", wasReported, false, false);
    }

    public boolean isUmlautEnabled() {
        return umlautEnabled;
    }

    /**
     * Each feature flag setter here follows the same pattern: update the field, then write
     * asynchronously to the plain store under the key loadSettings reads.
     */
    public void setUmlautEnabled(boolean umlautEnabled) {
        this.umlautEnabled = umlautEnabled;
        savePref("umlautEnabled", umlautEnabled, true, false);
    }

    public boolean isUmlautConnectivityTest() {
        return umlautConnectivityTest;
    }

    public void setUmlautConnectivityTest(boolean umlautConnectivityTest) {
        this.umlautConnectivityTest = umlautConnectivityTest;
        savePref("umlautConnectivityTest", umlautConnectivityTest, true, false);
    }

    public boolean isUmlautCoverageMapper() {
        return umlautCoverageMapper;
    }

    public void setUmlautCoverageMapper(boolean umlautCoverageMapper) {
        this.umlautCoverageMapper = umlautCoverageMapper;
        savePref("umlautCoverageMapper", umlautCoverageMapper, true, false);
    }

    public boolean isUmlautVoice() {
        return umlautVoice;
    }

    public void setUmlautVoice(boolean umlautVoice) {
        this.umlautVoice = umlautVoice;
        savePref("umlautVoice", umlautVoice, true, false);
    }

    public boolean isUmlautAppUsage() {
        return umlautAppUsage;
    }

    public void setUmlautAppUsage(boolean umlautAppUsage) {
        this.umlautAppUsage = umlautAppUsage;
        savePref("umlautAppUsage", umlautAppUsage, true, false);
    }

    public boolean isUmlautTrafficAnalyzer() {
        return umlautTrafficAnalyzer;
    }

    public void setUmlautTrafficAnalyzer(boolean umlautTrafficAnalyzer) {
        this.umlautTrafficAnalyzer = umlautTrafficAnalyzer;
        savePref("umlautTrafficAnalyzer", umlautTrafficAnalyzer, true, false);
    }

    public boolean isUmlautWifiScan() {
        return umlautWifiScan;
    }

    public void setUmlautWifiScan(boolean umlautWifiScan) {
        this.umlautWifiScan = umlautWifiScan;
        savePref("umlautWifiScan", umlautWifiScan, true, false);
    }

    public boolean isUmlautTraceRoute() {
        return umlautTraceRoute;
    }

    public void setUmlautTraceRoute(boolean umlautTraceRoute) {
        this.umlautTraceRoute = umlautTraceRoute;
        savePref("umlautTraceRoute", umlautTraceRoute, true, false);
    }

    public boolean isUmlautBackgroundTest() {
        return umlautBackgroundTest;
    }

    /**
     * Same field-plus-store pattern as the other feature flags, under the umlautBackgroundTest
     * key.
     */
    public void setUmlautBackgroundTest(boolean umlautBackgroundTest) {
        this.umlautBackgroundTest = umlautBackgroundTest;
        savePref("umlautBackgroundTest", umlautBackgroundTest, true, false);
    }
}
