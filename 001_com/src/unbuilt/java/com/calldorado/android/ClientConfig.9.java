/*
 * Keeps client settings as typed fields with starting values, and pairs most of them with a getter
 * and a setter that writes through to saveSetting. Each setting has its own fixed string key. Most
 * keys repeat the field name; the logLevel, adid and ...String accessors save under names ending
 * in "String", and the block flags keep their "is" prefix. Getters return the field unchanged,
 * except getDebugAdTimeout, which turns stored seconds into milliseconds. Several fields, lock
 * objects and static counters have no accessor here.
 */
package com.calldorado.android;

import com.calldorado.data.BillingInfo;
import com.calldorado.data.ChangeList;
import com.calldorado.data.PackageInfo;
import com.calldorado.data.ServerAddress;
import com.calldorado.data.Setting;

/**
 * Holds client settings in memory. Each setter assigns the field first and then passes the same
 * value to saveSetting under a fixed string key, so the field is already updated even if saving
 * fails.
 */
public class ClientConfig {

	private static final String logTag = ClientConfig.class.getSimpleName();

	/**
	 * These initial values hold until the matching setter replaces them.
	 */
	private String logLevel = "";
	private int frequencyRange = 0;
	private String odFrequency = "";
	private int blockTime = 1000;
	private boolean nativeAction = true;
	private boolean reviewDialog = false;
	private String adid = null;
	private int cstid = 0;
	private int sclid = 0;
	private int wicDisplayTime = 30;
	/**
	 * Fields declared without an initializer, like this one and most below, start at Java's
	 * defaults (false, 0 or null), so their getters return that value until a setter runs.
	 */
	private boolean refreshAfterCallView;
	private String appId = "";
	private int maxUiDelay = 1000;
	private int fbClickZone = 0;
	private int searchThrottle = 4;
	private String targetingPriority = "";
	private int communicationRetryCount = 2;
	private int tooltipCounter;
	private int currentTooltipCount;
	private boolean hasShare;
	private int previousVersion = 0;
	private int logCounter = 0;
	/**
	 * PackageInfo here is the data package's class, not the Android class of that name. This field
	 * and adConfig hold types whose names differ from the field names, and both start null.
	 */
	private ServerAddress adConfig = null;
	private BillingInfo billingInfo = null;
	private PackageInfo adSettings = null;
	private Object changeListLock = new Object();
	private ChangeList changeList = null;
	private final Object settingsLock = new Object();
	private Setting activeSetting2 = null;
	private final Object cachedSettingLock = new Object();
	private Setting activeSetting = null;
	private boolean wicBlockPressed = false;
	private long cacheExpiry;
	private int clickCount;
	private String externalPermissionsString;
	private String regionCode;
	private boolean bypassActionRec = false;

	/**
	 * Declared as an int, not a boolean, so getWillWaitForSms returns 0 until setWillWaitForSms
	 * runs.
	 */
	private int willWaitForSms = 0;
	private boolean staging = false;
	private boolean killStaging = false;
	private boolean interstitialFlag;
	private boolean manualSearch;
	private long debugAdTimeout;
	private int loadType;
	private String callerIdCreatedTime;
	private int enableCache;
	private String ownedItems;
	private String activeSubs;
	private String countryCode;
	private boolean p3Enabled = false;
	private boolean marsMediaEnabled = false;
	private boolean isBlockHomeEnabled = false;
	private boolean isBlockBackEnabled = false;
	private String googlePlayReferral;
	private boolean exitAfterInterstitial;

	// Static counters used for branch selection elsewhere in the class
	private static int branchCounter = 0;
	private static int branchState;

	public final void setP3Enabled(boolean p3Enabled) {
		this.p3Enabled = p3Enabled;
		saveSetting("p3Enabled", p3Enabled);
	}

	public final boolean isMarsMediaEnabled() {
		return marsMediaEnabled;
	}

	public final void setMarsMediaEnabled(boolean marsMediaEnabled) {
		this.marsMediaEnabled = marsMediaEnabled;
		saveSetting("marsMediaEnabled", marsMediaEnabled);
	}

	public final void setManualSearch(boolean manualSearch) {
		this.manualSearch = manualSearch;
		saveSetting("manualSearch", manualSearch);
	}

	public final boolean isManualSearch() {
		return manualSearch;
	}

	// Stored in seconds, returned in milliseconds; one hour when unset
	public final long getDebugAdTimeout() {
		// Zero counts as unset, so a stored 0 gives 3,600,000 ms rather than no timeout; a stored
		// 90 gives 90,000 ms.
		return debugAdTimeout == 0 ? 60 * 60L * 1000L : debugAdTimeout * 1000L;
	}

	/**
	 * Keeps and saves the raw value, and only the getter converts it. Passing milliseconds by
	 * mistake, say 5000, would be read back as 5,000,000 ms.
	 */
	public final void setDebugAdTimeout(long debugAdTimeout) {
		this.debugAdTimeout = debugAdTimeout;
		saveSetting("debugAdTimeout", debugAdTimeout);
	}

	/**
	 * An int with no range check on set, so any value is kept and saved as given.
	 */
	public final int getLoadType() {
		return loadType;
	}

	public final void setLoadType(int loadType) {
		this.loadType = loadType;
		saveSetting("loadType", loadType);
	}

	/**
	 * Stored and returned as text with no parsing, so the caller decides the format.
	 */
	public final String getCallerIdCreatedTime() {
		return callerIdCreatedTime;
	}

	public final void setCallerIdCreatedTime(String callerIdCreatedTime) {
		this.callerIdCreatedTime = callerIdCreatedTime;
		saveSetting("callerIdCreatedTime", callerIdCreatedTime);
	}

	public final String getActiveSubs() {
		return activeSubs;
	}

	/**
	 * Both activeSubs and ownedItems are single Strings saved as given, with no splitting or
	 * validation here, and a null is saved as is.
	 */
	public final void setActiveSubs(String activeSubs) {
		this.activeSubs = activeSubs;
		saveSetting("activeSubs", activeSubs);
	}

	public final String getOwnedItems() {
		return ownedItems;
	}

	public final void setOwnedItems(String ownedItems) {
		this.ownedItems = ownedItems;
		saveSetting("ownedItems", ownedItems);
	}

	/**
	 * Returns the countryCode field despite the method name.
	 */
	public final String getFallbackTag() {
		return countryCode;
	}

	public final String getLogLevelString() {
		return logLevel;
	}

	/**
	 * The key is "logLevelString" although the field is logLevel; the value saved is the one just
	 * assigned.
	 */
	public final void setLogLevelString(String logLevelString) {
		this.logLevel = logLevelString;
		saveSetting("logLevelString", logLevel);
	}

	/**
	 * Returns null until a value is set, since adid starts as null.
	 */
	public final String getAdidString() {
		return adid;
	}

	/**
	 * Passing null puts adid back to its initial null and saves null under "adidString".
	 */
	public final void setAdidString(String adidString) {
		this.adid = adidString;
		saveSetting("adidString", adid);
	}

	/**
	 * Despite the "String" suffix, this and the other ...String accessors below take and return
	 * the field's own type (int or boolean). They also save under keys that keep the suffix.
	 */
	public final int getFrequencyRangeString() {
		return frequencyRange;
	}

	/**
	 * Takes a plain int, and the field and the saved value are that same int with no conversion
	 * from text.
	 */
	public final void setFrequencyRangeString(int i) {
		this.frequencyRange = i;
		saveSetting("frequencyRangeString", frequencyRange);
	}

	/**
	 * odFrequency starts as an empty string, not null, unlike adid.
	 */
	public final String getOdFrequencyString() {
		return odFrequency;
	}

	public final void setOdFrequencyString(String odFrequencyString) {
		this.odFrequency = odFrequencyString;
		saveSetting("odFrequencyString", odFrequency);
	}

	/**
	 * Returns 1000, the field's initial value, until setBlockTimeString runs.
	 */
	public final int getBlockTimeString() {
		return blockTime;
	}

	public final void setBlockTimeString(int i) {
		this.blockTime = i;
		saveSetting("blockTimeString", blockTime);
	}

	/**
	 * nativeAction is the one boolean here that starts as true.
	 */
	public final boolean getNativeActionString() {
		return nativeAction;
	}

	public final void setNativeActionString(boolean nativeActionString) {
		this.nativeAction = nativeActionString;
		saveSetting("nativeActionString", nativeAction);
	}

	public final boolean getReviewDialogString() {
		return reviewDialog;
	}

	public final void setReviewDialogString(boolean reviewDialogString) {
		this.reviewDialog = reviewDialogString;
		saveSetting("reviewDialogString", reviewDialog);
	}


	/**
	 * An int, not a boolean, so any value can be stored and read back unchanged.
	 */
	public final int getEnableCache() {
		return enableCache;
	}

	public final void setEnableCache(int enableCache) {
		this.enableCache = enableCache;
		saveSetting("enableCache", enableCache);
	}


	public final void setWillWaitForSms(int i) {
		this.willWaitForSms = i;
		saveSetting("willWaitForSms", willWaitForSms);
	}


	public final int getWillWaitForSms() {
		return willWaitForSms;
	}

	public final boolean isBlockHomeEnabled() {
		return isBlockHomeEnabled;
	}

	public final void setBlockHomeEnabled(boolean blockHomeEnabled) {
		isBlockHomeEnabled = blockHomeEnabled;
		saveSetting("isBlockHomeEnabled", blockHomeEnabled);
	}

	public final boolean isBlockBackEnabled() {
		return isBlockBackEnabled;
	}

	public final void setBlockBackEnabled(boolean blockBackEnabled) {
		isBlockBackEnabled = blockBackEnabled;
		saveSetting("isBlockBackEnabled", blockBackEnabled);
	}

	public final boolean isExitAfterInterstitial() {
		return exitAfterInterstitial;
	}

	public final void setExitAfterInterstitial(boolean exitAfterInterstitial) {
		this.exitAfterInterstitial = exitAfterInterstitial;
		saveSetting("exitAfterInterstitial", exitAfterInterstitial);
	}

	/**
	 * Returns the googlePlayReferral field despite the method name.
	 */
	public final String getTemplateName() {
		return googlePlayReferral;
	}

}
