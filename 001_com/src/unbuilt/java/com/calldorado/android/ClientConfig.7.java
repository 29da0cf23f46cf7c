/*
 * Keeps client settings in fields and mirrors each change into a preference store through
 * saveSetting under fixed string keys. The call-screen flags travel as one Setting object.
 * setSetting and applySetting write its eleven flags key by key, while getSetting2 rebuilds a
 * Setting from those same keys on first use and caches it in activeSetting. The permission list is
 * packed into one ';'-terminated string by setExternalPermissions and split back into a list by
 * getDevPermissions. The other members pair a field with a setter that persists it and a getter
 * that returns only the field, never the stored value.
 */
package com.calldorado.android;

import android.content.Context;
import core.PreferenceStore;

import com.calldorado.data.Setting;

import java.util.ArrayList;

import lombok.SneakyThrows;

/**
 * Holds the client settings in memory. Each setter updates its field and then persists the value
 * with saveSetting under a fixed key. Those key strings must match the names used when the values
 * are read back.
 */
public class ClientConfig {

	private static final String TAG = ClientConfig.class.getSimpleName();
	private boolean reviewDialog = false;

	private final Object cacheLock = new Object();

	boolean enabled = true;
	private int cstid = 0;
	private int sclid = 0;
	private boolean optionFlag;

	private boolean shouldRequestPermissionsOnlyOnce = false;

	private int fbClickZone = 0;
	private int searchThrottle = 4;
	private int tooltipCounter;
	private int currentTooltipCount;

	private boolean statsEnabled = true;
	private String reportUrl = "https://stats.example/r/Report.ashx";
	private int cfgReportTimeout = 11000;
	private int cfgTransferTimeout = 4000;

	private boolean cfgBannerTesting = true;
	private boolean cfgQWCB = false;
	private boolean alternateMode = false;
	private String apid = null;

	private int rseq = 0;

	private Object bypassLock = new Object();
	private Object contactSearchLock = new Object();
	private String dialogType;

	private int cfgSleepTime = 0;
	private int cfgSleepCount = 0;

	private long clientTimeout = 0L;
	private int cfgRetryTime = 0;
	private boolean odProgressBar;
	private String odUrl;
	private int odType;
	private long odTimeout;

	private final Object settingsLock = new Object();
	private Setting activeSetting2 = null;

	/**
	 * Guards activeSetting, which stays null until getSetting2 builds one or setSetting assigns
	 * one. getSetting2 treats null as "not loaded yet".
	 */
	private final Object cachedSettingLock = new Object();
	private Setting activeSetting = null;
	private String externalPermissionsString;
	private boolean bypassActionRec = false;

	private PreferenceStore prefs;

	private static byte[] decodeKey;
	private static int branchState = 0;
	private static int branchSeed;

	/**
	 * Writes the same keys as setSetting but keeps the object in activeSetting2 under
	 * settingsLock. getSetting2 never reads that field.
	 */
	public final void applySetting(Setting setting, String origin) {
		// setting.toString() runs before the lock is taken, so a null setting throws
		// NullPointerException here and no key is written.
		DebugLog.log(TAG,
				"Setting from " + origin + ", as = " + setting.toString());
		// The lock keeps two applySetting calls from interleaving their writes. setSetting writes
		// the same keys under cachedSettingLock instead, so this lock does not order an
		// applySetting call against a setSetting call.
		synchronized (settingsLock) {
			activeSetting2 = setting;
			saveSetting("wic", Boolean.valueOf(setting.isWic()));
			saveSetting("wic_in_contacts", Boolean.valueOf(setting.isWicInContacts()));
			// The "redial" keys hold the isNoAnswer values, and getSetting2 passes them back into
			// the Setting constructor in the redial position.
			saveSetting("redial", Boolean.valueOf(setting.isNoAnswer()));
			saveSetting("redial_in_contacts", Boolean.valueOf(setting.isNoAnswerInContacts()));
			saveSetting("missed_call", Boolean.valueOf(setting.isMissedCall()));
			saveSetting("missed_call_in_contacts", Boolean.valueOf(setting.isMissedCallInContacts()));
			saveSetting("completed_call", Boolean.valueOf(setting.isCompletedCall()));
			saveSetting("completed_call_in_contacts", Boolean.valueOf(setting.isCompletedCallInContacts()));
			saveSetting("unknown_caller", Boolean.valueOf(setting.isUnknownCaller()));
			saveSetting("location_enabled", Boolean.valueOf(setting.isLocationEnabled()));
			saveSetting("tutorials_enabled", Boolean.valueOf(setting.isTutorialsEnabled()));
		}
	}

	/**
	 * Reads the stored flags only on the first call. After that the cached object is returned
	 * until setSetting replaces it. Missing keys default to false, except unknown_caller,
	 * location_enabled and tutorials_enabled, which default to true.
	 */
	public final Setting getSetting2() {
		// Both the null check and the construction happen inside the lock, so two threads making
		// the first call build only one Setting, and the second thread gets the first one's
		// object.
		synchronized (cachedSettingLock) {
			if (activeSetting == null) {
				boolean wic = prefs.getBoolean("wic", false);
				boolean wicInContacts = prefs.getBoolean("wic_in_contacts", false);

				boolean redial = prefs.getBoolean("redial", false);
				boolean redialInContacts = prefs.getBoolean("redial_in_contacts", false);

				boolean missedCall = prefs.getBoolean("missed_call", false);
				boolean missedCallInContacts = prefs.getBoolean("missed_call_in_contacts",
						false);

				boolean completedCall = prefs.getBoolean("completed_call", false);
				boolean completedCallInContacts = prefs.getBoolean("completed_call_in_contacts",
						false);

				boolean unknownCaller = prefs.getBoolean("unknown_caller", true);

				boolean locationEnabled = prefs.getBoolean("location_enabled", true);

				boolean tutorialsEnabled = prefs.getBoolean("tutorials_enabled", true);

				// This argument order must match the Setting constructor. Swapping two of these
				// booleans still compiles but moves a flag into another slot.
				activeSetting = new Setting(wic, wicInContacts, redial, redialInContacts,
						missedCall, missedCallInContacts, completedCall, completedCallInContacts,
						unknownCaller, locationEnabled, tutorialsEnabled);
			}
		}
		return activeSetting;
	}

	public final void setSetting(Setting setting) {
		synchronized (cachedSettingLock) {
			// The cached object keeps the location and tutorials values it was passed, while the
			// store gets true for both. So this instance's getSetting2 returns the passed values,
			// and only an instance with an empty cache reads back true.
			activeSetting = setting;
			saveSetting("wic", Boolean.valueOf(setting.isWic()));
			saveSetting("wic_in_contacts", Boolean.valueOf(setting.isWicInContacts()));
			saveSetting("redial", Boolean.valueOf(setting.isNoAnswer()));
			saveSetting("redial_in_contacts", Boolean.valueOf(setting.isNoAnswerInContacts()));
			saveSetting("missed_call", Boolean.valueOf(setting.isMissedCall()));
			saveSetting("missed_call_in_contacts", Boolean.valueOf(setting.isMissedCallInContacts()));
			saveSetting("completed_call", Boolean.valueOf(setting.isCompletedCall()));
			saveSetting("completed_call_in_contacts", Boolean.valueOf(setting.isCompletedCallInContacts()));
			saveSetting("unknown_caller", Boolean.valueOf(setting.isUnknownCaller()));
			// These two keys are always stored as true, whatever the passed setting holds.
			saveSetting("location_enabled", Boolean.TRUE);
			saveSetting("tutorials_enabled", Boolean.TRUE);
		}
	}

	public final boolean isStatsEnabled() {
		return statsEnabled;
	}

	public final void setStatsEnabled(boolean enabled) {
		this.statsEnabled = enabled;
		// isStatsEnabled returns the field, so it reflects this call at once without any read from
		// the store.
		saveSetting("stats_enabled", Boolean.valueOf(enabled));
	}

	public final String getStatsUrl() {
		return reportUrl;
	}

	public final void setStatsUrl(String url) {
		reportUrl = url;
		// reportUrl starts with a fixed default. Passing null sets the field to null, and
		// getStatsUrl then returns null.
		saveSetting("statsUrl", url);
	}

	public final void setDialogType(String dialogType) {
		this.dialogType = dialogType;
		saveSetting("dialogType", dialogType);
	}

	public final String getDialogType() {
		return dialogType;
	}

	public final void setBypassActionRec(boolean bypassActionRec) {
		this.bypassActionRec = bypassActionRec;
		saveSetting("bypassActionRec", Boolean.valueOf(this.bypassActionRec));
	}

	public final boolean isBypassActionRec() {
		return bypassActionRec;
	}

	/**
	 * The Boolean is unboxed into the field, so passing null throws NullPointerException before
	 * anything is saved.
	 */
	public final void setShouldRequestPermissionsOnlyOnce(Boolean shouldRequestPermissionsOnlyOnce) {
		this.shouldRequestPermissionsOnlyOnce = shouldRequestPermissionsOnlyOnce;
		saveSetting("shouldRequestPermissionsOnlyOnce", shouldRequestPermissionsOnlyOnce);
	}

	public final boolean isShouldRequestPermissionsOnlyOnce() {
		return shouldRequestPermissionsOnlyOnce;
	}

	@SneakyThrows
	public final void setPackageInfo(Context context) {
		Object result;
		try {
			// class and method names are resolved from the encoded table
			byte classStart = decodeKey[38];
			Class<?> targetClass = Class.forName(decodeString(classStart, (byte) (classStart + 1), decodeKey[38]));
			byte methodStart = (byte) (decodeKey[8] - 1);
			byte methodKey = decodeKey[38];
			// Passing null for both the parameter types and the arguments means the method is
			// found and called with no parameters.
			result = targetClass.getMethod(decodeString(methodStart, methodKey, (byte) (methodKey + 1)), (Class<?>[]) null)
					.invoke(context, (Object[]) null);
		} catch (Throwable e) {
			// rethrow what the reflective call itself threw
			Throwable cause = e.getCause();
			// An InvocationTargetException from invoke carries the callee's own exception as its
			// cause and is unwrapped here. An exception with no cause is rethrown unchanged.
			if (cause != null) {
				throw cause;
			}
			throw e;
		}
		// result is passed on as a plain Object, so saveSetting decides how it is stored.
		saveSetting("packageName", result);
	}

	/**
	 * Joins entries with a trailing ';' after each one, so ["a", "b"] is stored as "a;b;". A null
	 * or empty list stores null rather than "".
	 */
	public final void setExternalPermissions(ArrayList<String> permissions) {
		String exPermissions = "";
		if (permissions != null && permissions.size() != 0) {
			for (int i = 0; i < permissions.size(); i++) {
				// A null entry becomes "null;", because string concatenation turns a null
				// reference into "null". The loop does not skip it.
				exPermissions += permissions.get(i) + ";";
			}
		} else {
			// Storing null means an empty list and a missing list look the same on read:
			// getDevPermissions returns null for both.
			exPermissions = null;
		}
		DebugLog.log(TAG, "saving external dev string: " + exPermissions);
		// The field is updated along with the store, so getDevPermissions sees the new string
		// without reading the store.
		externalPermissionsString = exPermissions;
		saveSetting("externalPermissionsString", exPermissions);
	}

	/**
	 * Parses the format written by setExternalPermissions, so "a;b;" gives [a, b]. An entry counts
	 * only when a ';' follows it. The field itself is shortened as parsing goes on and is restored
	 * to the full string before returning.
	 */
	public final ArrayList<String> getDevPermissions() {
		DebugLog.log(TAG, "getting devPrmissions");
		if (externalPermissionsString == null) {
			DebugLog.log(TAG, "exPermissions = null");
			return null;
		}
		DebugLog.log(TAG, "exPermissions not null      externalPermissionsString.contains(';')?" + externalPermissionsString.contains(";"));
		ArrayList<String> devPermissions = new ArrayList<String>();
		String storedPermissions = externalPermissionsString;
		// Trace for "a;b;": index 1, "a" is added, remainder "b;". Then index 1, "b" is added, and
		// since length 2 is not greater than 2 the loop breaks, giving [a, b]. For "a;b" the
		// remainder "b" has no ';', so the loop ends with [a].
		while (externalPermissionsString.contains(";")) {
			int index = externalPermissionsString.indexOf(";");
			// index is never negative here, because the loop runs only while a ';' is present. So
			// 0 means an empty entry, as in ";;a;".
			if (index > 0 && index < externalPermissionsString.length()) {
				DebugLog.log(TAG, "adding '" + externalPermissionsString.substring(0, index) + "' to devPermissions");
				devPermissions.add(externalPermissionsString.substring(0, index));
				// Stops once the ';' just found is the last character, because nothing is left to
				// parse.
				if (externalPermissionsString.length() > index + 1) {
					externalPermissionsString = externalPermissionsString.substring(index + 1);
					DebugLog.log(TAG, "new string:" + externalPermissionsString);
				} else
					break;
			} else {
				// empty entry: drop its separator and go on
				externalPermissionsString = externalPermissionsString.substring(index + 1);
			}
		}
		// The parse changes the field in place without a lock and restores it only here, so
		// anything reading externalPermissionsString before this line gets a shortened remainder.
		externalPermissionsString = storedPermissions;
		// A string of separators only, such as ";;", reaches here with nothing added and returns
		// an empty list rather than null.
		return devPermissions;
	}

	public final void setOdProgressBar(boolean enabled) {
		this.odProgressBar = enabled;
		saveSetting("odProgressBar", Boolean.valueOf(enabled));
	}

	public final int getOdType() {
		return odType;
	}

	/**
	 * Sets the in-memory value and the stored "odType" to the same constant.
	 */
	public final void setOdTypeDefault() {
		odType = 3;
		saveSetting("odType", Integer.valueOf(3));
	}

	public final String getOdUrl() {
		return odUrl;
	}

	public final void setOdUrl(String odUrl) {
		DebugLog.log(TAG, "ODURL=" + odUrl);
		this.odUrl = odUrl;
		// A null odUrl sets the field to null and is still handed to saveSetting.
		saveSetting("odUrl", odUrl);
	}

	public final long getOdTimeout() {
		return odTimeout;
	}

	public final void setOdTimeout(long timeoutMs) {
		this.odTimeout = timeoutMs;
		// Boxed as Long, so the stored value keeps the full 64-bit range of the timeout.
		saveSetting("odTimeout", Long.valueOf(timeoutMs));
	}

	public final int getTooltipCounter() {
		return tooltipCounter;
	}

	public final void setTooltipCounter(int tooltipCounter) {
		this.tooltipCounter = tooltipCounter;
		// tooltipCounter and currentTooltipCount are separate fields with separate keys. Neither
		// setter changes the other.
		saveSetting("tooltipCounter", Integer.valueOf(tooltipCounter));
	}

	public final int getCurrentTooltipCount() {
		return currentTooltipCount;
	}

	public final void setCurrentTooltipCount(int currentTooltipCount) {
		this.currentTooltipCount = currentTooltipCount;
		saveSetting("currentTooltipCount", Integer.valueOf(currentTooltipCount));
	}

	public final int getPermissionRequests() {
		// Returns the fbClickZone field rather than a counter of its own. Nothing in this file
		// assigns that field, so here it reads as its initial 0.
		return fbClickZone;
	}
}
