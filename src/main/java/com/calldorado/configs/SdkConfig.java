/*
 * Stores the SDK's settings in two SharedPreferences stores: the plain "cdo_config_stats" file
 * opened by the constructor and a secure store inherited from BaseConfig, with saveSetting
 * choosing between them for every write. Many values are mirrored in fields that loadSettings
 * fills once at construction and that setters write through on change. Other values are read from
 * their store on every call, and their fields only supply the default. The search config, server
 * address and billing info are kept as JSON strings and parsed lazily under their own locks. On
 * top of plain storage the code adds a per-minute search throttle, a switch to a fixed server host
 * after repeated failures, a persisted request sequence counter, a generated ad id and a one-time
 * mapping of legacy preference keys.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import com.calldorado.CalldoradoApplication;
import com.calldorado.CalldoradoHelper;
import com.calldorado.search.Search;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.calldorado.log.ClogLogger;
import com.calldorado.data.ServerAddress;
import unnamed.SkuList;

/**
 * The cached fields only reflect what loadSettings read. A value written to the prefs files by
 * other code reaches these fields only if loadSettings runs again, while getters that read prefs
 * directly see it at once.
 */
public class SdkConfig extends BaseConfig {

	/**
	 * Log tag passed to every ClogLogger call in this class.
	 */
	public static final String TAG = "SdkConfig";
	
	/**
	 * Single key name shared by loadSettings and setCalltime, so the read and the write of
	 * calltime cannot drift apart.
	 */
	private final String callTimeKey = "calltime";
	/**
	 * Default retry count, kept only while "communicationRetryCount" has not been stored.
	 */
	private int           communicationRetryCount = 5;
	/**
	 * Count of consecutive communication failures, persisted under "pendingCommFailedNew".
	 * incrementPendingCommFailed sets it back to 0 and rebuilds the server address once it passes
	 * 10.
	 */
	private int           pendingCommFailed    = 0;
	/**
	 * Serves only as the fallback for isStatsEnabled. setStatsEnabled writes to the secure store
	 * and leaves this field untouched.
	 */
	private boolean       statsEnabled         = true;
	private boolean       sdkLoading           = false;
	/**
	 * Kept in memory only: neither loaded nor saved, so every new instance starts at 0.
	 */
	private long          lastLogDispatch      = 0;
	/**
	 * Default report endpoint that getStatsUrl returns until setStatsUrl stores another one in the
	 * secure store.
	 */
	private String        statsUrl             = "https://stats.vendor.example/r/Report" + ".ashx";
	private boolean       wsfEnabled;
	/**
	 * Fallback for getSearchThrottle: the number of searches canSearch allows inside one 60-second
	 * window.
	 */
	private int           searchThrottle       = 4;
	/**
	 * Searches allowed in the current canSearch window. Like lastSearch, it is persisted on every
	 * change through its private setter.
	 */
	private int           searchCount;
	/**
	 * Time in milliseconds of the most recent search that canSearch allowed. loadSettings defaults
	 * it to the load time when nothing is stored.
	 */
	private long          lastSearch;
	private long          clientTimeout        = 0;
	/**
	 * Lazily parsed copy of the "search" JSON in the plain store. Null means either not parsed yet
	 * or nothing stored. It is only touched while searchLock is held.
	 */
	private Search        search               = null;
	/**
	 * Lazily parsed copy of the secure "serverAdresse" JSON, guarded by serverAddressLock.
	 */
	private ServerAddress serverAddress       = null;
	private boolean       searchBlocked        = false;
	private boolean       manualSearch;
	private int           dummyReturnCode;
	private long          lastSearchAttempt    = 0;
	/**
	 * Fallback for getSendStatsLimit, used while the secure store holds no "sendStatsLimit".
	 */
	private int           sendStatsLimit       = 150;
	/**
	 * Last DAU report time. Its key "latestDauReportedtimestamp" differs in case from the MAU key,
	 * and both spellings must be kept for stored data to be found.
	 */
	private long          latestDauTimestamp   = 0;
	private long          latestMauTimestamp   = 0;
	private boolean       tryHandshakeAgain    = true;
	private long          lastDauTs            = 0;
	private long          lastDiauTs           = 0;
	private long          lastMauTs            = 0;
	private long          lastMiauTs           = 0;
	/**
	 * Index persisted under the key "serverAdressePointer". updateServerAddress sets it back to 0
	 * whenever it installs a new one-entry address list.
	 */
	private int           serverAddressPointer = 0;
	/**
	 * Makes the lazy parse in getServerAddress and the write in setServerAddress exclusive, so a
	 * reader never caches a value that a concurrent write is replacing.
	 */
	private final Object serverAddressLock = new Object();
	/**
	 * Plays the same role for the search field in getSearch and setSearch.
	 */
	private       Object searchLock        = new Object();
	
	
	// Logging
	private String  logLevel = "";
	private boolean logAsync = true;
	
	// Communication
	private boolean commAsync = true;
	
	// Tracking
	private String adid = null;
	private int    sstid;
	/**
	 * Lazily parsed copy of the secure "billingInfo" JSON. Null until the first successful parse
	 * or setBillingInfo.
	 */
	private       SkuList billingInfo;
	/**
	 * Guards the parse in getBillingInfo and the replace in setBillingInfo.
	 */
	private final Object         billingLock = new Object();
	
	private int cstid;
	private int sclid;
	
	private boolean newXmlLoaded = false;
	
	private String syncTrigger = "";
	
	/**
	 * Completed-call time in milliseconds, stored under "cfgCT". The default 34_000 is 34 seconds.
	 */
	private int     cfgCompletedCallTimeMs         = 34_000;
	/**
	 * Extended completed-call time in milliseconds under "cfgCTx". The default 10_000 is 10
	 * seconds.
	 */
	private int     cfgCompletedCallTimeExtendedMs = 10_000;
	private boolean cfgBannerTesting               = true;
	/**
	 * Last number handed out by getNextRseq. It is restored by loadSettings, so numbering
	 * continues across restarts.
	 */
	private int     rseq                           = 0;
	/**
	 * Defaults to the load time, not 0, when "lastRun" is absent.
	 */
	private long    lastRun                        = 0;
	/**
	 * Fallback for isKillSwitch only. The value actually used lives in the secure store.
	 */
	private boolean killSwitch;
	/**
	 * Zero means nothing stored. loadSettings then seeds it from a fixed version string.
	 */
	private int     previousVersion;
	private boolean killStaging   = false;
	/**
	 * Unlike most cached flags, staging is loaded from and saved to the secure store.
	 */
	private boolean staging       = false;
	private int     calltime      = 0;
	private String  googlePlayReferral;
	private boolean googlePlayReferralSent;

	private String  distributionPartnerId;
	
	private long apiReferrerTimestamp = 0;
	private long apiReferrerDelay     = 0;
	
	private long   sessionTimestamp   = 0;
	private long   pendingTimestamp   = 0;
	private int    statBundleSize     = 30; // number of stats before bundling
	private String tenjinCampaignId   = null;
	private boolean tenjinCampaignIdSent = false;
	private String tenjinConditions = "";
	private String firstAppPackageName;
	
	private boolean hasTenjinRunOnce = false;
	private boolean tenjinEnabled;
	private boolean resumeSync       = true;
	private long    endTiming        = 0;
	private long    initTiming       = 0;
	private boolean appVersionSent   = false;
	
	private boolean serverForceDefaultUI      = false;
	private boolean darkModeUI                = false;
	/**
	 * Hours between stats alarms; the default is 4 hours.
	 */
	private long    dispatchEventsInterval    = 4;
	/**
	 * Package-private, so classes in this package read it without the getter. migrateLegacyPrefs
	 * may overwrite it from the legacy "isFirstTimeCall" key.
	 */
	boolean         firstTimeCall             = true;
	private boolean resetUpdateOptin          = false;
	private boolean updateOptinEnabled        = false;
	private String  updateOptinTarget         = "";
	private String  updateOptinTypes          = "";
	private String  updateOptinDays           = "";
	private String  updateOptinTimestamps     = "";
	private int     statSendingInterval       = 4;
	private int     workManagerInterval       = 4;


	/**
	 * In memory only: setBackgroundInterval does not persist it, so each new instance starts at 4.
	 */
	private int backgroundInterval      = 4;
	/**
	 * Persisted under "newsFetchInterval", with 60 as the default when absent.
	 */
	private int newsFetchInterval = 60;
	private long lastTimeTopicSend;

	private boolean ltvEnabled = false;



	private boolean umlautEnabled              = false;
	private boolean umlautConnectivityTest     = false;
	private boolean umlautCoverageMapper       = false;
	private boolean umlautVoice                = false;
	private boolean umlautAppUsage             = false;
	private boolean umlautTrafficAnalyzer      = false;
	private boolean umlautWifiScan             = false;
	private boolean umlautTraceRoute           = false;
	private boolean umlautBackgroundTest       = false;
	private boolean showSeeCallInfo            = true;
	/**
	 * Default false, persisted under "serverInstallProtection" like the flags above it.
	 */
	private boolean serverInstallProtection    = false;
	
	
	/**
	 * The super call must come first, since loadSettings also reads the secure store that
	 * BaseConfig supplies.
	 */
	public SdkConfig(final Context context) {
		super(context);
		// Assigned before loadSettings, because every read in loadSettings goes through this plain
		// store.
		prefs = context.getSharedPreferences("cdo_config_stats", Context.MODE_PRIVATE);
		// Loading can write as well as read: it may seed previousVersion and build a server
		// address, so construction can touch both stores.
		loadSettings();
	}
	
	private int getSearchCount() {
		return searchCount;
	}
	
	/**
	 * Persists asynchronously to the plain store on every change. canSearch can therefore call it
	 * up to twice per check.
	 */
	private void setSearchCount(int value) {
		searchCount = value;
		saveSetting("searchCount", value, true, false);
	}
	
	// Default: System.currentTimeMillis() whenever lastSearch is not defined
	private long getLastSearch() {
		return lastSearch;
	}
	
	private void setLastSearch(long value) {
		lastSearch = value;
		saveSetting("lastSearch", value, true, false);
	}

	/**
	 * Every setter funnels through here. Secure true picks the inherited securePrefs, otherwise
	 * the plain store. The local variable shadows the field of the same name.
	 */
	void saveSetting(String key, Object value, boolean async, boolean secure) {
		SharedPreferences prefs = null;
		if (secure) {
			prefs = securePrefs;
		} else {
			prefs = this.prefs;
		}

		// Typed write delegated to BaseConfig.putValue with the caller's async flag. The search,
		// server address, billing info, rseq, retention flags and the work-manager and
		// stat-sending intervals pass false here, unlike the other setters.
		BaseConfig.putValue(key, value, async, prefs);
	}

	/**
	 * Exposes only the plain store. Callers that need secure values must go through the typed
	 * getters.
	 */
	public SharedPreferences getPrefs() {
		return prefs;
	}

	/**
	 * Nearly every read passes the field's current value as its default, so a missing key keeps
	 * the initializer default. A few keys use literal defaults instead, such as wsf, manualSearch,
	 * syncTrigger and the referral values.
	 */
	void loadSettings() {
		
		// Overall SDK control
		darkModeUI = prefs.getBoolean("darkModeUI", darkModeUI);

		// Defaults to false from a literal, whatever the field held before.
		wsfEnabled = prefs.getBoolean("wsf", false);
		
		
		
		// Communication control
		communicationRetryCount = prefs.getInt("communicationRetryCount", communicationRetryCount);
		// The key "pendingCommFailedNew" must match incrementPendingCommFailed and
		// resetPendingCommFailed.
		pendingCommFailed = prefs.getInt("pendingCommFailedNew", pendingCommFailed);
		
		// Search control
		manualSearch = prefs.getBoolean("manualSearch", false);
		// Defaults to 0 from a literal, as manualSearch above does to false.
		dummyReturnCode = prefs.getInt("dummyReturnCode", 0);
		// With nothing stored, the first window starts at load time. searchCount is then 0, so the
		// first searches are still allowed.
		lastSearch = prefs.getLong("lastSearch", System.currentTimeMillis());
		searchCount = prefs.getInt("searchCount", 0);
		clientTimeout = prefs.getLong("clientTimeout", clientTimeout);
		// The key spelling "serverAdressePointer" must match setServerAddressPointer, or the
		// pointer would reset to its default on every load.
		serverAddressPointer = prefs.getInt("serverAdressePointer", serverAddressPointer);
		latestDauTimestamp = prefs.getLong("latestDauReportedtimestamp", latestDauTimestamp);
		latestMauTimestamp = prefs.getLong("latestMauReportedTimestamp", latestMauTimestamp);
		tryHandshakeAgain = prefs.getBoolean("tryHandshakeAgain", tryHandshakeAgain);
		
		lastDauTs = prefs.getLong("lastDauTs", lastDauTs);
		lastDiauTs = prefs.getLong("lastDiauTs", lastDiauTs);
		lastMauTs = prefs.getLong("lastMauTs", lastMauTs);
		lastMiauTs = prefs.getLong("lastMiauTs", lastMiauTs);

		
		// Tracking control
		cstid = prefs.getInt("cstid", cstid);
		// Read from the secure store because setStaging saves with secure true. Reading the plain
		// store here would always yield the default.
		staging = securePrefs.getBoolean("staging", staging);
		sstid = prefs.getInt("sstid", sstid);
		syncTrigger = prefs.getString("syncTrigger", "");
		apiReferrerTimestamp = prefs.getLong("apiReferrerTimestamp", 0);
		// Stays null, not "", when no referral was ever stored.
		googlePlayReferral = prefs.getString("googlePlayReferral", null);
		googlePlayReferralSent = prefs.getBoolean("googlePlayReferralSent", false);

		// Logging controls
		logLevel = prefs.getString("logLevelString", logLevel);
		logAsync = prefs.getBoolean("logAsync", logAsync);
		
		// Communication controls
		commAsync = prefs.getBoolean("commAsync", commAsync);
		// Read through callTimeKey, the same key that setCalltime writes.
		calltime = prefs.getInt(callTimeKey, calltime);
		// Configs
		cfgCompletedCallTimeMs = prefs.getInt("cfgCT", cfgCompletedCallTimeMs);
		// Extended completed-call time, restored from "cfgCTx" so it survives restarts.
		cfgCompletedCallTimeExtendedMs = prefs.getInt("cfgCTx", cfgCompletedCallTimeExtendedMs);
		
		// Campaign control
		sclid = prefs.getInt("SCLID", sclid);
		newXmlLoaded = prefs.getBoolean("newXmlLoaded", newXmlLoaded);
		
		// Other
		cfgBannerTesting = prefs.getBoolean("cfgBannerTesting", cfgBannerTesting);
		// Restoring the counter keeps getNextRseq from repeating numbers after a restart.
		rseq = prefs.getInt("rseq", rseq);
		
		

		
		// resumeSync defaults to true through its initializer when the key is absent.
		resumeSync = prefs.getBoolean("resumeSync", resumeSync);
		endTiming = prefs.getLong("endTiming", endTiming);
		initTiming = prefs.getLong("initTiming", initTiming);
		
		
		appVersionSent = prefs.getBoolean("appVersionSent", appVersionSent);
		serverForceDefaultUI = prefs.getBoolean("serverForceDefaultUI", serverForceDefaultUI);
		dispatchEventsInterval = prefs.getLong("dispatchEventsInterval", dispatchEventsInterval);
		firstTimeCall = prefs.getBoolean("firstTimeCall", firstTimeCall);
		resetUpdateOptin = prefs.getBoolean("resetUpdateOptin", resetUpdateOptin);
		updateOptinEnabled = prefs.getBoolean("updateOptinEnabled", updateOptinEnabled);
		updateOptinTarget = prefs.getString("updateOptinTarget", updateOptinTarget);
		updateOptinTypes = prefs.getString("updateOptinTypes", updateOptinTypes);
		updateOptinDays = prefs.getString("updateOptinDays", updateOptinDays);
		updateOptinTimestamps = prefs.getString("updateOptinTimestamps", updateOptinTimestamps);
		// Like lastSearch, this defaults to the current time rather than 0 when absent.
		lastRun = prefs.getLong("lastRun", System.currentTimeMillis());
		
		
		// The key is "ltv-enabled" with a hyphen, matching setLtvEnabled.
		ltvEnabled = prefs.getBoolean("ltv-enabled", ltvEnabled);
		
		umlautEnabled = prefs.getBoolean("umlautEnabled", umlautEnabled);
		umlautConnectivityTest = prefs.getBoolean("umlautConnectivityTest", umlautConnectivityTest);
		umlautCoverageMapper = prefs.getBoolean("umlautCoverageMapper", umlautCoverageMapper);
		umlautVoice = prefs.getBoolean("umlautVoice", umlautVoice);
		umlautAppUsage = prefs.getBoolean("umlautAppUsage", umlautAppUsage);
		umlautTrafficAnalyzer = prefs.getBoolean("umlautTrafficAnalyzer", umlautTrafficAnalyzer);
		umlautWifiScan = prefs.getBoolean("umlautWifiScan", umlautWifiScan);
		umlautTraceRoute = prefs.getBoolean("umlautTraceRoute", umlautTraceRoute);
		umlautBackgroundTest = prefs.getBoolean("umlautBackgroundTest", umlautBackgroundTest);
		showSeeCallInfo = prefs.getBoolean("showSeeCallInfo", showSeeCallInfo);
		serverInstallProtection = prefs.getBoolean("serverInstallProtection", serverInstallProtection);
		lastTimeTopicSend = prefs.getLong("lastTimeTopicSend", lastTimeTopicSend);
		// Interval keys here must match their setters; workManagerInterval and statSendingInterval
		// are written synchronously there.
		newsFetchInterval = prefs.getInt("newsFetchInterval", newsFetchInterval);
		workManagerInterval = prefs.getInt("workManagerInterval", workManagerInterval);
		statSendingInterval = prefs.getInt("statSendingInterval", statSendingInterval);
		
		previousVersion = prefs.getInt("previousVersion", previousVersion);
		// Seeding only runs while no previous version is stored or the stored one is 0.
		if (previousVersion == 0) {
			try
			{
				// Strips the dots: "8.1.7.3831" becomes "8173831", parsed to 8173831, then saved
				// through setPreviousVersion. If parsing failed, previousVersion would stay 0 and
				// this branch would run again on the next load.
				setPreviousVersion(Integer.parseInt("8.1.7.3831".replaceAll("\\.", "")));
			}
			catch (NumberFormatException ignored) {}
		}
		// Literal default 0, loaded here but read by no getter in this class.
		apiReferrerDelay = prefs.getLong("apiReferrerDelay", 0);
		
		
		
		// Last step, so every other field is loaded first. getServerAddress also caches a stored
		// address. Only when none parses is a one-entry address built from the current static
		// serverUrl, without forcing the fixed host.
		if (getServerAddress() == null) {
			updateServerAddress(false);
		}
	}

	/**
	 * Maps old preference keys onto the current ones. For most flags the legacy value wins when
	 * its key exists, and otherwise the value already stored is kept as the fallback.
	 */
	@Override void migrateLegacyPrefs(SharedPreferences legacy, SharedPreferences legacyConfigPrefs) {
		//umlaut
		String umlautState = legacyConfigPrefs.getString("cdo_thirdparty;enable-umlaut", "");
		if(umlautState.equals("true") || umlautState.equals("false")){
			setUmlautEnabled(Boolean.parseBoolean(umlautState));
		}

		//firstTimeCall
		setFirstTimeCall(legacy.getBoolean("isFirstTimeCall", firstTimeCall));

		// These conversion flags live in their own "conversion_prefs" file and are written
		// directly, not through saveSetting. The local variable shadows the prefs field.
		SharedPreferences prefs = context.getSharedPreferences("conversion_prefs",  Context.MODE_PRIVATE);
		// The legacy "firstAftercallStatSent" wins if present; otherwise the current conversion
		// value is kept and written back unchanged.
		boolean firstAftercallSent = legacy.getBoolean("firstAftercallStatSent", prefs.getBoolean("firstAftercallStatSent", false));
		prefs.edit().putBoolean("firstAftercallStatSent", firstAftercallSent).apply();

		//firstHandshakeSent
		boolean firstHandshakeSent = legacy.getBoolean("wasFirstHandshakeReported", prefs.getBoolean("firstHandshakeSent", false));
		prefs.edit().putBoolean("firstHandshakeSent", firstHandshakeSent).apply();

		//firstCdoInitSent
		boolean firstCdoInitSent = legacy.getBoolean("wasFirstSdkStartReported",prefs.getBoolean("firstCdoInitSent", false));
		// The same flag is also mirrored into the "cdo_test_converstion_stat" file under
		// "first_init_start_call", so both files agree.
		context.getSharedPreferences("cdo_test_converstion_stat", Context.MODE_PRIVATE).edit().putBoolean("first_init_start_call", firstCdoInitSent).apply();
		prefs.edit().putBoolean("firstCdoInitSent", firstCdoInitSent).apply();

		//7, 14 and 30 day retention
		boolean was7DayRetentionReported = legacy.getBoolean("was_7_day_retention_reported", is7DayRetentionReported());
		boolean was14DayRetentionReported = legacy.getBoolean("was_14_day_retention_reported", is14DayRetentionReported());
		boolean was30DayRetentionReported = legacy.getBoolean("was_30_day_retention_reported", is30DayRetentionReported());

		// Overwrites the stored first package name with the host app's package name, whether or
		// not one was stored before.
		setFirstAppPackageName(context.getPackageName());
		// The retention setters write synchronously, so the migrated flags are stored before the
		// method returns.
		set7DayRetentionReported(was7DayRetentionReported);
		set14DayRetentionReported(was14DayRetentionReported);
		set30DayRetentionReported(was30DayRetentionReported);
	}
	
	public boolean isStatsEnabled() {
		// Reads the secure store on every call, falling back to true from the field.
		return securePrefs.getBoolean("stats_enabled", statsEnabled);
	}
	
	public void setStatsEnabled(boolean enabled) {
		// Only the secure store changes; the statsEnabled field keeps its initializer value.
		saveSetting("stats_enabled", enabled, true, true);
	}

	/**
	 * Set by CalldoradoEventsManager while the first config request is under way; kept in memory only.
	 */
	public void setSdkLoading(boolean sdkLoading) {
		this.sdkLoading = sdkLoading;
	}

	public int getNewsFetchInterval() {
		return newsFetchInterval;
	}

	public void setNewsFetchInterval(int newsFetchInterval) {
		// Cached and persisted asynchronously to the plain store, as most setters here do.
		this.newsFetchInterval = newsFetchInterval;
		saveSetting("newsFetchInterval", newsFetchInterval, true, false);
	}

	public long getLastTimeTopicSend() {
		return lastTimeTopicSend;
	}

	public void setLastTimeTopicSend(long lastTimeTopicSend) {
		this.lastTimeTopicSend = lastTimeTopicSend;
		// Persisted, unlike lastLogDispatch just below, which is lost on restart.
		saveSetting("lastTimeTopicSend", lastTimeTopicSend, true, false);

	}

	public long getLastLogDispatch() {
		return lastLogDispatch;
	}

	public void setLastLogDispatch(long lastLogDispatch) {
		// Memory only: no saveSetting call.
		this.lastLogDispatch = lastLogDispatch;
	}
	
	public String getStatsUrl() {
		// Read from the secure store on every call, with the built-in endpoint as fallback.
		return securePrefs.getString("statsUrl", statsUrl);
	}
	
	public void setStatsUrl(String statsUrl) {
		saveSetting("statsUrl", statsUrl, true, true);
	}
	
	public boolean isWsfEnabled() {
		return wsfEnabled;
	}
	
	public void setWsfEnabled(boolean wsfEnabled) {
		this.wsfEnabled = wsfEnabled;
		// Persisted under "wsf", the key loadSettings reads with a false default.
		saveSetting("wsf", wsfEnabled, true, false);
	}

	/**
	 * Each failure adds one. Starting from 0, the 11th consecutive failure makes the count 11,
	 * which is above 10; the count then goes back to 0 and the server address is rebuilt on the
	 * fixed host.
	 */
	public void incrementPendingCommFailed() {
		pendingCommFailed++;
		ClogLogger.logDebug(TAG,"pendingCommFailed"  +  pendingCommFailed);

		if (pendingCommFailed > 10) {
			pendingCommFailed = 0;
			// Forcing true replaces the static serverUrl before the new one-entry address list is
			// built.
			updateServerAddress(true);
		}
		// Saved after a possible reset, so the stored value is 0 whenever the switch happened.
		saveSetting("pendingCommFailedNew", pendingCommFailed, true, false);
	}

	public void resetPendingCommFailed() {
		// Called on success, so only consecutive failures count toward the threshold in
		// incrementPendingCommFailed.
		pendingCommFailed = 0;
		saveSetting("pendingCommFailedNew", pendingCommFailed, true, false);
	}

	/**
	 * With servers true, the shared static CalldoradoApplication.serverUrl is overwritten first,
	 * which affects any code that reads it. In both cases the stored address becomes a list
	 * holding that one URL.
	 */
	public void updateServerAddress(boolean servers) {
		if (servers) {
			CalldoradoApplication.serverUrl = "https://traffic.vendor.example";
		}
		// A raw list, matching the raw List returned by getServerAddressList.
		ArrayList list  = new ArrayList();
		list.add(CalldoradoApplication.serverUrl);
		// setServerAddress writes synchronously to the secure store, so the next getServerAddress
		// returns this address even without the cache.
		this.setServerAddress(new ServerAddress("0", "0", list));
		// Resetting the pointer to 0 keeps it a valid index into the one-entry list.
		this.setServerAddressPointer(0);
	}
	
	public boolean isTryHandshakeAgain() {
		return tryHandshakeAgain;
	}
	
	public void setTryHandshakeAgain(boolean tryHandshakeAgain) {
		this.tryHandshakeAgain = tryHandshakeAgain;
		// Persisted asynchronously so the choice survives restarts, as loadSettings reads it back.
		saveSetting("tryHandshakeAgain", tryHandshakeAgain, true, false);
	}
	
	public long getClientTimeout() {
		return clientTimeout;
	}
	
	public void setClientTimeout(long timeout) {
		this.clientTimeout = timeout;
		// clientTimeout is cached and stored under "clientTimeout", default 0.
		saveSetting("clientTimeout", timeout, true, false);
	}
	
	public Search getSearch() {
		ClogLogger.logDebug(TAG, "getSearch");
		// The null check, parse and return all happen under the lock, so two callers cannot parse
		// at once or see a half-set field.
		synchronized (searchLock) {
			try {
				if (search == null) {
					String serverSearch = prefs.getString("search", "");
					// An empty string means nothing stored; setSearch writes "" for a null search.
					if (serverSearch != null && !serverSearch.isEmpty()) {
						ClogLogger.logDebug(TAG, "ServerConfig search " + serverSearch);
						JSONObject jRootObject = new JSONObject(serverSearch);
						ClogLogger.logDebug(TAG, "jsonServerSearch onCreateConfig: " + jRootObject);
						// Only a successful parse is cached. Later calls return this object
						// without reading prefs again.
						search = Search.fromJson(jRootObject);
						ClogLogger.logDebug(TAG, "search getSearch(): " + Search.toJson(search));
					}
				}
			} catch (JSONException e) {
				ClogLogger.logDebug(TAG, "getSearch crash");
				e.printStackTrace();
				// After a parse error the cache stays null, so the next call parses the stored
				// string again.
				search = null;
			}
			return search;
		}
	}

	public void setSearch(Search search, String caller) {
		// The caller argument only labels this debug log line.
		ClogLogger.logDebug(TAG, "setSearch: from="+caller+", search="+search);

		synchronized (searchLock) {
			// The field and the stored JSON change together under the lock, so getSearch never
			// sees one without the other.
			this.search = search;
			if (search != null) {
				// Written with async false, unlike most settings here. A null search is stored as
				// "", which getSearch reads as absent.
				saveSetting("search", String.valueOf(Search.toJson(search)), false, false);
			} else {
				saveSetting("search", "", false, false);
			}
		}
	}
	
	public int getServerAddressPointer() {
		return serverAddressPointer;
	}
	
	public void setServerAddressPointer(int serverAddressPointer) {
		this.serverAddressPointer = serverAddressPointer;
		// Persisted under the key spelled "serverAdressePointer", the same one loadSettings reads.
		saveSetting("serverAdressePointer", this.serverAddressPointer, true, false);
	}
	
	/**
	 * Same lazy pattern as getSearch, but the JSON lives in securePrefs. After a parse error the
	 * result stays null and the next call parses again.
	 */
	public ServerAddress getServerAddress() {
		synchronized (serverAddressLock) {
			// Parsing happens at most until it succeeds once; after that the cached object is
			// returned.
			if (serverAddress == null) {
				try {
					String serverAddressJson = securePrefs.getString("serverAdresse", "");
					if (serverAddressJson != null && !serverAddressJson.isEmpty()) {
						// Stored JSON is converted through ServerAddress.fromJson; an empty or
						// missing value leaves the cache null.
						serverAddress = ServerAddress.fromJson(new JSONObject(serverAddressJson));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					serverAddress = null;
				}
			}
			
			return serverAddress;
		}
	}
	
	public void setServerAddress(ServerAddress serverAddress) {
		// Cache and secure store are updated under the same lock that getServerAddress uses.
		synchronized (serverAddressLock) {
			this.serverAddress = serverAddress;
			if (serverAddress != null) {
				// Synchronous secure write. Clearing with null stores "", which getServerAddress
				// treats as nothing stored.
				saveSetting("serverAdresse", String.valueOf(ServerAddress.toJson(serverAddress)), false, true);
			} else {
				saveSetting("serverAdresse", "", false, true);
			}
		}
	}
	
	/**
	 * Returns the raw address list of the current server address, or null when none is stored or
	 * parseable.
	 */
	public List getServerAddressList() {
		ServerAddress address = getServerAddress();
		if (address != null) {
			return address.getAddresses();
		}
		return null;
	}
	
	/**
	 * Falls back to "0" when no server address is available.
	 */
	public String getServerAddressKey() {
		ServerAddress address = getServerAddress();
		if (address != null) {
			return address.getSaidId();
		}
		return "0";
	}
	
	public void setBypassActionRec(boolean bypassActionRec) {
		// Write-only here: the value goes to the secure store and no getter in this class reads
		// it.
		saveSetting("bypassActionRec", bypassActionRec, true, true);
	}

	/**
	 * When the aftercall last showed the alternative (winback) card.
	 */
	public void setAlternativeShownTime(long alternativeShownTime) {
		// Only persisted to the plain store; no field caches it.
		saveSetting("alternativeShownTime", alternativeShownTime, true, false);
	}

	
	public int getSearchThrottle() {
		// Read from the secure store on every call, so a new throttle applies to the next
		// canSearch at once.
		return securePrefs.getInt("searchThrottle", searchThrottle);
	}
	
	public void setSearchThrottle(int searchThrottle) {
		// Stored securely and asynchronously; the searchThrottle field stays the default.
		saveSetting("searchThrottle", searchThrottle, true, true);
	}
	
	/**
	 * Throttle example with a limit of 4: allowed searches at 0, 10, 20 and 30 s bring the count
	 * to 4. A call at 40 s is refused with 50 s left. A call at 91 s is 61 s past the last allowed
	 * search, so the count resets and the search is allowed.
	 */
	public boolean canSearch() {
		// Allows at most getSearchThrottle() searches per minute
		long currentTime = System.currentTimeMillis();
		// Computed before any reset and used only in the log line of a refused call.
		long timeLeftInSlice = 60000L - (currentTime - getLastSearch());
		ClogLogger.logDebug(TAG, "Settings searchCount=" + getSearchCount());
		// Strictly greater: exactly 60000 ms since the last allowed search does not yet reset the
		// count.
		if (currentTime - getLastSearch() > 60000L) {
			setSearchCount(0);
			ClogLogger.logDebug(TAG, "Resetting searchCount=" + getSearchCount());
		}
		// The throttle is re-read from the secure store here on each check.
		if (getSearchCount() < getSearchThrottle()) {
			setSearchCount(getSearchCount() + 1);
			// Each allowed search moves the window start, so the 60 seconds count from the latest
			// allowed search, not the first. Refused calls leave lastSearch unchanged.
			setLastSearch(currentTime);
			return true;
		}
		// Integer division into seconds: 50_400 ms left logs as 50.
		if (timeLeftInSlice > 0) {
			timeLeftInSlice /= 1000; // seconds
		}
		ClogLogger.logInfo(TAG, "Time until next possible search: " + timeLeftInSlice + " sec");
		return false;
	}

	public int getCommunicationRetryCount() {
		return communicationRetryCount;
	}

	public void setCommunicationRetryCount(int communicationRetryCount) {
		this.communicationRetryCount = communicationRetryCount;
		// Cached and persisted; the stored value replaces the default 5 on the next load.
		saveSetting("communicationRetryCount", communicationRetryCount, true, false);
	}

	public void setManualSearch(boolean manualSearch) {
		this.manualSearch = manualSearch;
		// Cached and persisted under "manualSearch".
		saveSetting("manualSearch", manualSearch, true, false);
	}
	
	public boolean isManualSearch() {
		return manualSearch;
	}
	
	public void setDummyReturnCode(int dummyReturnCode) {
		this.dummyReturnCode = dummyReturnCode;
		// Persisted under "dummyReturnCode"; loadSettings defaults it to 0.
		saveSetting("dummyReturnCode", dummyReturnCode, true, false);
	}
	
	public long getLastSearchAttempt() {
		return lastSearchAttempt;
	}
	
	public int getSendStatsLimit() {
		// Read from the secure store on every call, falling back to 150.
		return securePrefs.getInt("sendStatsLimit", sendStatsLimit);
	}
	
	public void setSendStatsLimit(int sendStatsLimit) {
		saveSetting("sendStatsLimit", sendStatsLimit, true, true);
	}
	
	public long getLatestDauTimestamp() {
		return latestDauTimestamp;
	}
	
	public void setLatestDauTimestamp(long latestDauTimestamp) {
		this.latestDauTimestamp = latestDauTimestamp;
		// Key spelling "latestDauReportedtimestamp" matches loadSettings.
		saveSetting("latestDauReportedtimestamp", latestDauTimestamp, true, false);
	}
	
	public long getLatestMauTimestamp() {
		return latestMauTimestamp;
	}
	
	public void setLatestMauTimestamp(long latestMauTimestamp) {
		this.latestMauTimestamp = latestMauTimestamp;
		// Key spelling "latestMauReportedTimestamp" matches loadSettings.
		saveSetting("latestMauReportedTimestamp", latestMauTimestamp, true, false);
	}

	/**
	 * When true, DauGate asks whether today's DAU was already reported before the DAU stats go
	 * out; off unless stored.
	 */
	public boolean isDauGateEnabled() {
		return prefs.getBoolean("dauGate", false);
	}
	
	// DAU timestamps
	
	public long getLastDauTs() {
		// Logs each read, then returns the cached value loaded at construction.
		ClogLogger.logDebug(TAG, "returning lastDau: " + lastDauTs);
		return lastDauTs;
	}
	
	public void setLastDauTs(long lastDauTs) {
		ClogLogger.logDebug(TAG, "Saving Dau: " + lastDauTs);
		this.lastDauTs = lastDauTs;
		// Cached and persisted asynchronously under "lastDauTs".
		saveSetting("lastDauTs", lastDauTs, true, false);
	}

	public long getLastDiauTs() {
		return lastDiauTs;
	}
	
	public void setLastDiauTs(long lastDiauTs) {
		this.lastDiauTs = lastDiauTs;
		// The lastDiauTs, lastMauTs and lastMiauTs setters follow the same cache-then-persist
		// pattern under their own keys.
		saveSetting("lastDiauTs", lastDiauTs, true, false);
	}

	public long getLastMauTs() {
		return lastMauTs;
	}
	
	public void setLastMauTs(long lastMauTs) {
		this.lastMauTs = lastMauTs;
		saveSetting("lastMauTs", lastMauTs, true, false);
	}
	
	public long getLastMiauTs() {
		return lastMiauTs;
	}
	
	public void setLastMiauTs(long lastMiauTs) {
		this.lastMiauTs = lastMiauTs;
		saveSetting("lastMiauTs", lastMiauTs, true, false);
	}
	
	public void setDispatchEventsInterval(long dispatchEventsInterval) {
		this.dispatchEventsInterval = dispatchEventsInterval;
		// Stored as a long under "dispatchEventsInterval", which loadSettings reads with getLong.
		saveSetting("dispatchEventsInterval", dispatchEventsInterval, true, false);
	}

	/**
	 * Hours between two stats alarms.
	 */
	public long getDispatchEventsInterval() {
		return dispatchEventsInterval;
	}

	/**
	 * Delay in ms before the first stats alarm; 0 (nothing stored) means one full interval.
	 */
	public long getStatsAlarmOffset() {
		return prefs.getLong("statsAlarmOffset", 0);
	}
	
	public long getLastRun() {
		return lastRun;
	}
	
	public void setLastRun(long lastRun) {
		this.lastRun = lastRun;
		// Persisted so loadSettings restores it; only an absent key falls back to the load time.
		saveSetting("lastRun", lastRun, true, false);
	}
	
	public int getPreviousVersion() {
		return previousVersion;
	}
	
	public void setPreviousVersion(int previousVersion) {
		this.previousVersion = previousVersion;
		// Also called by loadSettings when seeding the version.
		saveSetting("previousVersion", previousVersion, true, false);
	}
	
	public int getCfgCompletedCallTimeMs() {
		return cfgCompletedCallTimeMs;
	}
	
	public void setCfgCompletedCallTimeMs(int completedCallTimeConstantMs) {
		this.cfgCompletedCallTimeMs = completedCallTimeConstantMs;
		// Value in milliseconds, stored under "cfgCT".
		saveSetting("cfgCT", completedCallTimeConstantMs, true, false);
	}

	/**
	 * The int field widens to long here, while the setter takes an int.
	 */
	public long getCfgCompletedCallTimeExtendedMs() {
		return cfgCompletedCallTimeExtendedMs;
	}
	
	public void setCfgCompletedCallTimeExtendedMs(int completedCallTimeConstantExtendedMs) {
		this.cfgCompletedCallTimeExtendedMs = completedCallTimeConstantExtendedMs;
		// Value in milliseconds, stored under "cfgCTx".
		saveSetting("cfgCTx", completedCallTimeConstantExtendedMs, true, false);
	}

	/** A call longer than this many seconds is recorded as an unknown-call event for the server. */
	public int getCallLengthThresholdSeconds() {
		return prefs.getInt("callLengthThresholdSeconds", 0);
	}
	
	public boolean isKillSwitch() {
		// Read from the secure store on every call; the field is only the default.
		return securePrefs.getBoolean("killSwitch", killSwitch);
	}
	
	public void setKillSwitch(boolean killSwitch) {
		// Secure asynchronous write; isKillSwitch sees it through the secure store.
		saveSetting("killSwitch", killSwitch, true, true);
	}
	
	/**
	 * Increments, then returns the new value as text: with rseq at 41, the call stores 42 and
	 * returns "42".
	 */
	public String getNextRseq() {
		rseq += 1;
		// Written synchronously, so the new number is in the store before it is handed out.
		saveSetting("rseq", rseq, false, false);
		return String.valueOf(rseq);
	}
	
	public boolean isCfgBannerTesting() {
		return cfgBannerTesting;
	}
	
	public void setCfgBannerTesting(Boolean cfgBannerTesting) {
		// A null argument leaves the current value untouched; otherwise it is unboxed and
		// persisted.
		if (cfgBannerTesting != null) {
			this.cfgBannerTesting = cfgBannerTesting;
			saveSetting("cfgBannerTesting", cfgBannerTesting, true, false);
		}
	}
	
	public int getCalltime() {
		return calltime;
	}
	
	public void setCalltime(int value) {
		calltime = value;
		// Written under callTimeKey, matching loadSettings.
		saveSetting(callTimeKey, calltime, true, false);
	}
	
	/**
	 * Returns "0" when no billing info is stored or it cannot be parsed.
	 */
	public String getBillingId() {
		SkuList umx = getBillingInfo();
		if (umx != null) {
			return umx.getSuid();
		}
		return "0";
	}
	
	/**
	 * Returns null, not an empty list, when there is no billing info.
	 */
	public List getBillingList() {
		SkuList umx = getBillingInfo();
		if (umx != null) {
			return umx.getSkus();
		}
		return null;
	}
	
	public SkuList getBillingInfo() {
		// The lazy parse runs under billingLock, the same lock setBillingInfo takes.
		synchronized (billingLock) {
			if (billingInfo == null) {
				try {
					String billInfo = securePrefs.getString("billingInfo", "");
					if (billInfo != null && !billInfo.isEmpty()) {
						// Only a successful parse is cached; after an error the stored JSON is
						// parsed again on the next call.
						billingInfo = SkuList.fromJson(new JSONObject(billInfo));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					billingInfo = null;
				}
			}
		}
		return billingInfo;
	}

	/** Keeps the "sku" reply: the SKU list a purchase is matched against. */
	public void setBillingInfo(JSONObject sku) {
		synchronized (billingLock) {
			// The parsed object and the stored raw JSON text are replaced together under the lock.
			billingInfo = SkuList.fromJson(sku);
			// Synchronous secure write of the reply exactly as received.
			saveSetting("billingInfo", sku.toString(), false, true);
		}
	}
	
	public int getSclid() {
		return sclid;
	}
	
	public void setSclid(int sclid) {
		this.sclid = sclid;
		// Stored under the upper-case key "SCLID", which loadSettings reads back.
		saveSetting("SCLID", sclid, true, false);
	}
	
	public int getCstid() {
		return cstid;
	}
	
	public void setCstid(int cstid) {
		this.cstid = cstid;
		// The cstid, sstid and sclid setters each cache the value and persist it asynchronously.
		saveSetting("cstid", cstid, true, false);
	}
	
	public int getSstid() {
		return sstid;
	}
	
	public void setSstid(int sstid) {
		this.sstid = sstid;
		saveSetting("sstid", sstid, true, false);
	}

	public void setFirstAppPackageName(String firstAppPackageName) {
		// Secure and asynchronous; migrateLegacyPrefs calls this with the host package name.
		saveSetting("firstAppPackageName", firstAppPackageName, true ,true);
	}

	public String getFirstAppPackageName() {
		// Read from the secure store each time, falling back to the field.
		return securePrefs.getString("firstAppPackageName", firstAppPackageName);
	}
	
	public boolean isNewXmlLoaded() {
		return newXmlLoaded;
	}
	
	public void setNewXmlLoaded(boolean newXmlLoaded) {
		this.newXmlLoaded = newXmlLoaded;
		// Persisted under "newXmlLoaded" so the flag survives restarts.
		saveSetting("newXmlLoaded", newXmlLoaded, true, false);
	}
	
	public String getLogLevel() {
		return logLevel;
	}
	
	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
		// Stored under "logLevelString", not "logLevel".
		saveSetting("logLevelString", logLevel, true, false);
	}
	
	public boolean isLogAsync() {
		return logAsync;
	}
	
	public void setLogAsync(boolean logAsync) {
		this.logAsync = logAsync;
		// Cached and persisted under "logAsync", default true.
		saveSetting("logAsync", logAsync, true, false);
	}
	
	public boolean isCommAsync() {
		return commAsync;
	}
	
	public void setCommAsync(boolean commAsync) {
		this.commAsync = commAsync;
		// Cached and persisted under "commAsync", default true.
		saveSetting("commAsync", commAsync, true, false);
	}
	
	/**
	 * Lookup order: the secure store, then the in-memory value, then a new random UUID that is
	 * saved at once. After a first call, later calls return the same id.
	 */
	public String getAdid() {
		String adid = securePrefs.getString("adidString", "");
		// The in-memory fallback covers the gap while an asynchronous secure write from setAdid
		// has not yet landed.
		if (adid.length() == 0 && this.adid != null) {
			adid = this.adid;
		}
		if (adid.length() == 0) {
			// A random UUID, so each install gets an id of the form of UUID.toString().
			adid = UUID.randomUUID().toString();
			setAdid(adid);
		}
		return adid;
	}
	
	public void setAdid(String adid) {
		this.adid = adid;
		// The field is set before the asynchronous secure write, which getAdid relies on.
		saveSetting("adidString", adid, true, true);
	}
	
	public String getGooglePlayReferral() {
		return googlePlayReferral;
	}
	
	public void setGooglePlayReferral(String googlePlayReferral) {
		this.googlePlayReferral = googlePlayReferral;
		// Stored in the plain store; a null referral is passed to saveSetting as null.
		saveSetting("googlePlayReferral", googlePlayReferral, true, false);
	}
	
	public boolean isGooglePlayReferralSent() {
		return googlePlayReferralSent;
	}
	
	public void setGooglePlayReferralSent(boolean googlePlayReferralSent) {
		this.googlePlayReferralSent = googlePlayReferralSent;
		// Persisted so a referral already sent is remembered across restarts.
		saveSetting("googlePlayReferralSent", googlePlayReferralSent, true, false);
	}
	
	public boolean isStaging() {
		return staging;
	}
	
	public void setStaging(boolean staging) {
		this.staging = staging;
		// Secure write, matching the secure read in loadSettings.
		saveSetting("staging", staging, true, true);
	}
	
	public boolean isKillStaging() {
		return securePrefs.getBoolean("killStaging", killStaging);
	}
	
	public void setKillStaging(boolean killStaging) {
		// Stores the flag, then forces the fixed server host through updateServerAddress(true).
		saveSetting("killStaging", killStaging, true, true);
		// This runs whatever value is passed, so calling it with false also switches the host and
		// resets the pointer.
		updateServerAddress(true);
	}
	
	public String getSyncTrigger() {
		return syncTrigger;
	}
	
	public void setSyncTrigger(String syncTrigger) {
		this.syncTrigger = syncTrigger;
		// Persisted under "syncTrigger"; loadSettings defaults it to "".
		saveSetting("syncTrigger", syncTrigger, true, false);
	}
	
	public int getConfigRequestCount() {
		// Read from the plain store on every call, with 0 when absent.
		return prefs.getInt("configRequestCount", 0);
	}
	
	public void setConfigRequestCount(int configRequestCount) {
		saveSetting("configRequestCount", configRequestCount, true, false);
	}
	
	public int getAttemptCount() {
		// Like getConfigRequestCount, this reads the store directly and has no cached field.
		return prefs.getInt("attemptCount", 0);
	}
	
	public void setAttemptCount(int attemptCount) {
		saveSetting("attemptCount", attemptCount, true, false);
	}
	
	public boolean isUpgradeInProgress() {
		// Defaults to false when the key was never written.
		return prefs.getBoolean("upgradeInProgress", false);
	}
	
	public void setUpgradeInProgress(boolean upgradeInProgress) {
		saveSetting("upgradeInProgress", upgradeInProgress, true, false);
	}
	
	public String getDistributionPartnerId() {
		// Secure read, falling back to the field.
		return securePrefs.getString("distributionPartnerId", distributionPartnerId);
	}
	
	public void setDistributionPartnerId(String distributionPartnerId) {
		saveSetting("distributionPartnerId", distributionPartnerId, true, true);
	}
	
	public long getApiReferrerTimestamp() {
		return apiReferrerTimestamp;
	}
	
	public void setApiReferrerTimestamp(long apiReferrerTimestamp) {
		this.apiReferrerTimestamp = apiReferrerTimestamp;
		// Persisted under "apiReferrerTimestamp"; loadSettings defaults it to 0.
		saveSetting("apiReferrerTimestamp", apiReferrerTimestamp, true, false);
	}
	
	public void setApiReferrerDelay(long apiReferrerDelay) {
		this.apiReferrerDelay = apiReferrerDelay;
		saveSetting("apiReferrerDelay", apiReferrerDelay, true, false);
	}
	
	public int getStatBundleSize() {
		// Secure read on every call, falling back to the bundle size of 30.
		return securePrefs.getInt("statBundleSize", statBundleSize);
	}
	
	public void setStatBundleSize(int statBundleSize) {
		saveSetting("statBundleSize", statBundleSize, true, true);
	}
	
	public String getTenjinCampaignId() {
		// The campaign id, its sent flag, the enabled flag, the conditions and the run-once flag
		// are all read from the secure store on every call.
		return securePrefs.getString("tenjinCampaignId", tenjinCampaignId);
	}
	
	public void setTenjinCampaignId(String tenjinCampaignId) {
		saveSetting("tenjinCampaignId", tenjinCampaignId, true, true);
	}
	
	public boolean isTenjinCampaignIdSent() {
		return securePrefs.getBoolean("tenjinCampaignIdSent", tenjinCampaignIdSent);
	}
	
	public void setTenjinCampaignIdSent(boolean tenjinCampaignIdSent) {
		saveSetting("tenjinCampaignIdSent", tenjinCampaignIdSent, true, true);
	}
	
	public boolean isTenjinEnabled() {
		return securePrefs.getBoolean("isTenjinEnabled", tenjinEnabled);
	}
	
	public void setTenjinEnabled(boolean isTenjinEnabled) {
		saveSetting("isTenjinEnabled", isTenjinEnabled, true, true);
	}
	
	public String getTenjinConditions() {
		return securePrefs.getString("tenjinConditions", tenjinConditions);
	}
	
	public void setTenjinConditions(String tenjinConditions) {
		saveSetting("tenjinConditions", tenjinConditions, true, true);
	}
	
	public String getDeviceId() {
		// Returns null when no device id was stored.
		return securePrefs.getString("deviceId", null);
	}
	
	public void setDeviceId(String deviceId) {
		saveSetting("deviceId", deviceId, true, true);
	}
	
	public boolean isWhiteLabelEnabled() {
		// No setter in this class; the value is only read, with false by default.
		return securePrefs.getBoolean("whiteLabelEnabled", false);
	}
	
	public boolean isResumeSync() {
		return resumeSync;
	}
	
	public void setResumeSync(boolean resumeSync) {
		this.resumeSync = resumeSync;
		// Cached and persisted; the initializer makes it true until stored otherwise.
		saveSetting("resumeSync", resumeSync, true, false);
	}
	
	public void setEndTiming(long endTiming) {
		this.endTiming = endTiming;
		// Persisted for loadSettings; no getter here returns endTiming.
		saveSetting("endTiming", endTiming, true, false);
	}
	
	public long getInitTiming() {
		return initTiming;
	}
	
	public void setInitTiming(long initTiming) {
		this.initTiming = initTiming;
		// Cached and persisted under "initTiming".
		saveSetting("initTiming", initTiming, true, false);
	}
	
	public boolean isAppVersionSent() {
		return appVersionSent;
	}
	
	public void setAppVersionSent(boolean appVersionSent) {
		this.appVersionSent = appVersionSent;
		// Persisted under "appVersionSent".
		saveSetting("appVersionSent", appVersionSent, true, false);
	}
	
	public boolean hasTenjinRunOnce() {
		return securePrefs.getBoolean("hasTenjinRunOnce", hasTenjinRunOnce);
	}
	
	public void setHasTenjinRunOnce(boolean hasTenjinRunOnce) {
		saveSetting("hasTenjinRunOnce", hasTenjinRunOnce, true, true);
	}
	
	public void setServerForceDefaultUI(boolean serverForceDefaultUI) {
		this.serverForceDefaultUI = serverForceDefaultUI;
		// Cached and persisted; loadSettings restores it.
		saveSetting("serverForceDefaultUI", serverForceDefaultUI, true, false);
	}
	
	public boolean isServerForceDefaultUI() {
		return serverForceDefaultUI;
	}

	public boolean useSolidBackground() {
		// Read directly from the plain store with a false default; no setter here writes it.
		return prefs.getBoolean("useSolidBackground", false);
	}

	public boolean useInvertedColors() {
		// Same direct read as useSolidBackground, default false.
		return prefs.getBoolean("useInvertedColors", false);
	}
	
	public void setDarkModeUI(boolean darkModeUI) {
		this.darkModeUI = darkModeUI;
		// Cached and persisted; isDarkModeUI returns it only when the system setting is not used.
		saveSetting("darkModeUI", darkModeUI, true, false);
	}
	
	public boolean isDarkModeUI() {
		// On API 29 (Q) and newer, the system night mode can decide instead of the stored flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// The checked flag lives in its own prefs file. While it is false, the system setting
			// decides on every call.
			SharedPreferences sharedPreferences = context.getSharedPreferences("dark_mode_default_checked",
					Context.MODE_PRIVATE);
			if (!sharedPreferences.getBoolean("dark_mod_default_checked", false)) {
				// Masks uiMode with UI_MODE_NIGHT_MASK, leaving only the night-mode bits.
				int currentNightMode = context.getResources()
						.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
				// Any value other than NO or YES, such as UI_MODE_NIGHT_UNDEFINED, falls through
				// to the stored darkModeUI.
				switch (currentNightMode) {
					case Configuration.UI_MODE_NIGHT_NO:
						// This getter has a side effect: each time it decides from the system
						// setting, it also applies the theme through
						// CalldoradoHelper.setDarkTheme.
						CalldoradoHelper.setDarkTheme(context, false);
						return false;
					case Configuration.UI_MODE_NIGHT_YES:
						CalldoradoHelper.setDarkTheme(context, true);
						return true;
				}
			}
		}
		// Reached on older API levels, after the checked flag is set, or when the night mode is
		// undefined.
		return darkModeUI;
	}
	
	public boolean isFirstTimeCall() {
		return firstTimeCall;
	}
	
	public void setFirstTimeCall(boolean firstTimeCall) {
		this.firstTimeCall = firstTimeCall;
		// Persisted under "firstTimeCall"; migrateLegacyPrefs also writes through here.
		saveSetting("firstTimeCall", firstTimeCall, true, false);
	}
	
	public boolean isResetUpdateOptin() {
		return resetUpdateOptin;
	}
	
	public void setResetUpdateOptin(boolean resetUpdateOptin) {
		this.resetUpdateOptin = resetUpdateOptin;
		// Cached and persisted under "resetUpdateOptin".
		saveSetting("resetUpdateOptin", resetUpdateOptin, true, false);
	}
	
	public void setUpdateOptinEnabled(boolean updateOptinEnabled) {
		this.updateOptinEnabled = updateOptinEnabled;
		saveSetting("updateOptinEnabled", updateOptinEnabled, true, false);
	}
	
	public void setUpdateOptinTarget(String updateOptinTarget) {
		this.updateOptinTarget = updateOptinTarget;
		// The update opt-in target, types, days and timestamps are cached strings persisted under
		// their own keys, each defaulting to "".
		saveSetting("updateOptinTarget", updateOptinTarget, true, false);
	}
	
	public void setUpdateOptinTypes(String updateOptinTypes) {
		this.updateOptinTypes = updateOptinTypes;
		saveSetting("updateOptinTypes", updateOptinTypes, true, false);
	}
	
	public void setUpdateOptinDays(String updateOptinDays) {
		this.updateOptinDays = updateOptinDays;
		saveSetting("updateOptinDays", updateOptinDays, true, false);
	}
	
	public String getUpdateOptinTimestamps() {
		return updateOptinTimestamps;
	}
	
	public void setUpdateOptinTimestamps(String updateOptinTimestamps) {
		this.updateOptinTimestamps = updateOptinTimestamps;
		saveSetting("updateOptinTimestamps", updateOptinTimestamps, true, false);
	}
	
	public boolean is7DayRetentionReported() {
		// Read straight from the plain store with false when absent; migrateLegacyPrefs uses it as
		// a fallback.
		return prefs.getBoolean("7DaysRetentionFireStatSent", false);
	}
	
	public void set7DayRetentionReported(boolean wasReported) {
		// A synchronous write, so the flag is stored before the call returns.
		saveSetting("7DaysRetentionFireStatSent", wasReported, false, false);
	}
	
	public boolean is14DayRetentionReported() {
		return prefs.getBoolean("14DaysRetentionFireStatSent", false);
	}
	
	public void set14DayRetentionReported(boolean wasReported) {
		saveSetting("14DaysRetentionFireStatSent", wasReported, false, false);
	}
	
	public boolean is30DayRetentionReported() {
		return prefs.getBoolean("30DaysRetentionFireStatSent", false);
	}
	
	public void set30DayRetentionReported(boolean wasReported) {
		saveSetting("30DaysRetentionFireStatSent", wasReported, false, false);
	}
	
	public void setBackgroundInterval(int backgroundInterval) {
		// Not saved, so the value is lost with this instance.
		this.backgroundInterval = backgroundInterval;
	}
	
	public int getBackgroundInterval() {
		return backgroundInterval;
	}


	
	public int getWorkManagerInterval() {
		return workManagerInterval;
	}
	
	public void setWorkManagerInterval(int workManagerInterval) {
		this.workManagerInterval = workManagerInterval;
		// Written synchronously, unlike most cached settings.
		saveSetting("workManagerInterval", workManagerInterval, false, false);
	}

	public int getStatSendingInterval() {
		return statSendingInterval;
	}

	public void setStatSendingInterval(int statSendingInterval) {
		this.statSendingInterval = statSendingInterval;
		// Also written synchronously.
		saveSetting("statSendingInterval", statSendingInterval, false, false);
	}

	public boolean isLtvEnabled() {
		return ltvEnabled;
	}
	
	public void setLtvEnabled(boolean ltvEnabled) {
		this.ltvEnabled = ltvEnabled;
		// The key is "ltv-enabled" with a hyphen, matching loadSettings.
		saveSetting("ltv-enabled", ltvEnabled, true, false);
	}

	public boolean isUmlautEnabled() {
		return umlautEnabled;
	}
	
	public void setUmlautEnabled(boolean umlautEnabled) {
		this.umlautEnabled = umlautEnabled;
		// migrateLegacyPrefs also calls this when the legacy value is exactly "true" or "false".
		saveSetting("umlautEnabled", umlautEnabled, true, false);
	}
	
	public boolean isUmlautConnectivityTest() {
		return umlautConnectivityTest;
	}
	
	public void setUmlautConnectivityTest(boolean umlautConnectivityTest) {
		this.umlautConnectivityTest = umlautConnectivityTest;
		// The umlaut sub-flags below each cache their value and persist it asynchronously under a
		// key of the same name.
		saveSetting("umlautConnectivityTest", umlautConnectivityTest, true, false);
	}
	
	public boolean isUmlautCoverageMapper() {
		return umlautCoverageMapper;
	}
	
	public void setUmlautCoverageMapper(boolean umlautCoverageMapper) {
		this.umlautCoverageMapper = umlautCoverageMapper;
		saveSetting("umlautCoverageMapper", umlautCoverageMapper, true, false);
	}
	
	public boolean isUmlautVoice() {
		return umlautVoice;
	}
	
	public void setUmlautVoice(boolean umlautVoice) {
		this.umlautVoice = umlautVoice;
		saveSetting("umlautVoice", umlautVoice, true, false);
	}
	
	public boolean isUmlautAppUsage() {
		return umlautAppUsage;
	}
	
	public void setUmlautAppUsage(boolean umlautAppUsage) {
		this.umlautAppUsage = umlautAppUsage;
		saveSetting("umlautAppUsage", umlautAppUsage, true, false);
	}
	
	public boolean isUmlautTrafficAnalyzer() {
		return umlautTrafficAnalyzer;
	}
	
	public void setUmlautTrafficAnalyzer(boolean umlautTrafficAnalyzer) {
		this.umlautTrafficAnalyzer = umlautTrafficAnalyzer;
		saveSetting("umlautTrafficAnalyzer", umlautTrafficAnalyzer, true, false);
	}
	
	public boolean isUmlautWifiScan() {
		return umlautWifiScan;
	}
	
	public void setUmlautWifiScan(boolean umlautWifiScan) {
		this.umlautWifiScan = umlautWifiScan;
		saveSetting("umlautWifiScan", umlautWifiScan, true, false);
	}
	
	public boolean isUmlautTraceRoute() {
		return umlautTraceRoute;
	}
	
	public void setUmlautTraceRoute(boolean umlautTraceRoute) {
		this.umlautTraceRoute = umlautTraceRoute;
		saveSetting("umlautTraceRoute", umlautTraceRoute, true, false);
	}
	
	public boolean isUmlautBackgroundTest() {
		return umlautBackgroundTest;
	}
	
	public void setUmlautBackgroundTest(boolean umlautBackgroundTest) {
		this.umlautBackgroundTest = umlautBackgroundTest;
		saveSetting("umlautBackgroundTest", umlautBackgroundTest, true, false);
	}
	
	public boolean isShowSeeCallInfo() {
		return showSeeCallInfo;
	}
	
	public void setShowSeeCallInfo(boolean showSeeCallInfo) {
		this.showSeeCallInfo = showSeeCallInfo;
		// Default true when nothing is stored.
		saveSetting("showSeeCallInfo", showSeeCallInfo, true, false);
	}
	
	public boolean isServerInstallProtection() {
		return serverInstallProtection;
	}
	
	public void setServerInstallProtection(boolean serverInstallProtection) {
		this.serverInstallProtection = serverInstallProtection;
		// Cached and persisted; the default is false.
		saveSetting("serverInstallProtection", serverInstallProtection, true, false);
	}
	
	@Override
	public String toString() {
		// Dumps only the cached fields, one "name = value" per line. Values read straight from the
		// secure store, the search, server address, billing info and ad id are not included, and
		// some labels use the stored key names, such as "serverAdressePointer".
		final StringBuilder sb = new StringBuilder();
		
		sb.append("communicationRetryCount = ").append(communicationRetryCount).append("\n");
		sb.append("pendingCommFailed = ").append(pendingCommFailed).append("\n");
		sb.append("manualSearch = ").append(manualSearch).append("\n");
		sb.append("dummyReturnCode = ").append(dummyReturnCode).append("\n");
		sb.append("lastSearch = ").append(lastSearch).append("\n");
		sb.append("searchCount = ").append(searchCount).append("\n");
		sb.append("clientTimeout = ").append(clientTimeout).append("\n");
		sb.append("serverAdressePointer = ").append(serverAddressPointer).append("\n");
		sb.append("latestDauReportedtimestamp = ").append(latestDauTimestamp).append("\n");
		sb.append("tryHandshakeAgain = ").append(tryHandshakeAgain).append("\n");
		sb.append("lastDauTs = ").append(lastDauTs).append("\n");
		sb.append("lastDiauTs = ").append(lastDiauTs).append("\n");
		sb.append("lastMauTs = ").append(lastMauTs).append("\n");
		sb.append("lastMiauTs = ").append(lastMiauTs).append("\n");
		sb.append("cstid = ").append(cstid).append("\n");
		sb.append("sstid = ").append(sstid).append("\n");
		sb.append("syncTrigger = ").append(syncTrigger).append("\n");
		sb.append("apiReferrerTimestamp = ").append(apiReferrerTimestamp).append("\n");
		sb.append("googlePlayReferral = ").append(googlePlayReferral).append("\n");
		sb.append("googlePlayReferralSent = ").append(googlePlayReferralSent).append("\n");
		sb.append("logLevel = ").append(logLevel).append("\n");
		sb.append("logAsync = ").append(logAsync).append("\n");
		sb.append("commAsync = ").append(commAsync).append("\n");
		sb.append("calltime = ").append(calltime).append("\n");
		sb.append("completedCallTimeConstantMs = ").append(cfgCompletedCallTimeMs).append("\n");
		sb.append("completedCallTimeConstantExtendedMs = ").append(cfgCompletedCallTimeExtendedMs).append("\n");
		sb.append("sclid = ").append(sclid).append("\n");
		sb.append("newXmlLoaded = ").append(newXmlLoaded).append("\n");
		sb.append("cfgBannerTesting = ").append(cfgBannerTesting).append("\n");
		sb.append("rseq = ").append(rseq).append("\n");
		sb.append("resumeSync = ").append(resumeSync).append("\n");
		sb.append("endTiming = ").append(endTiming).append("\n");
		sb.append("initTiming = ").append(initTiming).append("\n");
		sb.append("appVersionSent = ").append(appVersionSent).append("\n");
		sb.append("serverForceDefaultUI = ").append(serverForceDefaultUI).append("\n");
		sb.append("dispatchEventsInterval = ").append(dispatchEventsInterval).append("\n");
		sb.append("firstTimeCall = ").append(firstTimeCall).append("\n");
		sb.append("resetUpdateOptin = ").append(resetUpdateOptin).append("\n");
		sb.append("updateOptinEnabled = ").append(updateOptinEnabled).append("\n");
		sb.append("updateOptinTarget = ").append(updateOptinTarget).append("\n");
		sb.append("updateOptinTypes = ").append(updateOptinTypes).append("\n");
		sb.append("updateOptinDays = ").append(updateOptinDays).append("\n");
		sb.append("updateOptinTimestamps = ").append(updateOptinTimestamps).append("\n");
		sb.append("ltvEnabled = ").append(ltvEnabled).append("\n");
		sb.append("umlautEnabled = ").append(umlautEnabled).append("\n");
		sb.append("umlautConnectivityTest = ").append(umlautConnectivityTest).append("\n");
		sb.append("umlautCoverageMapper = ").append(umlautCoverageMapper).append("\n");
		sb.append("umlautVoice = ").append(umlautVoice).append("\n");
		sb.append("umlautAppUsage = ").append(umlautAppUsage).append("\n");
		sb.append("umlautTrafficAnalyzer = ").append(umlautTrafficAnalyzer).append("\n");
		sb.append("umlautWifiScan = ").append(umlautWifiScan).append("\n");
		sb.append("umlautTraceRoute = ").append(umlautTraceRoute).append("\n");
		sb.append("umlautBackgroundTest = ").append(umlautBackgroundTest).append("\n");
		sb.append("previousVersion = ").append(previousVersion).append("\n");
		sb.append("apiReferrerDelay = ").append(apiReferrerDelay).append("\n");
		sb.append("showSeeCallInfo = ").append(showSeeCallInfo).append("\n");
		sb.append("serverInstallProtection = ").append(serverInstallProtection).append("\n");
		
		
		return sb.toString();
	}
}
