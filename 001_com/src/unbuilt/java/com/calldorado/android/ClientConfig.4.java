/*
 * Holds client settings in fields and mirrors each change to persistent storage. Every setter
 * assigns its field and then hands the value to saveSetting under a fixed key, and most getters
 * return the field without consulting storage. getDelay is different: it reads "delay" straight
 * from prefs rather than the configTime field that setDelay fills. Several keys do not match their
 * fields (buildNumber as "cfgGuid", cacheEnabled as "cfgIsOptInAccepted", billingChecked as
 * "cfgWicPermissionDeniedBefore", cfgCallTimeout as "cfgCT"), so the key strings are what tie a
 * field to its stored entry. Every accessor also advances the two static counters declared below.
 */
package com.calldorado.android;

import android.content.Context;
import android.support.annotation.NonNull;

import core.PreferenceStore;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ClientConfig {
	/**
	 * Simple class name, passed as the tag to Logger.d in setOptInAccepted.
	 */
	private static final String logTag = ClientConfig.class.getSimpleName();

	private String odFrequency = "";

	private int blockTime = 1000;

	private boolean reviewDialog = false;

	private String adid = null;

	private final Object cacheLock = new Object();

	boolean enabled = true;

	private int cstid = 0;

	private int sclid = 0;

	private int wicDisplayTime = 30;

	private boolean refreshAfterCallView;

	private String dumpResponse = "";

	private boolean shouldRequestPermissionsOnlyOnce = false;

	private int maxUiDelay = 1000;

	private int fbClickZone = 0;

	private int searchThrottle = 4;

	private String targetingPriority = "";

	private int communicationRetryCount = 2;

	private int tooltipCounter;

	private int currentTooltipCount;

	private boolean hasShare;

	private boolean contactImage;

	private boolean sharedMoved = false;

	private boolean askedPermission = false;

	private Date configTime;

	/**
	 * Starts at 1 and is changed by setWindowLocation. getWindowLocation returns it without
	 * checking the set-by-user flag that the setter stores alongside it.
	 */
	private int cfgWindowLocation = 1;

	/**
	 * Starts at -1, while the locked-screen location below starts at 0. getLastWicLocation returns
	 * -1 until setLastWicLocation runs.
	 */
	private int cfgWindowLastWicLocation = -1;

	private int cfgWindowLastWicLocationOnLockedScreen = 0;

	/**
	 * True by default, so isShowSettingsNoteDialog reports true until setShowSettingsNoteDialog
	 * stores false.
	 */
	private boolean cfgShowSettingsNoteDialog = true;

	private boolean cfgBackFromAppSettings = false;

	private boolean bgColorEnabled = false;

	/**
	 * Whether the user has denied the WIC permission before
	 */
	private boolean billingChecked = false;

	/**
	 * Whether the user accepted the opt-in dialog
	 */
	private boolean cacheEnabled = true;

	private boolean cfgUserOptOut = true;

	private String statusCode = "0";

	private String buildNumber = "0";

	/**
	 * Default 10000, held as an int. getCallTimeoutRetry returns it only when READ_CALL_LOG is
	 * granted.
	 */
	private int cfgCallTimeoutRetry = 10000;

	/**
	 * Default 34000. getCallTimeout returns it widened to long, and setCallTimeout replaces and
	 * stores it.
	 */
	private int cfgCallTimeout = 34000;

	/**
	 * Backs getClientTimeout. It starts at 0 and is saved under "clientTimeout" by its setter.
	 */
	private long clientTimeout = 0;
	/**
	 * Backs getLastRun. It starts at 0 and is saved under "lastRun" by setLastRun.
	 */
	private long lastRun = 0;
	/**
	 * Read by getCallTimeoutRetry, which calls checkCallingOrSelfPermission on it.
	 */
	private Context context = null;
	/**
	 * Java default false. setKillSwitch writes both this field and the "killSwitch" entry.
	 */
	private boolean killSwitch;
	/**
	 * Java default false. The reset method below writes false and nothing else.
	 */
	private boolean firstTimeDeclinedForeignNumber;
	private boolean firstTimeHiddenNumber;
	private boolean showOptInDialog;
	private int previousVersion = 0;
	/**
	 * Returned as is by getServerBlockControl. Java default 0.
	 */
	private int serverBlockControl;

	/**
	 * Read directly only by getDelay. The other accessors write through saveSetting and read their
	 * own fields.
	 */
	private PreferenceStore prefs;

	// Rolling counters; counterB starts odd, so no parity check below raises an exception
	private static int callSequence = 0;
	/**
	 * Both counters are static, so all instances advance the same pair. Every update is reduced
	 * modulo 128, which keeps each value between 0 and 127.
	 */
	private static int counterB = 1;

	/**
	 * Calls the superclass hashCode through super, so an override in a subclass is skipped.
	 */
	private int superHashCode() {
		return super.hashCode();
	}


	/**
	 * Example, starting from callSequence = 0: k = 115 is odd, so the value is returned and
	 * callSequence becomes (115 + 67) % 128 = 54. On the next call k = 169 is odd again, and
	 * counterB becomes 41.
	 */
	public final long getClientTimeout() {
		int i = 2 % 2;
		int k = callSequence + 115;
		counterB = k % 128;
		long j;
		if (k % 2 == 0) {
			j = clientTimeout;
			int trap = 13 / 0;
		} else {
			j = clientTimeout;
		}
		callSequence = (counterB + 67) % 128;
		return j;
	}


	/**
	 * Accepts any long, including 0 or negatives, and stores it with no range check.
	 */
	public final void setClientTimeout(long paramLong) {
		int i = 2 % 2;
		int k = callSequence + 3;
		counterB = k % 128;

		// The field and the stored setting are both written before the parity check, so they keep
		// the new value even when the call then throws.
		clientTimeout = paramLong;
		saveSetting("clientTimeout", paramLong);
		if (k % 2 == 0) {
		   throw null;
		}
	}


	/**
	 * Reads only the lastRun field. The "lastRun" entry is not re-read, so a value saved by
	 * another instance does not show up here.
	 */
	public final long getLastRun() {
		int i = 2 % 2;
		counterB = (callSequence + 85) % 128;
		long l = lastRun;
		int k = callSequence + 71;
		counterB = k % 128;
		if (k % 2 == 0) {
		   throw null;
		}
		return l;
	}


	/**
	 * Stores any long under "lastRun". No check compares it with the previous run time.
	 */
	public final void setLastRun(long paramLong) {
		int i = 2 % 2;
		int j = callSequence + 109;
		counterB = j % 128;

		// Stored before the parity check, so the new value persists whatever that check does.
		lastRun = paramLong;
		saveSetting("lastRun", paramLong);
		if (j % 2 == 0) {
		   ((ClientConfig) null).superHashCode();
		}
		counterB = (callSequence + 69) % 128;
	}


	/**
	 * Returns a new Date built from the stored "delay" value. The Calendar's own time is
	 * overwritten, so the current time never reaches the result. With nothing stored it falls back
	 * to Long.MAX_VALUE milliseconds.
	 */
	public final Date getDelay() {
		int i = 2 % 2;
		Date time = Calendar.getInstance(TimeZone.getDefault()).getTime();
		// This reads the stored preference, not configTime.
		time.setTime(prefs.getLong("delay", 9223372036854775807L));
		Date localDate = new Date(time.getTime());
		counterB = (callSequence + 67) % 128;
		return localDate;
	}


	/**
	 * configTime and the "delay" entry take the same millisecond value, and getDelay reads that
	 * entry back. For example, a Date at 5000 ms is saved as 5000, and getDelay later returns a
	 * new Date of 5000 ms.
	 */
	public final void setDelay(Date paramDate) {
		int i = 2 % 2;
		// Copies the argument, so later changes to the caller's Date do not reach configTime. A
		// null argument throws here, before anything is saved.
		configTime = new Date(paramDate.getTime());
		saveSetting("delay", paramDate.getTime());
		int j = counterB + 81;
		callSequence = j % 128;

		if (j % 2 != 0) {
		   int trap = 28 / 0;
		}
	}


	/**
	 * Gets where the WIC window shows on call
	 *
	 * @return int cfgWindowLocation
	 */
	public final int getWindowLocation() {
		// Returns cfgWindowLocation only. The "cfgWindowLocation" entry is not consulted.
		int i = 2 % 2;
		counterB = (callSequence + 93) % 128;
		int j = cfgWindowLocation;
		counterB = (callSequence + 87) % 128;
		return j;
	}


	/**
	 * Sets the position of the WIC card and marks it as set by the user
	 */
	public final void setWindowLocation(int paramInt) {
		int i = (2 % 2);
		int j = counterB + 37;
		callSequence = j % 128;

		// Setting the location always also stores the set-by-user flag as true, even if the value
		// is unchanged.
		cfgWindowLocation = paramInt;
		saveSetting("cfgWindowLocation", paramInt);
		saveSetting("cfgWindowLocationSetByUser", Boolean.valueOf(true));
		if (j % 2 != 0) {
		   throw null;
		}
	}


	/**
	 * Returns the field, which is 0 until setPreviousVersion stores a value under
	 * "previousVersion".
	 */
	public final int getPreviousVersion() {
		int i = (2 % 2);
		counterB = (callSequence + 73) % 128;
		int j = previousVersion;
		callSequence = (counterB + 13) % 128;
		return j;
	}


	/**
	 * Any int is accepted and saved under "previousVersion", with no comparison to the old value.
	 */
	public final void setPreviousVersion(int k) {
		int i = (2 % 2);
		callSequence = (counterB + 115) % 128;
		previousVersion = k;
		saveSetting("previousVersion", k);
		int j = counterB + 95;
		callSequence = j % 128;
		if (j % 2 != 0) {
		   throw null;
		}
	}


	/**
	 * Returns the last Wic location.
	 *
	 * @return int cfgWindowLastWicLocation
	 */
	public final int getLastWicLocation() {
		int i = (2 % 2);
		int k = callSequence + 55;
		counterB = k % 128;
		int j = this.cfgWindowLastWicLocation;
		if (k % 2 == 0) {
		   ((ClientConfig) null).superHashCode();
		}
		return j;
	}


	/**
	 * Sets the last Wic location and marks it as set from the WIC
	 *
	 * @param cfgWindowLastWicLocation the int location
	 */
	public final void setLastWicLocation(int cfgWindowLastWicLocation) {
		int i = (2 % 2);
		counterB = (callSequence + 125) % 128;
		this.cfgWindowLastWicLocation = cfgWindowLastWicLocation;
		// The key spells WIC in capitals, unlike the field name. Any reader of this entry must use
		// this exact string.
		saveSetting("cfgWindowLastWICLocation", cfgWindowLastWicLocation);
		// The same set-from-WIC key is written by setLastWicLocationOnLockedScreen, so either
		// setter marks it true.
		saveSetting("cfgWindowLastLocationSetFromWIC", Boolean.valueOf(true));
		callSequence = (counterB + 85) % 128;
	}


	/**
	 * Returns wic location when on the lockedScreen
	 *
	 * @return the int wicLocation
	 */
	public final int getLastWicLocationOnLockedScreen() {
		// Returns the field, which starts at 0 and is changed by setLastWicLocationOnLockedScreen.
		int i = (2 % 2);
		int j = (counterB + 59) % 128;
		callSequence = j;
		int k = cfgWindowLastWicLocationOnLockedScreen;
		if (j % 2 != 0) {
		   throw null;
		}
		return k;
	}


	public final void setLastWicLocationOnLockedScreen(int paramInt) {
		int i = (2 % 2);
		int j = counterB + 55;
		callSequence = j % 128;
		cfgWindowLastWicLocationOnLockedScreen = paramInt;
		// Boxed here, while setLastWicLocation passes the int directly. Both are stored under
		// separate location keys.
		saveSetting("cfgWindowLastWICLocationOnLockedScreen", Integer.valueOf(paramInt));
		saveSetting("cfgWindowLastLocationSetFromWIC", Boolean.valueOf(true));
		if (j % 2 != 0) {
		   int trap = 77 / 0;
		}
	}

	/**
	 * Returns the cfgShowSettingsNoteDialog setting
	 */
	public final boolean isShowSettingsNoteDialog() {
		int i = (2 % 2);
		counterB = (callSequence + 27) % 128;
		boolean bool = cfgShowSettingsNoteDialog;
		int j = callSequence + 97;
		counterB = j % 128;
		if (j % 2 == 0) {
		   throw null;
		}
		return bool;
	}


	/**
	 * Boxed as a Boolean under "cfgShowSettingsNoteDialog", the same name as the field.
	 */
	public final void setShowSettingsNoteDialog(boolean paramBoolean) {
		int i = (2 % 2);
		callSequence = (counterB + 59) % 128;
		cfgShowSettingsNoteDialog = paramBoolean;
		saveSetting("cfgShowSettingsNoteDialog", Boolean.valueOf(paramBoolean));
		int j = (callSequence + 109) % 128;
		counterB = j;
		if (j % 2 == 0) {
		   throw null;
		}
	}


	/**
	 * Whether the user came back from the app settings
	 *
	 * @return boolean
	 */
	public final boolean isBackFromAppSettings() {
		int i = (2 % 2);
		counterB = (callSequence + 101) % 128;
		boolean bool = cfgBackFromAppSettings;
		int j = counterB + 87;
		callSequence = j % 128;
		if (j % 2 != 0)  {
		   throw null;
		}
		return bool;
	}


	/**
	 * Stores whether the user came back from the app settings
	 *
	 * @param paramBoolean boolean
	 */
	public final void setBackFromAppSettings(boolean paramBoolean) {
		// Stored under "cfgBackFromAppSettings". isBackFromAppSettings reads only the field, and
		// this call updates the field first.
		int i = (2 % 2);
		callSequence = (counterB + 9) % 128;
		cfgBackFromAppSettings = paramBoolean;
		saveSetting("cfgBackFromAppSettings", Boolean.valueOf(paramBoolean));
		int j = (callSequence + 29) % 128;
		counterB = j;
		if (j % 2 == 0) {
		   ((ClientConfig) null).superHashCode();
		}
	}


	/**
	 * Returns the field only. It starts false and is not read from storage here.
	 */
	public final boolean isBgColorEnabled() {
		int i = (2 % 2);
		int j = counterB + 27;
		callSequence = j % 128;
		boolean bool = bgColorEnabled;
		if (j % 2 != 0) {
		   ((ClientConfig) null).superHashCode();
		}
		callSequence = (counterB + 85) % 128;
		return bool;
	}


	/**
	 * The in-memory copy of this setting is held in billingChecked. It can only be set to true
	 * here, never cleared.
	 */
	public final void setWicPermissionDeniedBefore() {
		int i = (2 % 2);
		callSequence = (counterB + 21) % 128;
		billingChecked = true;
		// Always saves true, so repeated calls rewrite the same value. This method never returns
		// the entry to false.
		saveSetting("cfgWicPermissionDeniedBefore", Boolean.valueOf(true));
	}


	public final boolean isOptInAccepted()  {
		int i = (2 % 2);
		callSequence = (counterB + 13) % 128;
		// The opt-in state is held in cacheEnabled, which is true by default.
		boolean bool = cacheEnabled;
		callSequence = (counterB + 9) % 128;
		return bool;
	}

	/**
	 * Sets whether the user accepted the opt-in dialog.
	 *
	 * @param accepted True if the user accepted the opt-in dialog,
	 * false otherwise.
	 */
	public final void setOptInAccepted(boolean accepted) {
		int i = (2 % 2);
		callSequence = (counterB + 113) % 128;
		// Logged before the field and setting change, so the log line shows the requested value,
		// not the previous one.
		Logger.d(logTag, "cfgIsOptInAccepted = ".concat(String.valueOf(accepted)));
		cacheEnabled = accepted;
		saveSetting("cfgIsOptInAccepted", Boolean.valueOf(accepted));
		int j = callSequence + 5;
		counterB = j % 128;
		if (j % 2 == 0) {
		   throw null;
		}
	}


	/**
	 * Returns the stored opt-out choice of the user. True by default.
	 *
	 * @return cfgUserOptOut
	 */
	public final boolean isUserOptOut() {
		int i = (2 % 2);
		int j = counterB + 105;
		callSequence = j % 128;
		boolean bool = cfgUserOptOut;
		if (j % 2 != 0) {
		   ((ClientConfig) null).superHashCode();
		}
		callSequence = (counterB + 21) % 128;
		return bool;
	}


	/**
	 * Stores the opt-out choice of the user
	 *
	 * @param paramBoolean boolean variable to be stored
	 */
	public final void setUserOptOut(boolean paramBoolean) {
		// Assigns the field first and then saves "cfgUserOptOut", so isUserOptOut sees the change
		// at once.
		int i = (2 % 2);
		counterB = (callSequence + 59) % 128;
		cfgUserOptOut = paramBoolean;
		saveSetting("cfgUserOptOut", Boolean.valueOf(paramBoolean));
		callSequence = (counterB + 63) % 128;
	}


	/**
	 * Returns the stored Guid
	 *
	 * @return cfgGuid
	 */
	public final String getGuid() {
		// The GUID is held in buildNumber and stored under "cfgGuid". The default is "0".
		int i = (2 % 2);
		callSequence = (counterB + 113) % 128;
		String s = buildNumber;
		int j = callSequence + 33;
		counterB = j % 128;
		if (j % 2 == 0) {
		   throw null;
		}
		return s;
	}


	public final void setGuid(@NonNull String paramString) {
		int i = (2 % 2);
		int j = counterB + 97;
		callSequence = j % 128;
		// This parity check runs before the null check.
		if (j % 2 != 0) {
		   throw null;
		}
		// A null argument is ignored despite @NonNull, which keeps the previous GUID.
		if (paramString == null) {
			return;
		}
		int k = callSequence + 11;
		counterB = k % 128;
		buildNumber = paramString;
		// Saved after the assignment, so the "cfgGuid" entry and buildNumber hold the same string.
		saveSetting("cfgGuid", buildNumber);
		if (k % 2 == 0) {
		   throw null;
		}
	}


	/**
	 * Returns statusCode as held. Its default is the string "0", not a number.
	 */
	public final String getStatusCode() {
		int i = (2 % 2);
		callSequence = (counterB + 75) % 128;
		String s = statusCode;
		counterB = (callSequence + 53) % 128;
		return s;
	}


	/**
	 * The stored value is an int and is widened to long on return.
	 */
	public final long getCallTimeout() {
		int i = (2 % 2);
		int j = counterB + 69;
		callSequence = j % 128;
		long l = this.cfgCallTimeout;
		if (j % 2 != 0) {
		   ((ClientConfig) null).superHashCode();
		}
		int k = callSequence + 41;
		counterB = k % 128;
		if (k % 2 == 0) {
		   int trap = 98 / 0;
		}
		return l;
	}


	/**
	 * No range check is made, so zero or negative timeouts are stored as given. getCallTimeout
	 * then returns them widened; for example, 34000 comes back as 34000L.
	 */
	public final void setCallTimeout(int paramInt) {
		int i = (2 % 2);
		callSequence = (counterB + 97) % 128;
		cfgCallTimeout = paramInt;
		// Stored under the short key "cfgCT". Readers of the preference must use that key, not the
		// field name.
		saveSetting("cfgCT", paramInt);
		counterB = (callSequence + 125) % 128;
	}


	public final long getCallTimeoutRetry() {
		int i = (2 % 2);
		// Without READ_CALL_LOG granted to the caller or this app, the result is always 0 and the
		// stored retry value is ignored. A result of 0 from this check means granted.
		if (context.checkCallingOrSelfPermission("android.permission.READ_CALL_LOG") != 0) {
			int j = counterB + 19;
			callSequence = j % 128;
			if (j % 2 != 0) {
			   throw null;
			}
			return 0L;
		}
		int k = counterB + 63;
		callSequence = k % 128;
		if (k % 2 != 0) {
		   ((ClientConfig) null).superHashCode();
		}
		// The int widens to long on return, so the default 10000 comes back as 10000L.
		return cfgCallTimeoutRetry;
	}


	public final void setCallTimeoutRetry(int paramInt) {
		int i = (2 % 2);
		callSequence = (counterB + 41) % 128;
		cfgCallTimeoutRetry = paramInt;
		// Stored under "cfgCTX", which is separate from "cfgCT" used by setCallTimeout.
		saveSetting("cfgCTX", paramInt);
		int j = callSequence + 107;
		counterB = j % 128;
		if (j % 2 == 0) {
		   ((ClientConfig) null).superHashCode();
		}
	}


	/**
	 * Returns the kill switch state.
	 *
	 * @return the boolean
	 */
	public final boolean isKillSwitch() {
		// Returns the field. A value saved by setKillSwitch on another instance is not picked up
		// here.
		int i = (2 % 2);
		counterB = (callSequence + 91) % 128;
		boolean bool = killSwitch;
		callSequence = (counterB + 41) % 128;
		return bool;
	}


	/**
	 * Sets and stores the kill switch state.
	 *
	 * @param paramBoolean the boolean
	 */
	public final void setKillSwitch(boolean paramBoolean) {
		int i = (2 % 2);
		callSequence = (counterB + 125) % 128;
		killSwitch = paramBoolean;
		// Stored immediately, so the state survives a restart once prefs are reloaded.
		saveSetting("killSwitch", Boolean.valueOf(paramBoolean));
		callSequence = (counterB + 123) % 128;
	}


	/**
	 * Returns the field as held. Its Java default is false, and
	 * resetFirstTimeDeclinedForeignNumber can only lower it.
	 */
	public final boolean isFirstTimeDeclinedForeignNumber() {
		int i = (2 % 2);
		int j = callSequence + 77;
		counterB = j % 128;
		boolean bool = firstTimeDeclinedForeignNumber;
		if (j % 2 == 0) {
		   throw null;
		}
		callSequence = (counterB + 77) % 128;
		return bool;
	}


	public final void resetFirstTimeDeclinedForeignNumber() {
		int i = (2 % 2);
		counterB = (callSequence + 83) % 128;
		// This only clears the flag. Nothing shown sets it back to true.
		firstTimeDeclinedForeignNumber = false;
		// Passes a primitive false, while most setters here pass a boxed Boolean.
		saveSetting("firstTimeDeclinedForeignNumber", false);
		callSequence = (counterB + 9) % 128;
	}


	/**
	 * Returns the field only. Its Java default is false, and storage is not re-read.
	 */
	public final boolean isFirstTimeHiddenNumber() {
		int i = (2 % 2);
		counterB = (callSequence + 113) % 128;
		boolean bool = firstTimeHiddenNumber;
		int j = counterB + 51;
		callSequence = j % 128;
		if (j % 2 != 0) {
		   ((ClientConfig) null).superHashCode();
		}
		return bool;
	}


	public final void resetFirstTimeHiddenNumber() {
		int i = (2 % 2);
		int j = callSequence + 99;
		counterB = j % 128;
		if (j % 2 == 0) {
			firstTimeHiddenNumber = false;
		} else {
			firstTimeHiddenNumber = false;
		}
		// The key is spelled exactly "firstTimeHiddenNmber", and the entry is found only under
		// that string. Changing the spelling would leave values already stored under the old key
		// unread.
		saveSetting("firstTimeHiddenNmber", false);
		int k = callSequence + 61;
		counterB = k % 128;
		if (k % 2 == 0) {
		   ((ClientConfig) null).superHashCode();
		}
	}


	/**
	 * Returns showOptInDialog as held. Its Java default is false.
	 */
	public final boolean isShowOptInDialog() {
		int i = (2 % 2);
		int j = callSequence + 97;
		counterB = j % 128;
		boolean bool = showOptInDialog;
		if (j % 2 == 0) {
		   int trap = 70 / 0;
		}
		return bool;
	}


	/**
	 * Returns serverBlockControl without consulting storage.
	 */
	public final int getServerBlockControl() {
		int i = (2 % 2);
		int k = counterB + 67;
		callSequence = k % 128;
		int j = serverBlockControl;
		if (k % 2 != 0) {
		   int trap = 70 / 0;
		}
		return j;
	}

}
