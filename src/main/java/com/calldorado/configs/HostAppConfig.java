/*
 * Holds host-app settings in memory, loaded from a private preference file, with two JSON-encoded
 * data configs read from securePrefs. The constructor points prefs at the cdo_config_in_app file
 * and calls loadValues, which fills each field from its key or keeps the field's initial value
 * when the key is absent. Setters update the field first and then write through saveValue, so
 * getters return the cached value. The package filter, snapshot, re-opt-in flag and saved setting
 * are instead read from prefs on each call. Call-type switches are not stored here; they are read
 * from and written to SettingsHandler.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.configs.in_app.HostAppDataConfig;
import com.calldorado.ui.settings.data_models.Setting;
import com.calldorado.ui.settings.data_models.SettingFlag;

import org.json.JSONObject;

import com.calldorado.ui.settings.data_models.SettingType;
import unnamed.PackageFilter;
import unnamed.PackageSnapshot;
import unnamed.SettingsHandler;

public class HostAppConfig extends BaseConfig
{
	private static final String TAG = "HostAppConfig";
	/**
	 * Never null right after loadValues, because an empty or unreadable stored JSON yields a new
	 * empty HostAppDataConfig. setHostAppDataConfig(null) can still make it null until the next
	 * load.
	 */
	private HostAppDataConfig hostAppDataConfig;
	/**
	 * Null when nothing is stored or the stored JSON cannot be parsed. Unlike hostAppDataConfig,
	 * it has no empty fallback.
	 */
	private HostAppDataConfig tempHostAppDataConfig;
	private String customColorJson = null;
	private String customIconJson = null;
	/**
	 * loadValues reads this key with a literal true default rather than with the field, so the two
	 * agree only while this initializer stays true.
	 */
	private boolean showSettingsNoteDialog = true;
	/**
	 * Only a copy of SettingsHandler's state at the last getSetting call, which replaces it each
	 * time.
	 */
	private Setting setting = null;
	private boolean supportEmailPublisherEnabled = false;
	private String supportEmailAddress = "support@company.example";
	private boolean badgeEnabled = true;
	private boolean callerIdEnabled = true;

	/**
	 * These initial values double as the loadValues defaults, so they apply until a matching key
	 * has been saved. For example, inAppPreloadAmount stays 1 and inAppFailThreshold stays 2 on a
	 * fresh install.
	 */
	private boolean inAppAdsSdkConfigReceived = false;
	private String inAppAdsSdkAdZone = "";
	private int inAppPreloadAmount = 1;
	private int inAppBackFillDelay = 1000;
	private int inAppInitialBackFillDelay = 3000;
	private int inAppFailThreshold = 2;
	private boolean inAppAdsSdkLoadSequential = true;
	private boolean inAppAdsSdkReloadEnabled = true;
	private boolean inAppAdsSdkStartedMuted = true;
	private boolean inAppAdsSdkInterstitialReloadEnabled = false;

	public HostAppConfig(Context context)
	{
		super(context);
		// prefs must point at this file before loadValues runs, since every plain read there goes
		// through it.
		prefs = context.getSharedPreferences("cdo_config_in_app", Context.MODE_PRIVATE);
		loadValues();
	}

	void saveValue(String key, Object value, boolean async, boolean encrypted)
	{
		// The two data configs are written with encrypted set to true. loadValues therefore reads
		// them from securePrefs, and any key must be read from the same file it was saved to.
		BaseConfig.putValue(key, value, async, encrypted ? this.securePrefs : this.prefs);
	}

	void loadValues()
	{
		showSettingsNoteDialog = prefs.getBoolean("cfgShowSettingsNoteDialog", true);
		customColorJson = prefs.getString("customColorJson", null);
		customIconJson = prefs.getString("customIconJson", null);
		// From here each read passes the field's current value as its default, so a missing key
		// leaves the initializer in place. The key spelling isSupportEmailPubliserEnabled must
		// match its setter exactly, or saved values are never found.
		supportEmailPublisherEnabled = prefs.getBoolean("isSupportEmailPubliserEnabled",
				supportEmailPublisherEnabled);
		supportEmailAddress = prefs.getString("supportEmailAddress", supportEmailAddress);
		badgeEnabled = prefs.getBoolean("badgeEnable", badgeEnabled);
		callerIdEnabled = prefs.getBoolean("callerIdEnabled", callerIdEnabled);

		inAppAdsSdkConfigReceived = prefs.getBoolean("isInAppAdsSdkConfigReceived",
				inAppAdsSdkConfigReceived);
		inAppAdsSdkAdZone = prefs.getString("inAppAdsSdkAdZone", inAppAdsSdkAdZone);
		inAppPreloadAmount = prefs.getInt("inAppPreloadAmount", inAppPreloadAmount);
		inAppBackFillDelay = prefs.getInt("inAppBackFillDelay", inAppBackFillDelay);
		inAppInitialBackFillDelay = prefs.getInt("inAppInitialBackFillDelay", inAppInitialBackFillDelay);
		inAppFailThreshold = prefs.getInt("inAppFailThreshold", inAppFailThreshold);
		inAppAdsSdkLoadSequential = prefs.getBoolean("isInAppAdsSdkLoadSequential",
				inAppAdsSdkLoadSequential);
		inAppAdsSdkReloadEnabled = prefs.getBoolean("isInAppAdsSdkReloadEnabled",
				inAppAdsSdkReloadEnabled);
		inAppAdsSdkStartedMuted = prefs.getBoolean("isInAppAdsSdkStartedMuted",
				inAppAdsSdkStartedMuted);
		inAppAdsSdkInterstitialReloadEnabled = prefs.getBoolean(
				"isInAppAdsSdkInterstitialReloadEnabled",
				inAppAdsSdkInterstitialReloadEnabled);

		String hostAppDataConfigJson = securePrefs.getString("HostAppDataConfig", "");

		ALog.INSTANCE.d(TAG, "hostAppDataConfig = " + hostAppDataConfigJson);

		try
		{
			// An empty string, whether the key is absent or setHostAppDataConfig(null) saved it,
			// falls back to a new empty HostAppDataConfig. Any parse failure falls back the same
			// way through the catch.
			if (TextUtils.isEmpty(hostAppDataConfigJson))
			{
				hostAppDataConfig = new HostAppDataConfig();
			} else
			{
				hostAppDataConfig = HostAppDataConfig.create(new JSONObject(hostAppDataConfigJson));
			}
		} catch (Exception e)
		{
			hostAppDataConfig = new HostAppDataConfig();
		}

		String tempHostAppDataConfigJson = securePrefs.getString("TempHostAppDataList", "");

		ALog.INSTANCE.d(TAG, "tempHostAppDataConfig = " + tempHostAppDataConfigJson);

		try
		{
			// Here the same two cases give null, so callers of getTempHostAppDataConfig must check
			// for it.
			if (TextUtils.isEmpty(tempHostAppDataConfigJson))
			{
				tempHostAppDataConfig = null;
			} else
			{
				tempHostAppDataConfig = HostAppDataConfig.create(new JSONObject(tempHostAppDataConfigJson));
			}
		} catch (Exception e)
		{
			tempHostAppDataConfig = null;
		}

		callerIdEnabled = prefs.getBoolean("callerIdEnabled", true);
	}

	/**
	 * Copies four call-type switches from the old preference file into SettingsHandler. Each read
	 * defaults to SettingsHandler's current value, so a key missing from the old file leaves that
	 * switch unchanged. pref_switch_no_answer maps to the dismissed-calls switch.
	 */
	@Override
	void migrateLegacyPrefs(SharedPreferences cdo7prefs, SharedPreferences cdo7ConfigPrefs)
	{

		SettingsHandler settingsHandler = SettingsHandler.getInstance(context);

		settingsHandler.setCompletedCallsEnabled(cdo7prefs.getBoolean(
				"pref_switch_completed_call", settingsHandler.isCompletedCallsEnabled()));
		settingsHandler.setMissedCallsEnabled(cdo7prefs.getBoolean(
				"pref_switch_missed_call", settingsHandler.isMissedCallsEnabled()));
		settingsHandler.setDismissedCallsEnabled(cdo7prefs.getBoolean(
				"pref_switch_no_answer", settingsHandler.isDismissedCallsEnabled()));
		settingsHandler.setUnknownCallsEnabled(cdo7prefs.getBoolean(
				"pref_switch_unknown_caller", settingsHandler.isUnknownCallsEnabled()));


	}

	public String getSupportEmailAddress()
	{
		return this.supportEmailAddress;
	}

	/**
	 * The field is set before saveValue, so getSupportEmailAddress returns the new value however
	 * the write itself is carried out. The other setters keep the same order.
	 */
	public void setSupportEmailAddress(String supportEmailAddress)
	{
		this.supportEmailAddress = supportEmailAddress;
		saveValue("supportEmailAddress", supportEmailAddress, true, false);
	}

	public boolean isSupportEmailPublisherEnabled()
	{
		return this.supportEmailPublisherEnabled;
	}

	public void setSupportEmailPublisherEnabled(boolean supportEmailPublisherEnabled)
	{
		this.supportEmailPublisherEnabled = supportEmailPublisherEnabled;
		saveValue("isSupportEmailPubliserEnabled", supportEmailPublisherEnabled, true, false);
	}

	public HostAppDataConfig getHostAppDataConfig()
	{
		return hostAppDataConfig;
	}

	/**
	 * A null argument is stored as an empty string, which the next loadValues turns into a new
	 * empty HostAppDataConfig. A null therefore lasts only in this instance's memory.
	 */
	public void setHostAppDataConfig(HostAppDataConfig hostAppDataConfig)
	{
		this.hostAppDataConfig = hostAppDataConfig;
		String hostAppDataConfigJson = (hostAppDataConfig == null) ? "" :
				HostAppDataConfig.toJson(hostAppDataConfig).toString();
		saveValue("HostAppDataConfig", hostAppDataConfigJson, true, true);
	}

	/**
	 * Parsed from prefs on every call rather than cached. Returns null when the key is absent or
	 * when the JSON parse or PackageFilter.fromJson throws.
	 */
	public PackageFilter getPackageFilter()
	{
		String json = prefs.getString("packageFilter", null);
		try
		{
			return json == null ? null : PackageFilter.fromJson(new JSONObject(json));
		} catch (Exception e)
		{
			return null;
		}
	}

	public void savePackageFilter(PackageFilter packageFilter)
	{
		saveValue("packageFilter", PackageFilter.toJson(packageFilter).toString(), true, false);
	}

	/**
	 * Works like getPackageFilter: read and parsed on each call, and null when absent or
	 * unreadable.
	 */
	public PackageSnapshot getPackageSnapshot()
	{
		String json = prefs.getString("packageSnapshot", null);
		try
		{
			return json == null ? null : PackageSnapshot.fromJson(new JSONObject(json));
		} catch (Exception e)
		{
			return null;
		}
	}

	public void saveSnapshot(PackageSnapshot packageSnapshot)
	{
		saveValue("packageSnapshot", PackageSnapshot.toJson(packageSnapshot).toString(), true, false);
	}

	public HostAppDataConfig getTempHostAppDataConfig()
	{
		return tempHostAppDataConfig;
	}

	/**
	 * Null is stored as an empty string, which loadValues reads back as null, so a null temp
	 * config round-trips unchanged.
	 */
	public void setTempHostAppDataConfig(HostAppDataConfig tempHostAppDataConfig)
	{
		this.tempHostAppDataConfig = tempHostAppDataConfig;
		String tempHostAppDataConfigJson = (tempHostAppDataConfig == null) ? "" :
				HostAppDataConfig.toJson(tempHostAppDataConfig).toString();
		saveValue("TempHostAppDataList", tempHostAppDataConfigJson, true, true);
	}


	public boolean isShowSettingsNoteDialog()
	{
		return showSettingsNoteDialog;
	}

	public void setShowSettingsNoteDialog(boolean showSettingsNoteDialog)
	{
		this.showSettingsNoteDialog = showSettingsNoteDialog;
		saveValue("cfgShowSettingsNoteDialog", showSettingsNoteDialog, true, false);
	}

	/**
	 * Builds a new Setting from SettingsHandler's four switches on every call, passing them in the
	 * order dismissed, missed, completed, unknown.
	 */
	public Setting getSetting()
	{
		boolean dismissedCallsEnabled = false, missedCallsEnabled = false;
		boolean completedCallsEnabled = false, unknownCallsEnabled = false;

		SettingsHandler settingsHandler = SettingsHandler.getInstance(context);

		dismissedCallsEnabled = settingsHandler.isDismissedCallsEnabled();
		missedCallsEnabled = settingsHandler.isMissedCallsEnabled();
		completedCallsEnabled = settingsHandler.isCompletedCallsEnabled();
		unknownCallsEnabled = settingsHandler.isUnknownCallsEnabled();

		setting = new Setting(dismissedCallsEnabled, missedCallsEnabled, completedCallsEnabled,
				unknownCallsEnabled);
		return setting;
	}

	/**
	 * The settings screen's save: the setting last saved here becomes the previous one (what the
	 * host's settings broadcast is compared against), the new one is stored and written to the
	 * SettingsHandler with its flag. With nothing saved yet, the previous one is all on (the
	 * SettingsHandler's default).
	 */
	public void setSettings(Setting newSetting, SettingFlag settingFlag)
	{
		String saved = prefs.getString("savedSetting", null);
		previousSetting = new Setting(true, true, true, true);
		try
		{
			// A malformed savedSetting is only logged, and previousSetting keeps the all-on
			// default.
			if (saved != null) previousSetting = Setting.createSetting(new org.json.JSONArray(saved));
		} catch (org.json.JSONException e)
		{
			ALog.INSTANCE.e(TAG, "setSettings: " + e.getMessage());
		}
		// The only write here with async false. It stores newSetting so the next setSettings call
		// reads it back as the previous one.
		saveValue("savedSetting", Setting.toJson(newSetting).toString(), false, false);
		saveSettingFlags(newSetting, settingFlag);
	}

	/**
	 * Null until setSettings runs on this instance. Configs.reload builds a new HostAppConfig,
	 * which starts out null again.
	 */
	public Setting getPreviousSettings()
	{
		return previousSetting;
	}

	private Setting previousSetting = null;

	/**
	 * Whether the settings screen may show its re-activation notice once all call types are off;
	 * the screen clears it when shown and sets it again once a type is back on.
	 */
	public boolean shouldShowReoptinDialog()
	{
		return prefs.getBoolean("showReoptinDialog", true);
	}

	/**
	 * Not cached: the value goes straight to prefs, and shouldShowReoptinDialog reads it back on
	 * each call.
	 */
	public void setShowReoptinDialog(boolean show)
	{
		saveValue("showReoptinDialog", show, true, false);
	}

	/**
	 * The four switches are written first, then each call type gets the flag: an off type through
	 * setFlags, an on type through setFlagFor. For example, a Setting with only missed calls on
	 * sends MissedCalls to setFlagFor and sends DismissedCalls, CompletedCalls and UnknownCalls to
	 * setFlags. isNoAnswer drives the dismissed-calls type.
	 */
	public void saveSettingFlags(Setting setting, SettingFlag settingFlag)
	{
		SettingsHandler settingsHandler = SettingsHandler.getInstance(context);

		settingsHandler.setDismissedCallsEnabled(setting.isNoAnswer());
		settingsHandler.setMissedCallsEnabled(setting.isMissedCall());
		settingsHandler.setCompletedCallsEnabled(setting.isCompletedCall());
		settingsHandler.setUnknownCallsEnabled(setting.isUnknownCaller());

		if (!setting.isNoAnswer())
		{
			settingsHandler.setFlags(new SettingType("DismissedCalls"), settingFlag);
		} else
		{
			settingsHandler.setFlagFor(new SettingType("DismissedCalls"), settingFlag);
		}

		if (!setting.isMissedCall())
		{
			settingsHandler.setFlags(new SettingType("MissedCalls"), settingFlag);
		} else
		{
			settingsHandler.setFlagFor(new SettingType("MissedCalls"), settingFlag);
		}

		if (!setting.isCompletedCall())
		{
			settingsHandler.setFlags(new SettingType("CompletedCalls"), settingFlag);
		} else
		{
			settingsHandler.setFlagFor(new SettingType("CompletedCalls"), settingFlag);
		}

		if (!setting.isUnknownCaller())
		{
			settingsHandler.setFlags(new SettingType("UnknownCalls"), settingFlag);
		} else
		{
			settingsHandler.setFlagFor(new SettingType("UnknownCalls"), settingFlag);
		}
	}

	public String getCustomColorJson()
	{
		return customColorJson;
	}

	/**
	 * The string is kept and saved as given, with no JSON check, so malformed content only shows
	 * up wherever it is later parsed.
	 */
	public void setCustomColorJson(String customColorJson)
	{
		this.customColorJson = customColorJson;
		saveValue("customColorJson", customColorJson, true, false);
	}

	public String getCustomIconJson()
	{
		ALog.INSTANCE.d(TAG, "getCustomIconJson()");
		return customIconJson;
	}

	public void setCustomIconJson(String customIconJson)
	{
		this.customIconJson = customIconJson;
		saveValue("customIconJson", customIconJson, true, false);
	}

	public boolean isBadgeEnabled()
	{
		return badgeEnabled;
	}

	/**
	 * The key is badgeEnable, which loadValues reads under the same spelling.
	 */
	public void setBadgeEnabled(boolean badgeEnableFromXML)
	{
		this.badgeEnabled = badgeEnableFromXML;
		saveValue("badgeEnable", badgeEnableFromXML, true, false);
	}

	/**
	 * loadValues reads this key with true as its default, so an unsaved value means enabled.
	 */
	public void setCallerIdEnabled(boolean isEnabled)
	{
		this.callerIdEnabled = isEnabled;
		saveValue("callerIdEnabled", isEnabled, true, false);
	}

	public boolean isCallerIdEnabled()
	{
		return callerIdEnabled;
	}



	//region inapp

	public void setInAppAdsSdkConfigReceived(boolean inAppAdsSdkConfigReceived)
	{
		// Each in-app ad setter stores booleans under an is-prefixed key and other values under
		// the field name. A key that drifts from loadValues makes the saved value ignored on the
		// next load.
		this.inAppAdsSdkConfigReceived = inAppAdsSdkConfigReceived;
		saveValue("isInAppAdsSdkConfigReceived", inAppAdsSdkConfigReceived, true, false);
	}

	public boolean isInAppAdsSdkConfigReceived()
	{
		return inAppAdsSdkConfigReceived;
	}

	public void setInAppAdsSdkAdZone(String inAppAdsSdkAdZone)
	{
		this.inAppAdsSdkAdZone = inAppAdsSdkAdZone;
		saveValue("inAppAdsSdkAdZone", inAppAdsSdkAdZone, true, false);
	}

	public String getInAppAdsSdkAdZone()
	{
		return inAppAdsSdkAdZone;
	}

	public int getInAppPreloadAmount()
	{
		return inAppPreloadAmount;
	}

	/**
	 * No range check: any int, including zero or a negative, is stored and returned as given. The
	 * same holds for the delay and threshold setters below.
	 */
	public void setInAppPreloadAmount(int inAppPreloadAmount)
	{
		this.inAppPreloadAmount = inAppPreloadAmount;
		saveValue("inAppPreloadAmount", inAppPreloadAmount, true, false);
	}

	public int getInAppBackFillDelay()
	{
		return inAppBackFillDelay;
	}

	public void setInAppBackFillDelay(int inAppBackFillDelay)
	{
		this.inAppBackFillDelay = inAppBackFillDelay;
		saveValue("inAppBackFillDelay", inAppBackFillDelay, true, false);
	}

	public int getInAppInitialBackFillDelay()
	{
		return inAppInitialBackFillDelay;
	}

	public void setInAppInitialBackFillDelay(int inAppInitialBackFillDelay)
	{
		this.inAppInitialBackFillDelay = inAppInitialBackFillDelay;
		saveValue("inAppInitialBackFillDelay", inAppInitialBackFillDelay, true, false);
	}

	public int getInAppFailThreshold()
	{
		return inAppFailThreshold;
	}

	public void setInAppFailThreshold(int inAppFailThreshold)
	{
		this.inAppFailThreshold = inAppFailThreshold;
		saveValue("inAppFailThreshold", inAppFailThreshold, true, false);
	}

	public boolean isInAppAdsSdkLoadSequential()
	{
		return inAppAdsSdkLoadSequential;
	}

	public void setInAppAdsSdkLoadSequential(boolean inAppAdsSdkLoadSequential)
	{
		this.inAppAdsSdkLoadSequential = inAppAdsSdkLoadSequential;
		saveValue("isInAppAdsSdkLoadSequential", inAppAdsSdkLoadSequential, true, false);
	}

	public boolean isInAppAdsSdkReloadEnabled()
	{
		return inAppAdsSdkReloadEnabled;
	}

	public void setInAppAdsSdkReloadEnabled(boolean inAppAdsSdkReloadEnabled)
	{
		this.inAppAdsSdkReloadEnabled = inAppAdsSdkReloadEnabled;
		saveValue("isInAppAdsSdkReloadEnabled", inAppAdsSdkReloadEnabled, true, false);
	}

	public boolean isInAppAdsSdkStartedMuted()
	{
		return inAppAdsSdkStartedMuted;
	}

	public void setInAppAdsSdkStartedMuted(boolean inAppAdsSdkStartedMuted)
	{
		this.inAppAdsSdkStartedMuted = inAppAdsSdkStartedMuted;
		saveValue("isInAppAdsSdkStartedMuted", inAppAdsSdkStartedMuted, true, false);
	}

	public boolean isInAppAdsSdkInterstitialReloadEnabled()
	{
		return inAppAdsSdkInterstitialReloadEnabled;
	}

	public void setInAppAdsSdkInterstitialReloadEnabled(boolean inAppAdsSdkInterstitialReloadEnabled)
	{
		// Like the other in-app setters, it validates nothing and writes under the key that
		// loadValues reads back.
		this.inAppAdsSdkInterstitialReloadEnabled = inAppAdsSdkInterstitialReloadEnabled;
		saveValue("isInAppAdsSdkInterstitialReloadEnabled", inAppAdsSdkInterstitialReloadEnabled,
				true, false);
	}


	//endregion
}
