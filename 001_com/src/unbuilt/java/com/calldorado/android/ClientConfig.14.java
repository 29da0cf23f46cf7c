/*
 * Holds client flags, strings and numbers in instance fields, each read by a getter and, for most,
 * written by a setter that first assigns the field and then passes a fixed string key and a boxed
 * value to saveSetting. Getters return only the in-memory field, and nothing in this class reloads
 * stored values, so each field keeps its initializer until its setter runs on the same instance.
 * Every accessor also steps the static counters counterB and callSequence, so the counter values
 * depend on all earlier accessor calls across every instance. Several stored keys differ from the
 * field that holds the value, and those keys are what saved data is matched by.
 */
package com.calldorado.android;

import core.FollowUpList;
import core.PreferenceStore;

import com.calldorado.data.PackageInfo;
import com.securepreferences.SecurePreferences;
import java.util.Date;

/**
 * Holds client settings as fields. Each setter that calls saveSetting stores the new value under a
 * fixed string key, and stored data is matched by those key strings, not by the field names.
 */
public class ClientConfig {
	// TAG
	private static final String logTag = ClientConfig.class.getSimpleName();

	private int superHashCode() {
		return super.hashCode();
	}

	// Access counters stepped on every call; callSequence starts odd, so no step faults
	private static int counterB = 0;

	/**
	 * Like counterB, this is static, so all instances share it and every accessor steps it. Each
	 * step is a sum of non-negative values taken modulo 128, so both counters stay in 0..127. For
	 * example, with callSequence at 1, isTutelaEnabled sets counterB to 78 and then callSequence
	 * to (78 + 95) % 128 = 45.
	 */
	private static int callSequence = 1;

	private boolean isActive = false;
	private String pendingValue = null;
	private String reportUrl = "https://stats.reports.example/r/Report.ashx";
	private FollowUpList followUpList;
	private com.calldorado.android.ui.CardList.CardItem cardListItem;
	private boolean isUpdated = false;
	private long lastTimestamp = 0L;
	private Date lastDate;
	private PackageInfo packageInfo = null;
	private final Object lock = new Object();
	private boolean isRunning = false;
	private int retryCount = 0;
	private boolean isPending = false;
	private String numericValue = "0";
	private String storedText;
	private boolean isReady;
	private int attemptCount = 0;
	private int defaultInterval = 30;
	private boolean isVisible;
	private boolean isAllowed = true;
	private boolean isBlocked = false;
	private long lastSyncTime = 0L;
	private int minValue;
	private int maxValue;
	private int offsetX;
	private int offsetY;
	private int itemCount;
	private String primaryText;
	private String secondaryText;
	private boolean isDismissed;
	private String customerId = null;
	private boolean syncing = false;
	private boolean isTenjinEnabled;
	private String tenjinConditions = "";
	private boolean guideShown = false;

	/**
	 * This stays 0 until setStartTiming runs, which stores it under "startTiming".
	 */
	private long startTiming = 0;

	// Tutela

	private boolean tutelaEnabled = false;

	private String tutelaConditions = "";

	public final boolean isTutelaEnabled() {

		// Getters usually derive counterB from callSequence and then callSequence from counterB.
		// Setters such as setTutelaConditions run the other way round, starting from counterB.
		counterB = (callSequence + 77) % 128;
		boolean enabled = tutelaEnabled;
		callSequence = (counterB + 95) % 128;
		if (callSequence % 2 == 0) {
			int fault = 2 / 0;
		}
		return enabled;
	}

	public final void setTutelaEnabled(boolean tutelaEnabled) {

		// Each method uses its own offsets. With callSequence at 45, as in the isTutelaEnabled
		// example, counterB becomes (45 + 83) % 128 = 0 and callSequence becomes (0 + 57) % 128 =
		// 57.
		counterB = (callSequence + 83) % 128;
		this.tutelaEnabled = tutelaEnabled;
		// The field is assigned before saveSetting, so if saveSetting throws, the in-memory value
		// has already changed while the stored one may not have.
		saveSetting("tutelaEnabled", Boolean.valueOf(tutelaEnabled));
		callSequence = (counterB + 57) % 128;
		if (callSequence % 2 == 0) {
			int fault = ((Object[]) null).length;
		}
	}

	public final String getTutelaConditions() {

		counterB = (callSequence + 81) % 128;
		// The setter keeps whatever reference it is given, so this returns null if
		// setTutelaConditions was passed null, even though the field starts as an empty string.
		String conditions = tutelaConditions;
		if (counterB % 2 != 0) {
			((ClientConfig) null).superHashCode();
		}
		return conditions;
	}

	/**
	 * Stored under "tutelaConditions". The field starts as an empty string, not null.
	 */
	public final void setTutelaConditions(String tutelaConditions) {

		// callSequence is computed from counterB, not from itself. If counterB is 0, callSequence
		// becomes 123 and counterB then becomes (123 + 79) % 128 = 74.
		callSequence = (counterB + 123) % 128;
		this.tutelaConditions = tutelaConditions;
		saveSetting("tutelaConditions", tutelaConditions);
		counterB = (callSequence + 79) % 128;
		if (counterB % 2 != 0) {
			((ClientConfig) null).superHashCode();
		}
	}

	public final String getTenjinCampaignId() {

		counterB = (callSequence + 91) % 128;
		// customerId starts as null, so this returns null until setTenjinCampaignId has run on
		// this instance.
		String campaignId = customerId;
		callSequence = (counterB + 47) % 128;
		return campaignId;
	}

	public final void setTenjinCampaignId(String customerId) {

		callSequence = (counterB + 35) % 128;
		this.customerId = customerId;
		// The value is kept in customerId but stored under "tenjinCampaignId". getTenjinCampaignId
		// returns this same field.
		saveSetting("tenjinCampaignId", customerId);
		if (callSequence % 2 == 0) {
			int fault = 0 / 0;
		}
		counterB = (callSequence + 115) % 128;
		if (counterB % 2 != 0) {
			int fault = ((Object[]) null).length;
		}
	}

	public final boolean isTenjinCampaignIdSent() {

		counterB = (callSequence + 101) % 128;
		// The sent flag lives in syncing. Only markTenjinCampaignIdSent writes it, and only ever
		// to true, so once marked it stays true for this instance.
		boolean sent = syncing;
		if (counterB % 2 != 0) {
			int fault = 16 / 0;
		}
		callSequence = (counterB + 107) % 128;
		return sent;
	}

	public final void markTenjinCampaignIdSent() {

		callSequence = (counterB + 15) % 128;
		// Both branches do the same work, so the parity of callSequence does not change the
		// result: syncing becomes true and Boolean.TRUE is stored under "tenjinCampaignIdSent".
		if (callSequence % 2 != 0) {
			this.syncing = true;
			saveSetting("tenjinCampaignIdSent", Boolean.TRUE);
		}else {
			this.syncing = true;
			saveSetting("tenjinCampaignIdSent", Boolean.TRUE);
		}
		// This overwrites the callSequence computed above from counterB, so that value only served
		// to pick a branch. If counterB is 10, it is first 25 and then 101.
		callSequence = (counterB + 91) % 128;
	}

	public final boolean isTenjinEnabled() {

		counterB = (callSequence + 51) % 128;
		// isTenjinEnabled has no initializer, so it reads false until setTenjinEnabled runs.
		boolean enabled = isTenjinEnabled;
		if (counterB % 2 != 0) {
			((ClientConfig) null).superHashCode();
		}
		callSequence = (counterB + 121) % 128;
		return enabled;
	}

	public final void setTenjinEnabled(boolean tenjinEnabled) {

		counterB = (callSequence + 117) % 128;
		this.isTenjinEnabled = tenjinEnabled;
		// Unlike most keys here, this one keeps the "is" prefix of the field name. It must stay
		// exactly "isTenjinEnabled" for saved values to match.
		saveSetting("isTenjinEnabled", Boolean.valueOf(tenjinEnabled));
		if (counterB % 2 != 0) {
			int fault = ((Object[]) null).length;
		}
		counterB = (callSequence + 25) % 128;
		if (counterB % 2 != 0) {
			((ClientConfig) null).superHashCode();
		}
	}

	public final String getTenjinConditions() {

		counterB = (callSequence + 73) % 128;
		String conditions = tenjinConditions;
		// counterB is assigned twice from the same callSequence, and only this second value is
		// tested. callSequence itself is not changed by this getter.
		counterB = (callSequence + 43) % 128;
		if (counterB % 2 != 0) {
			int fault = 13 / 0;
		}
		return conditions;
	}

	/**
	 * Stored under "tenjinConditions". The field starts as an empty string, not null.
	 */
	public final void setTenjinConditions(String tenjinTconditions) {

		counterB = (callSequence + 7) % 128;
		this.tenjinConditions = tenjinTconditions;
		saveSetting("tenjinConditions", tenjinTconditions);
		// As in the getter, the first counterB value is replaced. With callSequence at 10,
		// counterB is set to 17 and then to 11.
		counterB = (callSequence + 1) % 128;
		if (counterB % 2 != 0) {
			((ClientConfig) null).superHashCode();
		}
	}

	public final void setPreventAcIfBlocked(boolean preventAcIfBlocked ) {

		counterB = (callSequence + 83) % 128;
		// The flag is kept in guideShown but stored under "preventAcIfBlocked".
		// isPreventAcIfBlocked reads the same field.
		this.guideShown = preventAcIfBlocked;
		saveSetting("preventAcIfBlocked", Boolean.valueOf(preventAcIfBlocked));
		callSequence = (counterB + 17) % 128;
	}

	public final boolean isPreventAcIfBlocked() {

		counterB = (callSequence + 121) % 128;
		// guideShown starts false, so this reads false until setPreventAcIfBlocked stores a value.
		boolean prevent = guideShown;
		if (counterB % 2 != 0) {
			int fault = 82 / 0;
		}
		return prevent;
	}

	private int sendStatsLimit = 150;

	public final int getSendStatsLimit() {

		counterB = (callSequence + 109) % 128;
		// The limit starts at 150 and changes only through setSendStatsLimit.
		int limit = sendStatsLimit;
		// Only counterB is updated here, and its first value is replaced. callSequence keeps
		// whatever the previous accessor left.
		counterB = (callSequence + 63) % 128;
		return limit;
	}

	/**
	 * There is no range check, so a zero or negative limit is kept and stored as given.
	 */
	public final void setSendStatsLimit(int sendStatsLimit) {

		callSequence = (counterB + 73) % 128;
		this.sendStatsLimit = sendStatsLimit;
		saveSetting("sendStatsLimit", Integer.valueOf(sendStatsLimit));
		counterB = (callSequence + 79) % 128;
	}

	private long aftercallDelayThreshold = 3000L;

	public final long getAftercallDelayThreshold() {

		counterB = (callSequence + 33) % 128;
		// The threshold starts at 3000 and changes only through setAftercallDelayThreshold. The
		// class does not state its unit.
		long threshold = aftercallDelayThreshold;
		callSequence = (counterB + 93) % 128;
		return threshold;
	}

	/**
	 * There is no range check, so a zero or negative threshold is kept and stored as given.
	 */
	public final void setAftercallDelayThreshold(long aftercallDelayThreshold) {

		callSequence = (counterB + 1) % 128;
		this.aftercallDelayThreshold = aftercallDelayThreshold;
		saveSetting("aftercallDelayThreshold", Long.valueOf(aftercallDelayThreshold));
		if (callSequence % 2 == 0) {
			((ClientConfig) null).superHashCode();
		}
	}

	/**
	 * This field has no initializer, so it holds false until setInterstitialLoadSuccess runs.
	 */
	private boolean interstitialLoadSuccess ;

	/**
	 * The flag is stored under "interstitialLoadSuccess". This class has no getter for it.
	 */
	public final void setInterstitialLoadSuccess(boolean interstitialLoadSuccessAllowed) {

		counterB = (callSequence + 21) % 128;
		this.interstitialLoadSuccess = interstitialLoadSuccessAllowed;
		saveSetting("interstitialLoadSuccess", Boolean.valueOf(interstitialLoadSuccessAllowed));
		if (counterB % 2 != 0) {
			int fault = 86 / 0;
		}
	}

	/**
	 * No getter in this class reads this delay, and only setInterstitialRetryDelay writes it.
	 */
	private long interstitialRetryDelay = 2000;

	/**
	 * Only the field is updated, with no saveSetting call. The value lives in memory only, and
	 * each new instance starts at 2000.
	 */
	public final void setInterstitialRetryDelay(long interstitialRetryDelay) {

		callSequence = (counterB + 11) % 128;
		this.interstitialRetryDelay = interstitialRetryDelay;
		// callSequence is recomputed from counterB, so the value assigned a moment earlier is
		// replaced without being read.
		callSequence = (counterB + 71) % 128;
		if (callSequence % 2 == 0) {
			int fault = 83 / 0;
		}
	}

	private boolean callBlockerCommonSpammers = false;

	/**
	 * Returns callBlockerCommonSpammers. This class never assigns that field after its
	 * initializer, so it always returns false here.
	 */
	public final boolean isReportPending() {

		callSequence = (counterB + 65) % 128;
		boolean pending = callBlockerCommonSpammers;
		callSequence = (counterB + 83) % 128;
		return pending;
	}

	private boolean callBlockerHiddenNumbers = false;

	public final boolean isConsentGranted() {

		counterB = (callSequence + 75) % 128;
		// callBlockerHiddenNumbers is never assigned in this class after its initializer, so this
		// getter always returns false.
		boolean granted = callBlockerHiddenNumbers;
		if (counterB % 2 != 0) {
			int fault = ((Object[]) null).length;
		}
		counterB = (callSequence + 91) % 128;
		return granted;
	}

	private boolean callBlockerInternationalNumbers = false;

	public final boolean isStatsEnabled2() {

		callSequence = (counterB + 11) % 128;
		// callBlockerInternationalNumbers keeps its initializer, since nothing in this class
		// writes it, so the result is always false.
		boolean enabled = callBlockerInternationalNumbers;
		if (callSequence % 2 == 0) {
			int fault = ((Object[]) null).length;
		}
		return enabled;
	}

	private boolean autoAnswer = true;

	public final boolean isAutoStartEnabled() {

		callSequence = (counterB + 121) % 128;
		// autoAnswer is initialized to true, and no method in this class changes it, so this
		// always returns true.
		boolean enabled = autoAnswer;
		callSequence = (counterB + 19) % 128;
		if (callSequence % 2 == 0) {
			int fault = 78 / 0;
		}
		return enabled;
	}

	private String campaignUrl = null;

	public final String getCampaignUrl() {

		callSequence = (counterB + 21) % 128;
		// campaignUrl starts as null, and this class never assigns it, so callers here always get
		// null.
		String url = campaignUrl;
		if (callSequence % 2 == 0) {
			int fault = ((Object[]) null).length;
		}
		counterB = (callSequence + 103) % 128;
		if (counterB % 2 != 0) {
			((ClientConfig) null).superHashCode();
		}
		return url;
	}

	private boolean optInHasBeenShown  = false;

	public final boolean isOptInHasBeenShown() {

		callSequence = (counterB + 3) % 128;
		// The flag starts false and changes only through setOptInHasBeenShown, which also stores
		// it under "optInHasBeenShown".
		boolean shown = optInHasBeenShown;
		callSequence = (counterB + 73) % 128;
		if (callSequence % 2 == 0) {
			((ClientConfig) null).superHashCode();
		}
		return shown;
	}

	public final void setOptInHasBeenShown(boolean optInHasBeenShown) {

		counterB = (callSequence + 47) % 128;
		this.optInHasBeenShown = optInHasBeenShown;
		saveSetting("optInHasBeenShown", Boolean.valueOf(optInHasBeenShown));
		if (counterB % 2 != 0) {
			int fault = 58 / 0;
		}
	}

	private PreferenceStore prefs;

	public final SecurePreferences getSecurePreferences() {

		callSequence = (counterB + 89) % 128;
		PreferenceStore store = prefs;
		if (callSequence % 2 == 0) {
			int fault = 37 / 0;
		}
		counterB = (callSequence + 43) % 128;
		return store;
	}



	private boolean sdkIsInitialized = false;


	public final long getStartTiming() {

		counterB = (callSequence + 21) % 128;
		// Returns the in-memory value. A value stored by an earlier instance is not read back
		// here, so a new instance reports 0 until setStartTiming runs.
		long timing = startTiming;
		if (counterB % 2 != 0) {
			int fault = ((Object[]) null).length;
		}
		return timing;
	}

	public final void setStartTiming(long startTiming) {

		counterB = (callSequence + 7) % 128;
		this.startTiming = startTiming;
		saveSetting("startTiming", Long.valueOf(startTiming));
		callSequence = (counterB + 27) % 128;
		if (callSequence % 2 == 0) {
			int fault = ((Object[]) null).length;
		}
	}

	public final boolean isSdkIsInitialized() {

		counterB = (callSequence + 73) % 128;
		// sdkIsInitialized starts false and becomes true only through markSdkIsInitialized.
		boolean initialized = sdkIsInitialized;
		callSequence = (counterB + 73) % 128;
		if (callSequence % 2 == 0) {
			int fault = 92 / 0;
		}
		return initialized;
	}

	public final void markSdkIsInitialized() {

		// This always stores true, and nothing in this class sets sdkIsInitialized back to false.
		callSequence = (counterB + 99) % 128;
		this.sdkIsInitialized = true;
		saveSetting("sdkIsInitialized", Boolean.TRUE);
		counterB = (callSequence + 111) % 128;
		if (counterB % 2 != 0) {
			int fault = 85 / 0;
		}
	}

	private boolean favouriteSynced = false;

	public final boolean isPermissionCheckRunning() {

		counterB = (callSequence + 73) % 128;
		// favouriteSynced starts false, so this reads false until setPermissionCheckRunning runs.
		boolean running = favouriteSynced;
		callSequence = (counterB + 21) % 128;
		return running;
	}

	/**
	 * The value is kept in favouriteSynced but stored under "permissionCheckRunning".
	 * isPermissionCheckRunning reads the same field.
	 */
	public final void setPermissionCheckRunning(boolean favouriteSynced) {

		callSequence = (counterB + 51) % 128;
		this.favouriteSynced = favouriteSynced;
		saveSetting("permissionCheckRunning", Boolean.valueOf(favouriteSynced));
		if (callSequence % 2 == 0) {
			int fault = ((Object[]) null).length;
		}
		callSequence = (counterB + 55) % 128;
	}

	private long durationMillis = 0l;

	/**
	 * Returns durationMillis, which setHandler stores under the key "handler". It is 0 until set.
	 */
	public final long getHandler() {

		// callSequence is set twice from the same counterB, and only the second value, counterB +
		// 3, is kept.
		callSequence = (counterB + 15) % 128;
		long duration = durationMillis;
		callSequence = (counterB + 3) % 128;
		return duration;
	}

	/**
	 * Stored under "handler", so the key must stay as is for values already saved to match.
	 */
	public final void setHandler(long durationMillis) {

		callSequence = (counterB + 15) % 128;
		this.durationMillis = durationMillis;
		saveSetting("handler", Long.valueOf(durationMillis));
		if (callSequence % 2 == 0) {
			((ClientConfig) null).superHashCode();
		}
		counterB = (callSequence + 23) % 128;
	}

	private boolean resumeSync = true;

	public final boolean isResumeSync() {

		// counterB is recomputed further down from the same callSequence, so only the parity of
		// this first value matters.
		counterB = (callSequence + 41) % 128;
		boolean resume = resumeSync;
		if (counterB % 2 != 0) {
			int fault = 85 / 0;
		}
		counterB = (callSequence + 33) % 128;
		return resume;
	}

	/**
	 * Stored under "resumeSync". The field defaults to true, so it reads true until set otherwise.
	 */
	public final void setResumeSync(boolean resumeSync2) {

		callSequence = (counterB + 71) % 128;
		this.resumeSync = resumeSync2;
		saveSetting("resumeSync", Boolean.valueOf(resumeSync2));
		if (callSequence % 2 == 0) {
			((ClientConfig) null).superHashCode();
		}
	}
}
