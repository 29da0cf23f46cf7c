/*
 * Performs the SDK's upgrade housekeeping after the host package is replaced, and builds the
 * request bundle sent to the server. packageReplaced is the entry point. It schedules the
 * daily-active workers and deletes notification channels even before initialization. Once the SDK
 * is initialized, it clears stale preferences, resets XML and ad state, starts the upgrade config
 * request, and records stats. Last of all it stores the current version as the previous one. All
 * state is shared through the application's Configs, so every previous-version check must run
 * before that value is overwritten. createBundle collects identity, pointer and pending-change
 * fields for each request, and getHost advances the server pointer on every call.
 */
package com.calldorado.util;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.calldorado.CalldoradoApplication;
import com.calldorado.CalldoradoEventsManager;
import com.calldorado.configs.ClientConfig;
import com.calldorado.configs.Configs;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.receivers.chain.InitSdkReceiver;
import com.calldorado.services.CalldoradoJobSchedulerService;
import com.calldorado.stats.PeriodicDauUmlautWorker;
import com.calldorado.stats.PeriodicDauWorker;
import com.calldorado.stats.StatsDbHelper;
import com.calldorado.stats.StatsHelper;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.news.db.NewsDatabaseKotlin;
import com.calldorado.util.history.HistoryUtil;
import com.calldorado.util.workmanagers.CalldoradoCommunicationCoroutineWorker;
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils;
import com.calldorado.util.xml.CalldoradoXML;
import com.calldorado.util.xml.XMLAttributes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.calldorado.log.ClogLogger;
import unnamed.PackageAllowlistChecker;
import unnamed.PackageFilter;
import unnamed.PriorityChangeBroadcaster;
import unnamed.ScreenSettingEntry;
import com.calldorado.configs.ConfigDefaults;
import unnamed.SettingsHandler;
import com.calldorado.stats.StatsEventDispatcher;

/**
 * Static helpers only; nothing here holds instance state, everything persistent lives in the
 * Configs of the application singleton.
 */
public class UpgradeUtil
{
	/**
	 * Log tag for the methods that take no tag parameter; packageReplaced shadows it with its
	 * caller's tag.
	 */
	public static final String TAG = "UpgradeUtil";
	/**
	 * Fixed consent value compared for exact equality in removeTCFValueFromPref; only preferences
	 * holding exactly this string are removed.
	 */
	static String oldConsentString = "BOaKcpuOaKcpuABABBENCA-AAAAc4AAABAAAAAAAAAIAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";
	
	
	// The TAG parameter is the caller's log tag and is used for all logging here
	public static void packageReplaced(final Context context, String TAG)
	{
		// Uses the application context so the singleton is not tied to a short-lived component
		// context.
		CalldoradoApplication application = CalldoradoApplication.getInstance(context.getApplicationContext());
		final Configs conf = application.getConfigs();
		
		ClogLogger.logDebug(TAG, "getCfgSrvHandshake " + conf.getClientConfig().isSrvHandshake());
		ClogLogger.logDebug(TAG, "isCalldoradoAccepted " + PermissionsUtil.isCalldoradoAccepted(context));
		
		// Workers and channel cleanup run before the initialization check, so they happen on every
		// package replacement, initialized or not.
		PeriodicDauUmlautWorker.scheduler.schedule(context);
		PeriodicDauWorker.Companion.schedule(context);
		
		
		deleteOldNotificationChannel(context);
		
		// Without initialization the rest is skipped, including the update of the previous
		// version, so a later upgrade still sees the older previous version.
		if(!conf.getClientConfig().isSdkInitialized())
		{
			ClogLogger.logError(TAG, "cdo not initialized yet, skipping upgrade");
			return;
		}
		
		removeTCFValueFromPref(context);
		
		deleteFbAdCache(context);
		
		// Dots are stripped so the version string becomes an integer, e.g. "1.2.3" becomes "123";
		// any other non-digit character makes parseInt throw.
		String strUpdatedVer = application.getVersion().replaceAll("\\.", "");
		int currentCalldoradoVersion = Integer.parseInt(strUpdatedVer);
		ClogLogger.logDebug(TAG, "currentCalldoradoVersion " + currentCalldoradoVersion);
		ClogLogger.logDebug(TAG, "conf.getPreviousVersion() " + conf.getCommunicationConfig().getPreviousVersion());
		ClogLogger.logDebug(TAG, "conf.isNewXMLLoaded() " + conf.getCommunicationConfig().isNewXmlLoaded());
		
		// A completed server handshake is treated as proof that start was already called.
		if (conf.getClientConfig().isSrvHandshake())
		{
			conf.getClientConfig().setCalldoradoStartCalled(true);
		}
		
		try
		{
			// The flag is set before the XML work, so the reset happens at most once even if what
			// follows throws. The reset xlid "0" is what createBundle later sends as xlid.
			if (!conf.getCommunicationConfig().isNewXmlLoaded())
			{
				conf.getCommunicationConfig().setNewXmlLoaded(true);
				XMLAttributes instance = XMLAttributes.getInstance(context);
				CalldoradoXML xml = instance.getXml(context);
				if (xml != null)
				{
					ClogLogger.logDebug(TAG, "xml != null");
					xml.setXlid("0");
					instance.resetXml(context);
				} else
				{
					ClogLogger.logDebug(TAG, "xml == null");
					instance.setXml(context, new CalldoradoXML("0", ""));
				}
			}
		} catch (NumberFormatException e)
		{

			e.printStackTrace();
		}
		
		ClogLogger.logDebug(TAG, "isCountryInEEA " + TelephonyUtil.isCountryInEEA(context));
		ClogLogger.logDebug(TAG, "isEEAModeEnabled " + ClientConfig.isEeaEnabled(context));
		ClogLogger.logDebug(TAG, "isEEATermsAccepted " + conf.getClientConfig().isEeaTermsAccepted());
		// Picks which notification trigger to arm for the "update" event: reactivation when terms
		// are accepted but all blocking is disabled, re-opt-in when terms are not accepted.
		if (PermissionsUtil.isCalldoradoAccepted(context))
		{
			if (SettingsHandler.getInstance(context).areAllBlockingDisabled() && PermissionsUtil.isTriggerActivated(application.getConfigs().getPermissionsConfig().getReActivateNotificationConditions(), "update"))
			{
				CalldoradoPermissionHandler.setActivationDate(context, application.getConfigs().getPermissionsConfig().getReActivateNotificationConditions());
			}
		} else
		{
			if (PermissionsUtil.isTriggerActivated(application.getConfigs().getPermissionsConfig().getReOptinNotificationConditions(), "update"))
			{
				CalldoradoPermissionHandler.setActivationDate(context, conf.getPermissionsConfig().getReOptinNotificationConditions());
			}
		}
		
		// The aftercall strings from the server are cleared before the notification list is built from conf.
		conf.getAftercallConfig().setAftercallStrings("");
		// Must follow the cleared strings so the list is built without the old server strings.
		NotificationUtil.initAftercallNotificationList(conf);
		
		// Only caller-id packages reload the configs from storage at this point.
		if(PackageAllowlistChecker.isCallerIdPackage(context.getPackageName()))
		{
			conf.reload();
		}
		
		// Applies only on API levels above O_MR1 and for a previous version below the shown bound.
		// The default "1" means a missing key never matches, so only a stored "2" is rewritten.
		if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && conf.getCommunicationConfig().getPreviousVersion() < 5900000) && PreferenceManager.getDefaultSharedPreferences(context).getString("newCallLogPermissionStatus", "1").equals("2"))
		{
			// commit writes synchronously, so the value is on disk before the following steps run.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("newCallLogPermissionStatus", "1").commit();
		}
		
		// Ad limits and personalization are reset on upgrade. Setting personalized ads to true
		// here also lets logNumberOfStats below get past its early return.
		conf.getClientConfig().setAdClickLimitReached(false);
		conf.getClientConfig().setPersonalizedAdsAllowed(true);
		// The settings go out with the next request while cstid != sstid.
		conf.getCommunicationConfig().setCstid(conf.getCommunicationConfig().getCstid() + 1);
		// Both first-call stats are flagged to be sent again after the upgrade.
		conf.getClientConfig().setSendFirstCallStat(true);
		conf.getClientConfig().setSendFirstAfterCallStat(true);
		// On API 26+ with a target of 26+, the config request goes through the job service. With
		// an older target it constructs the broadcaster instead. Below API 26, resumeUpgrade is
		// called directly, since the unbraced else covers only that call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (DeviceUtil.getTargetSdk(context) >= Build.VERSION_CODES.O))
		{
			CalldoradoJobSchedulerService.startService(context, 2);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			PriorityChangeBroadcaster broadcaster = new PriorityChangeBroadcaster(context, TAG, null);
		} else
		resumeUpgrade(context);
		
		if (isVersionLesserOrEqual(conf.getCommunicationConfig().getPreviousVersion(), 420, TAG))
		{
			conf.getClientConfig().setOptInAccepted(false);
			ClogLogger.logDebug(TAG, "Requesting new ad list");
			application.getAdConfigManager().setAdZones(new ArrayList<>());
			InitSdkReceiver.sendInitBroadcast(context, TAG);
		}
		logNumberOfStats(context);
		// Trims the stored stats to the given limit of 150 before broadcasting the update event.
		StatsHelper.limitStats(context, 150);
		StatsReceiver.broadcastStats(context, "client_update", null);
		
		// PARKED(upgrade:sendPendingStats) StatsManager.sendPendingStats(context);
		StatsEventDispatcher.dispatchStatEvent(context, "Update");
		
		StatsHelper.logDailyActiveUsers(context);

		// History is captured while the previous version still holds the old value.
		HistoryUtil.captureHistory(context);
		
		// From here on, every previous-version check sees the new version, so all checks that need
		// the old one must stay above this line.
		conf.getCommunicationConfig().setPreviousVersion(currentCalldoradoVersion);
		
		// Defaults are applied after the version update, with the new version already stored.
		ConfigDefaults.apply(context);
		
		// The monthly-active time moves from the stats database into the config.
		CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setLastMauTs(StatsDbHelper.getInstance(context).getActiveUserTimestamp(context, 1));
		
		// Only versions strictly between the two bounds clear every news table and reset the EULA
		// prompt time to 0; all others leave them untouched.
		if (currentCalldoradoVersion > 6240000 && currentCalldoradoVersion < 6250000)
		{
			ClogLogger.logDebug(TAG, "packageReplaced: Clear News DB");
			NewsDatabaseKotlin db = NewsDatabaseKotlin.Companion.getDatabase(context);
			db.clearAllTables();
			conf.getClientConfig().setEulaPromptIgnoredTime(0);
		}

	}
	
	/**
	 * Deletes every notification channel the app owns on API 26 and above; channels are recreated
	 * by whatever code posts to them later.
	 */
	private static void deleteOldNotificationChannel(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationManager manager = context.getSystemService(NotificationManager.class);

			for (NotificationChannel channel : manager.getNotificationChannels())
			{
				manager.deleteNotificationChannel(channel.getId());
			}
		}
	}
	
	/**
	 * Runs at most once: the tcf_removed flag is written together with the removals, and the
	 * removals happen only when the stored consent string equals oldConsentString. An absent key
	 * reads as "" and so does not match. apply writes asynchronously.
	 */
	private static void removeTCFValueFromPref(Context context){
		SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
		if (!sharedPreferences.getBoolean("tcf_removed", false)
				&&sharedPreferences.getString("IABConsent_ConsentString", "").equals(oldConsentString))
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove("IABConsent_ConsentString");
			editor.remove("IABConsent_SubjectToGDPR");
			editor.remove("IABConsent_CMPPresent");
			editor.remove("IABConsent_ParsedVendorConsents");
			editor.remove("IABConsent_ParsedPurposeConsents");
			editor.putBoolean("tcf_removed", true);

			editor.apply();
		}
	}
	
	/**
	 * Strict comparison on the first three decimal digits of each code; codes shorter than three
	 * digits count as lesser. For example, old 419 against 420 is lesser, while old 420 against
	 * 420 is not. newVersionCode must have at least three digits or substring throws.
	 */
	private static boolean isVersionLesser(int oldVersionCode, int newVersionCode, String TAG)
	{
		boolean versionIsLesser = true;
		if (String.valueOf(oldVersionCode).length() >= 3)
		{
			int oldFirst = Integer.parseInt(Integer.toString(oldVersionCode).substring(0, 1));
			int newFirst = Integer.parseInt(Integer.toString(newVersionCode).substring(0, 1));
			int oldSecond = Integer.parseInt(Integer.toString(oldVersionCode).substring(1, 2));
			int newSecond = Integer.parseInt(Integer.toString(newVersionCode).substring(1, 2));
			int oldThird = Integer.parseInt(Integer.toString(oldVersionCode).substring(2, 3));
			int newThird = Integer.parseInt(Integer.toString(newVersionCode).substring(2, 3));
			if ((oldFirst >= newFirst) && !(oldFirst == newFirst && (oldSecond < newSecond || (oldSecond == newSecond && oldThird < newThird))))
			{
				versionIsLesser = false;
			}
		}
		
		ClogLogger.logDebug(TAG, "Version is lesser = " + versionIsLesser);
		return versionIsLesser;
	}
	
	/**
	 * Same digit comparison, but also true when the first three digits are equal. Old 420 against
	 * 420 gives true, and old 421 gives false. Digits are compared by position whatever the
	 * length, so 5900000 reads as 5,9,0 against 4,2,0: 5 is greater than 4, so the result is
	 * false.
	 */
	private static boolean isVersionLesserOrEqual(int oldVersionCode, int newVersionCode, String TAG)
	{
		boolean versionIsLesser = true;
		if (String.valueOf(oldVersionCode).length() >= 3)
		{
			int oldFirst = Integer.parseInt(Integer.toString(oldVersionCode).substring(0, 1));
			int newFirst = Integer.parseInt(Integer.toString(newVersionCode).substring(0, 1));
			
			int oldSecond = Integer.parseInt(Integer.toString(oldVersionCode).substring(1, 2));
			int newSecond = Integer.parseInt(Integer.toString(newVersionCode).substring(1, 2));
			
			int oldThird = Integer.parseInt(Integer.toString(oldVersionCode).substring(2, 3));
			int newThird = Integer.parseInt(Integer.toString(newVersionCode).substring(2, 3));
			// The condition is true exactly when old is greater by first digit, or equal first
			// digit with greater second, or equal first two with greater third.
			if ((oldFirst >= newFirst) && !(oldFirst == newFirst && (oldSecond < newSecond || (oldSecond == newSecond && (oldThird < newThird || oldThird == newThird)))))
			{
				versionIsLesser = false;
			} else
			{
				versionIsLesser = true;
			}
		}
		
		ClogLogger.logDebug(TAG, "Version is lesser = " + versionIsLesser);
		return versionIsLesser;
	}
	
	/**
	 * A package that was never updated has equal first-install and last-update times. If the
	 * package lookup fails, the user counts as new.
	 */
	public static boolean isNewUser(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime == context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Returns the wall-clock difference in milliseconds, or 0 when the package lookup fails; a
	 * clock set back before install gives a negative value.
	 */
	public static long msSinceFirstInstall(Context context)
	{
		try
		{
			long firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
			long now = System.currentTimeMillis();
			return now - firstInstallTime;
		} catch (PackageManager.NameNotFoundException e)
		{
			
		}
		return 0;
	}
	
	/**
	 * Clears two ad-SDK preference files completely, after logging a few of their values. commit
	 * writes synchronously, hence the lint suppression.
	 */
	@SuppressLint("ApplySharedPref")
	private static void deleteFbAdCache(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains("deviceIdHash"))
			{
				ClogLogger.logDebug(TAG, "FB deviceIdHash: " + prefs.getString("deviceIdHash", "Non existent"));
			}
			prefs.edit().clear().commit();
		}
		
		prefs = context.getSharedPreferences("com.facebook.ads.FEATURE_CONFIG", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains("adnw_enable_exoplayer"))
			{
				ClogLogger.logDebug(TAG, "FB adnw_enable_exoplayer=" + prefs.getString("adnw_enable_exoplayer", "Non existent"));
			}
			if (prefs.contains("ios_load_app_store_in_background_enabled"))
			{
				ClogLogger.logDebug(TAG, "FB ios_load_app_store_in_background_enabled=" + prefs.getString("ios_load_app_store_in_background_enabled", "Non existent"));
			}
			if (prefs.contains("adnw_android_video_caching_enabled"))
			{
				ClogLogger.logDebug(TAG, "FB adnw_android_video_caching_enabled=" + prefs.getString("adnw_android_video_caching_enabled", "Non existent"));
			}
			prefs.edit().clear().commit();
		}
	}
	
	/**
	 * Round-robin over the server list. Each call advances and stores the pointer, so two calls
	 * return different hosts when the list has more than one. With pointer 2 in a list of size 3,
	 * next is 3, which wraps to 0. An empty list makes get(0) throw.
	 */
	public static String getHost(Context context)
	{
		CalldoradoApplication application = CalldoradoApplication.getInstance(context.getApplicationContext());
		Configs conf = application.getConfigs();
		int currentHost = conf.getCommunicationConfig().getServerAddressPointer();
		List<String> serverAddresses = conf.getCommunicationConfig().getServerAddressList();
		int nextHost = currentHost + 1;
		if (nextHost >= serverAddresses.size())
		{
			nextHost = 0; // Back to the first host in the list
		}
		String host = serverAddresses.get(nextHost);
		conf.getCommunicationConfig().setServerAddressPointer(nextHost);
		return host;
	}
	
	/**
	 * Each call consumes a host via getHost and takes the next rseq, so building a bundle advances
	 * both.
	 */
	public static Bundle createBundle(Context context, String command)
	{
		Bundle bundle = new Bundle();
		bundle.putString("host", getHost(context));
		CalldoradoApplication application = CalldoradoApplication.getInstance(context.getApplicationContext());
		
		String guid = application.getConfigs().getClientConfig().getGuid();
		// A missing, "0" or "bx-" prefixed guid means the client has no final id yet. The init
		// guid is sent instead, together with device and account details so the server can
		// identify the client.
		if (guid == null || "0".equals(guid) || guid.startsWith("bx-"))
		{
			guid = application.getConfigs().getClientConfig().getGuidInit();
			
			ClogLogger.logDebug(TAG, "createBundle CLID (guid) = " + guid);
			bundle.putString("package", application.getConfigs().getClientConfig().getImpersonationPackage());
			bundle.putString("am", application.getModelManufacturer());
			bundle.putString("av", application.getAndroidVersion());
			bundle.putString("diid", application.getConfigs().getClientConfig().getClientKey());
			bundle.putString("acid", application.getConfigs().getClientConfig().getAccountId());
			bundle.putString("name", AppUtils.getHostAppName(context));
			bundle.putInt("api-level", application.getApiLevel());
		}
		bundle.putString("clid", guid);
		bundle.putString("bnid", application.getBundleId());
		
		// Without a package snapshot the package id is sent as "0".
		if (application.getConfigs().getHostAppConfig().getPackageSnapshot() != null)
		{
			bundle.putString("pkid", application.getConfigs().getHostAppConfig().getPackageSnapshot().getPackageId());
		} else
		{
			bundle.putString("pkid", "0");
		}
		bundle.putString("apid", application.getConfigs().getClientConfig().getAppId());
		bundle.putString("rseq", application.getConfigs().getCommunicationConfig().getNextRseq());
		bundle.putString("adid", application.getConfigs().getCommunicationConfig().getAdid());
		ClogLogger.logDebug(TAG, "sending to server adid or cdoid " + application.getConfigs().getCommunicationConfig().getAdid());
		bundle.putString("advid", application.getConfigs().getAdConfig().getAdvertisingId());
		bundle.putString("bpid", application.getAdConfigManager().getBpid());
		bundle.putBoolean("addt", application.getConfigs().getAdConfig().isAdvertisingOn());
		bundle.putString("said", application.getConfigs().getCommunicationConfig().getServerAddressKey());
		bundle.putBoolean("premium", !application.getConfigs().getAdConfig().isShowAds());
		bundle.putString("suid", application.getConfigs().getCommunicationConfig().getBillingId());
		bundle.putString("fuid", application.getConfigs().getAftercallConfig().getFollowUpLists().getFuid());
		// PARKED(upgrade:taid) bundle.putString("taid", application.getTaid().getTaidValue());
		bundle.putString("mcc", application.getMcc(context.getApplicationContext()));
		bundle.putString("mnc", application.getMnc(context.getApplicationContext()));
		bundle.putString("command", command);
		// PARKED(upgrade:taid) bundle.putString("spid", application.getSpid().getSpidValue());
		
		if (application.getConfigs().getCommunicationConfig().getCstid() != application.getConfigs().getCommunicationConfig().getSstid()
				&&
				guid != null && guid.length() > 3 && !guid.substring(0, 3).equals("bx-"))
		{
			ScreenSettingEntry settingsTransferObject = new ScreenSettingEntry();
			settingsTransferObject.setCstid(application.getConfigs().getCommunicationConfig().getCstid());
			settingsTransferObject.setClid(guid);
			settingsTransferObject.setActive(true);
			settingsTransferObject.setScreen(application.getConfigs().getHostAppConfig().getSetting());
			
			bundle.putString("setting", ScreenSettingEntry.toJson(settingsTransferObject).toString());
		}
		
		// The change list is sent when its id differs from the server's. The stored flag records
		// that such a change was sent.
		if (application.getConfigs().getHostAppConfig().getPackageFilter() != null && application.getConfigs().getHostAppConfig().getPackageFilter()
				.getCclid() != application.getConfigs().getCommunicationConfig().getSclid())
		{
			bundle.putString("changelist", PackageFilter.toJson(application.getConfigs().getHostAppConfig().getPackageFilter()).toString());
			
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("packageRemovedOrCleared", true).apply();
		}
		
		// Falls back to "0" when no XML attributes instance exists.
		bundle.putString("xlid", XMLAttributes.getInstance(context) == null ? "0" : XMLAttributes.getInstance(context).getXlid());
		
		ArrayList<String> list_names = new ArrayList<>();
		ArrayList<String> list_vers = new ArrayList<>();
		// PARKED(upgrade:taid) InstalledPackageList installedPackages = application.getTaid().getInstalledPackages();
		// PARKED(upgrade:taid) if (installedPackages != null)
		// PARKED(upgrade:taid) {
			// PARKED(upgrade:taid) for (InstalledPackageEntry entry : installedPackages.getEntries())
			// PARKED(upgrade:taid) {
				// PARKED(upgrade:taid) list_names.add(entry.getPackageName());
				// PARKED(upgrade:taid) list_vers.add(entry.getVersionName());
			// PARKED(upgrade:taid) }
		// PARKED(upgrade:taid) }
		// The two lists are parallel, with a name and its version at the same index. Both are
		// empty when there are no installed packages.
		bundle.putStringArrayList("list_names", list_names);
		bundle.putStringArrayList("list_vers", list_vers);
		bundle.putString("store_id", application.getConfigs().getClientConfig().getStoreId());
		
		// Referral details, and the app version, are added until the referral is marked as sent
		// elsewhere.
		if (!application.getConfigs().getCommunicationConfig().isGooglePlayReferralSent()){
			bundle.putString("google_referral", application.getConfigs().getCommunicationConfig().getGooglePlayReferral());
			bundle.putString("av", application.getAndroidVersion());
			bundle.putInt("api-level", application.getApiLevel());
			addAppVersionToBundle(bundle, context);
		}
		
		
		// Optional fields are added only when present, and the campaign id only until
		// setValuesForSuccessfullResponse marks it sent.
		if (application.getConfigs().getAdConfig().getExternalAdUnitId() != null)
		{
			bundle.putString("externalAdUnitId", application.getConfigs().getAdConfig().getExternalAdUnitId());
		}
		
		if (application.getConfigs().getCommunicationConfig().getDistributionPartnerId() != null){
			bundle.putString("distributionPartnerId", application.getConfigs().getCommunicationConfig().getDistributionPartnerId());
		}
		if (application.getConfigs().getCommunicationConfig().getTenjinCampaignId() != null && !application.getConfigs().getCommunicationConfig().isTenjinCampaignIdSent()){
			bundle.putString("tenjinCampaignId", application.getConfigs().getCommunicationConfig().getTenjinCampaignId());
		}
		
		if (!application.getConfigs().getCommunicationConfig().isAppVersionSent()){
			addAppVersionToBundle(bundle, context);
		}

		return bundle;
	}
	
	/**
	 * Marks the app version as sent as soon as it is put in the bundle, not when the server
	 * confirms it. A failed package lookup leaves the flag unset, so the next bundle tries again.
	 */
	private static void addAppVersionToBundle(Bundle bundle, Context context) {
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String versionName = pinfo.versionName;
			int versionCode = pinfo.versionCode;
			bundle.putString("appVersionName", versionName);
			bundle.putInt("appVersionCode", versionCode);
			CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setAppVersionSent(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hands the request to a background worker with the caller's origin; failures to start it are
	 * only printed, and the caller is not told.
	 */
	public static void configRequest(final Context context, final String from)
	{
		ClogLogger.logDebug(TAG, "configRequest from: " + from);
		// PARKED(traffic:requestBundle) Intent intent = new Intent();
		// PARKED(traffic:requestBundle) intent.putExtras(createBundle(context, "config"));
		// PARKED(traffic:requestBundle) intent.putExtra("from", from);
		
		try
		{
			CalldoradoCommunicationCoroutineWorker.Companion.startWorker(context, new NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.Config(from));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Only a client without a server handshake starts the install config request, with the attempt
	 * count reset to 0; otherwise nothing is sent.
	 */
	public static void resumeInit(Context context, Intent tmpIntent)
	{
		final CalldoradoApplication application = CalldoradoApplication.getInstance(context.getApplicationContext());
		final Configs conf = application.getConfigs();
		
		if (!conf.getClientConfig().isSrvHandshake())
		{
			conf.getCommunicationConfig().setAttemptCount(0);
			configRequest(context, "install");
			CalldoradoEventsManager.getInstance().startLoadingSDK();
			
			ClogLogger.logDebug(TAG, "handshake is false");
		} else
		{
			ClogLogger.logDebug(TAG, "handshake is true");
		}
	}
	
	/**
	 * Each call adds one attempt and marks the upgrade as in progress before sending the update
	 * config request.
	 */
	public static void resumeUpgrade(Context context)
	{
		CalldoradoApplication application = CalldoradoApplication.getInstance(context.getApplicationContext());
		Configs conf = application.getConfigs();
		conf.getCommunicationConfig().setAttemptCount(conf.getCommunicationConfig().getAttemptCount() + 1);
		conf.getCommunicationConfig().setUpgradeInProgress(true);
		configRequest(context, "update");
		// PARKED(traffic:adClicks) if (conf.getAdConfig().getAdClicksStatus() == 4)
		// PARKED(traffic:adClicks) {
			// PARKED(traffic:adClicks) CalldoradoApplication.sendIntent(context, "UPGRADE_INTENT");
		// PARKED(traffic:adClicks) }
	}
	
	/**
	 * Called with the server response: when the response contains the campaign id key, it is
	 * flagged as sent so createBundle stops including it. Null context or response does nothing.
	 */
	public static void setValuesForSuccessfullResponse(Context context, JSONObject command) {
		if (context != null && command != null && command.has("tenjin-campaign-id")) {
			CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setTenjinCampaignIdSent(true);
		}
	}

	/**
	 * Returns early only when a guid exists and the handshake is done. Otherwise it waits for the
	 * referrer check and starts the init service in the callback, whatever referral value arrives.
	 */
	public static void tryHandshakeAgainIfMissing(Context context, String from){
		Configs conf = CalldoradoApplication.getInstance(context).getConfigs();
		if(!TextUtils.isEmpty(conf.getClientConfig().getGuid()) && conf.getClientConfig().isSrvHandshake()){
			return;
		}
		
		ClogLogger.logDebug(TAG, "tryHandshakeAgainIfMissing from "+from);
		CampaignUtil.checkReferrer(context, new CampaignUtil.ReferralListener(){
			
			@Override
			public void onReferralResponse(String referral)
			{
				CalldoradoPermissionHandler.startInitService(context, TAG);
			}
		});
		
	}
	
	/**
	 * Does nothing unless personalized ads are allowed. Otherwise it reads package details and
	 * logs the total count of stored stat events.
	 */
	private static void logNumberOfStats(Context context){
		
		CalldoradoApplication application = CalldoradoApplication.getInstance(context);
		Configs configs = application.getConfigs();
		if(!configs.getClientConfig().isPersonalizedAdsAllowed()){
			return;
		}
		
		
		String appVersion = null;
		String appWithSubVersion = null;
		try
		{
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = "" + pInfo.versionName;
			ClogLogger.logDebug(TAG, "appVersion = " + appVersion);
			
		} catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		try
		{
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appWithSubVersion = "" + pinfo.packageName;
			ClogLogger.logDebug(TAG, "appId = " + appWithSubVersion);
		} catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		
		// PARKED(upgrade:ReportingClient) AdEvent localDbStat = new AdEvent("cdo", "local_db_event_count", null,null, null, null, 0);
		int totalNumberOfExistingStats = StatsDbHelper.getInstance(context).getAllEvents().size();
		ClogLogger.logDebug(TAG, "totalNumberOfExistingStats: " + totalNumberOfExistingStats);
		// PARKED(upgrade:ReportingClient) localDbStat.setValue(Integer.valueOf(totalNumberOfExistingStats));
		
		// PARKED(upgrade:ReportingClient) StatsRequestPayload statsRequestPayload = new StatsRequestPayload(configs.getClientConfig().getGuid()
				// PARKED(upgrade:ReportingClient) , application.getVersionName(), appVersion,
				// PARKED(upgrade:ReportingClient) localDbStat,
				// PARKED(upgrade:ReportingClient) Integer.valueOf(application.getMcc(context)), appWithSubVersion);
		
		// PARKED(upgrade:ReportingClient) ReportingClient.send(context, statsRequestPayload);
		
	}
	
	/**
	 * Keeps the highest versionCode seen. A higher code is stored and reported as not duplicate,
	 * while an equal or lower one is a duplicate. For example, with 10 stored and 11 installed,
	 * the first call stores 11 and returns false, and a second call returns true.
	 */
	public static boolean isDuplicateUpgrade(Context context)
	{
		ClientConfig clientConf = CalldoradoApplication.getInstance(context).getConfigs().getClientConfig();
		
		int packageVersion = 0;
		try {
			// A failed lookup leaves the version at 0, which counts as a duplicate unless the
			// stored value is negative.
			packageVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			ClogLogger.logDebug(TAG, "isDuplicateUpgrade versionCode = " + packageVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if(packageVersion > clientConf.getLastUpgradeVersion()){
			clientConf.setLastUpgradeVersion(packageVersion);
			return false;
		}
		
		return true;
	}
}
