/*
 * Schedules and runs background ad-loading jobs through the platform JobScheduler, carrying the
 * reason for each load in the job id. scheduleAdLoadingJob turns a trigger string into a job id
 * and schedules a job that needs any network. onStartJob turns that id back into a trigger, checks
 * whether ads are allowed and whether the ad priority queue needs filling, then starts an
 * AdRequestTask with this service as its listener. onAdLoadingFinished takes the result, adds it
 * to the queue, broadcasts it in-process, records fill statistics, may schedule a timer job, and
 * ends the matching job. The jobParameters map and activeWaterfalls counter carry state from
 * onStartJob to onAdLoadingFinished.
 */
package com.calldorado.android.ad;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;

import core.AdLoadingListener;
import core.NetworkEvent;
import core.NetworkEventList;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger2;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.debugDialogItems.DebugDialogs;
import com.calldorado.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AdLoadingJobService extends JobService implements AdLoadingListener {
	static final String TAG = AdLoadingJobService.class.getSimpleName();
	private CalldoradoApplication application;
	private ClientConfig clientConfig;

	/**
	 * Goes up by one for each load started in onStartJob and down by one in onAdLoadingFinished;
	 * the code here uses it only in log messages.
	 */
	private int activeWaterfalls = 0;

	// Each job whose load runs, with the trigger of that load.
	private final HashMap<JobParameters, AdResultSet.LoadTrigger> jobParameters = new HashMap<>();

	/**
	 * Returning false tells the scheduler not to reschedule a job the system stopped early.
	 */
	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		Logger2.i(TAG, "onStopJob");
		return false;
	}

	/**
	 * Maps the trigger to a fixed job id, for example "SEARCH_INTENT" becomes 6000, which
	 * onStartJob turns back into SEARCH. Any other string gets 3520, which onStartJob reads as
	 * action "default" and trigger RECOVERED. Scheduling the same trigger again replaces a pending
	 * job with the same id instead of adding a second one.
	 */
	public static void scheduleAdLoadingJob(Context context, String loadTrigger) {
		Logger2.d(TAG, "scheduleAdLoadingJob from " + loadTrigger);
		ComponentName componentName = new ComponentName(context, AdLoadingJobService.class);
		// Only statistics are recorded here; the job is still scheduled and waits for a network
		// because of NETWORK_TYPE_ANY.
		if (!ViewUtils.isNetworkConnected(context)) {
			//No connection, log some stats
			StatsReceiver.broadcastStats(context, "waterfall_nofill_has_no_connection", null);
			StatsReceiver.broadcastStats(context, "waterfall_no_fill", null);
			ViewUtils.sendAnalyticsEvent(context, "waterfall_no_fill", ViewUtils.AnalyticsTarget.crashlytics, "");
		}
		// the job id encodes the load trigger, see onStartJob
		int jobID = 3520;
		// loadTrigger must not be null, since a switch on a null String throws
		// NullPointerException.
		switch (loadTrigger) {
			case "REBOOT_INTENT": jobID = 1000; break;
			case "INIT_SDK_INTENT": jobID = 2000; break;
			case "UPGRADE_INTENT": jobID = 3000; break;
			case "TIMER_INTENT": jobID = 4000; break;
			case "START_CALL_INTENT": jobID = 5000; break;
			case "SEARCH_INTENT": jobID = 6000; break;
			case "SERVICE_RECOVERED_INTENT": jobID = 7000; break;
			case "END_CALL_INTENT": jobID = 8000; break;
		}
		// The job may start at once, retries with exponential backoff starting at 2000 ms, and is
		// not kept across a reboot.
		JobInfo.Builder builder = new JobInfo.Builder(jobID, componentName)
				.setBackoffCriteria(2000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
				.setMinimumLatency(0)
				.setPersisted(false)
				.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

		JobScheduler jobScheduler = (JobScheduler) (context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE));

		if (jobScheduler != null) {
			int resultCode = jobScheduler.schedule(builder.build());
			// A failed schedule is only reported as an analytics event; there is no retry here.
			if (resultCode == JobScheduler.RESULT_SUCCESS) {
				Logger2.d(TAG, "jobScheduler success");
			} else {
				ViewUtils.sendAnalyticsEvent(context, "service_scheduling_failed", ViewUtils.AnalyticsTarget.crashlytics, "");
			}
		} else {
			ViewUtils.sendAnalyticsEvent(context, "service_scheduler_null", ViewUtils.AnalyticsTarget.crashlytics, "");
			Logger2.w(TAG, "Jobscheduler is null");
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onStartJob and onAdLoadingFinished read these two fields, so they rely on onCreate
		// having run first.
		application = CalldoradoApplication.get(this);
		clientConfig = application.getClientConfig();
	}

	@Override
	public boolean onStartJob(final JobParameters jobParameters) {
		String action = "default";
		// This mapping is the inverse of the one in scheduleAdLoadingJob; the two must list the
		// same ids.
		switch (jobParameters.getJobId()) {
			case 1000: action = "REBOOT_INTENT"; break;
			case 2000: action = "INIT_SDK_INTENT"; break;
			case 3000: action = "UPGRADE_INTENT"; break;
			case 4000: action = "TIMER_INTENT"; break;
			case 5000: action = "START_CALL_INTENT"; break;
			case 6000: action = "SEARCH_INTENT"; break;
			case 7000: action = "SERVICE_RECOVERED_INTENT"; break;
			case 8000: action = "END_CALL_INTENT"; break;
		}
		// RECOVERED is the fallback for job id 3520 and any id not listed below.
		AdResultSet.LoadTrigger loadedFrom = AdResultSet.LoadTrigger.RECOVERED;
		switch (jobParameters.getJobId()) {
			case 1000: loadedFrom = AdResultSet.LoadTrigger.REBOOT; break;
			case 2000: loadedFrom = AdResultSet.LoadTrigger.INIT_SDK; break;
			case 3000: loadedFrom = AdResultSet.LoadTrigger.UPGRADE; break;
			case 4000: loadedFrom = AdResultSet.LoadTrigger.TIMER; break;
			case 5000: loadedFrom = AdResultSet.LoadTrigger.CALL; break;
			case 6000: loadedFrom = AdResultSet.LoadTrigger.SEARCH; break;
			case 7000: loadedFrom = AdResultSet.LoadTrigger.RECOVERED; break;
			case 8000: loadedFrom = AdResultSet.LoadTrigger.END_CALL; break;
		}
		Logger2.i(TAG, "onStartJob from " + action + ",      loadedFrom = " + loadedFrom);
		// Returning false ends the job at once, with no load and no entry in the jobParameters
		// map.
		if (!clientConfig.isAdsAllowed()) {
			Logger2.w(TAG, "Not loading ads, user is premium");
			return false;
		}
		// In debug mode, network changes are logged to a saved event list, loaded once per service
		// instance.
		if (clientConfig.isDebugEnabled()) {
			if (networkEvents == null) {
				networkEvents = DebugDialogs.loadNetworkEvents(this);
			}
			registerNetworkCallback(this);
		}

		// Loads when the queue is not full, when it holds no-fill results, or on a timer job. With
		// a maximum of 3, a size of 3 and no no-fill results, an END_CALL job is skipped, but a
		// TIMER_INTENT job still loads.
		if (application.getAdPriorityQueue().size() < application.getAdPriorityQueue().getMaxSize() || application.getAdPriorityQueue().containsNoFillResults() || "TIMER_INTENT".equals(action)) {
			String trigger = loadedFrom.toString();
			Logger2.d(TAG, "loadAd started with network from " + trigger);

			if (clientConfig.isDebugEnabled()) {
				AdZoneIds.update(this);
			}
			// The config records the start time and running state of the waterfall;
			// onAdLoadingFinished clears the flag and sets the end time.
			clientConfig.setWaterfallStartTime(System.currentTimeMillis());
			clientConfig.setWaterfallRunning(true);
			clientConfig.setWaterfallStatus("Running...");
			activeWaterfalls++;
			Logger2.d(TAG, "activeWaterfalls=" + activeWaterfalls);

			saveSharedPrefStatsValue(this, loadedFrom);
			// The entry must be stored before the task starts, so onAdLoadingFinished can find
			// these parameters and end the job.
			this.jobParameters.put(jobParameters, loadedFrom);
			// The task reports back through onAdLoadingFinished, because this service is passed as
			// its listener.
			new AdRequestTask(this, this, loadedFrom);
		} else {
			String error = "Skipping load. \n currentAds=" + application.getAdPriorityQueue().size() + ", activeWaterfalls=" + activeWaterfalls + ", containsNoFillResults=" + application.getAdPriorityQueue().containsNoFillResults() + ", action=" + action;
			Logger2.e(TAG, error);
			ViewUtils.writeDebugLog(this, error);
			// Returning false here means the skipped job counts as finished, with no later
			// jobFinished call.
			return false;
		}
		// Returning true keeps the job running until onAdLoadingFinished calls jobFinished.
		return true;
	}

	/**
	 * Stores the trigger name and start time and clears the stored waterfall error; apply writes
	 * asynchronously.
	 */
	private void saveSharedPrefStatsValue(Context context, AdResultSet.LoadTrigger loadedFrom) {
		SharedPreferences.Editor editor = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE).edit();
		editor.putString("INVESTIGATION_KEY_TRIGGER_NAME", loadedFrom.toString());
		editor.putString("INVESTIGATION_KEY_WATERFALL_ERROR", "");
		editor.putLong("INVESTIGATION_KEY_TRIGGER_TIME_START", System.currentTimeMillis());
		editor.apply();
	}

	/**
	 * Makes each service instance register the default network callback once at most, however many
	 * debug jobs start.
	 */
	private boolean defaultNetworkCallbackSet = false;

	/**
	 * Loaded lazily from DebugDialogs and written back after each event is added.
	 */
	NetworkEventList networkEvents;

	/**
	 * Registers only on API level O or newer; on older versions it logs and leaves the flag false,
	 * so a later call tries again.
	 */
	private void registerNetworkCallback(final Context context) {

		if (!defaultNetworkCallbackSet) {
			if (context.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && connectivityManager != null) {
					defaultNetworkCallbackSet = true;
					connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
						// network is available for use
						@Override
						public void onAvailable(Network network) {
							super.onAvailable(network);
							Logger2.i(TAG, "onAvailable network info = " + network.toString());

							// The event value joins the network type and measured speed, as in
							// "<type> Speed:<n>Kbps".
							String value = ViewUtils.networkType(AdLoadingJobService.this) + " Speed:" + ViewUtils.getNetworkSpeed(AdLoadingJobService.this) + "Kbps";
							NetworkEvent event = new NetworkEvent(UUID.randomUUID().toString(), "onAvailable", value, null, System.currentTimeMillis());

							if (networkEvents == null) {
								networkEvents = DebugDialogs.loadNetworkEvents(AdLoadingJobService.this);
							}
							networkEvents.add(event);
							DebugDialogs.saveNetworkEvents(AdLoadingJobService.this, networkEvents);
						}

						// Network capabilities have changed for the network
						@Override
						public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
							super.onCapabilitiesChanged(network, networkCapabilities);
						}

						// lost network connection
						@Override
						public void onLost(Network network) {
							super.onLost(network);
							Logger2.i(TAG, "onLost network info = " + network.toString());

							String value = ViewUtils.networkType(AdLoadingJobService.this) + " Speed:" + ViewUtils.getNetworkSpeed(AdLoadingJobService.this) + "Kbps";
							NetworkEvent event = new NetworkEvent(UUID.randomUUID().toString(), "onLost", value, null, System.currentTimeMillis());

							if (networkEvents == null) {
								networkEvents = DebugDialogs.loadNetworkEvents(AdLoadingJobService.this);
							}
							networkEvents.add(event);

							DebugDialogs.saveNetworkEvents(AdLoadingJobService.this, networkEvents);
						}

						// the network is losing the connection
						@Override
						public void onLosing(Network network, int maxMsToLive) {
							super.onLosing(network, maxMsToLive);
							Logger2.i(TAG, "onLosing network info = " + network.toString() + "\nmaxMsToLive=" + maxMsToLive);

						}

						// link properties of the network have changed
						@Override
						public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
							super.onLinkPropertiesChanged(network, linkProperties);
							Logger2.i(TAG, "onLinkPropertiesChanged network info = " + network.toString() + "\nlinkProperties=" + linkProperties.toString());
						}

						// no network could be found
						@Override
						public void onUnavailable() {
							super.onUnavailable();
							Logger2.i(TAG, "onUnavailable");

							String value = ViewUtils.networkType(AdLoadingJobService.this) + " Speed:" + ViewUtils.getNetworkSpeed(AdLoadingJobService.this) + "Kbps";
							NetworkEvent event = new NetworkEvent(UUID.randomUUID().toString(), "onUnavailable", value, null, System.currentTimeMillis());

							if (networkEvents == null) {
								networkEvents = DebugDialogs.loadNetworkEvents(AdLoadingJobService.this);
							}
							networkEvents.add(event);

							DebugDialogs.saveNetworkEvents(AdLoadingJobService.this, networkEvents);
						}
					});
				} else {
					Logger2.d(TAG, "API version not supported");
					Logger2.d(TAG, "connectivityManager is " + connectivityManager + ", Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
				}
			} else {
				Logger2.d(TAG, "Context null");
			}
		}

		Logger2.d(TAG, "isDefaultNetworkCallbackSet = " + defaultNetworkCallbackSet);
	}

	@Override
	public void onAdLoadingFinished(AdResultSet adResultSet) {
		// Paired with the increment in onStartJob, which happens once per load started.
		activeWaterfalls--;
		application.getAdPriorityQueue().addResult(this, adResultSet);

		Context context = this;
		ComponentName comp = new ComponentName(context, CallerIdActivity.class);

		// The intent names CallerIdActivity and this package, and LocalBroadcastManager delivers
		// it only inside this process.
		Intent intent = new Intent("AD_BROADCAST_ACTION");
		intent.putExtra("AD_BROADCAST_EXTRA", adResultSet);
		intent.setComponent(comp);
		intent.setPackage(context.getPackageName());

		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		clientConfig.setWaterfallRunning(false);
		clientConfig.setWaterfallEndTime(System.currentTimeMillis());

		Logger2.d(TAG, "onAdLoadingFinished adPriorityQueue size()=" + application.getAdPriorityQueue().size() + ", activeWaterfalls=" + activeWaterfalls);
		if (adResultSet != null) {
			// With loading strategy 4, any result not from a call or search schedules a timer job.
			// For example, an END_CALL result schedules job 4000 after the profile's reload delay,
			// and that job then loads even if the queue is full.
			if (adResultSet.getLoadedFrom() != AdResultSet.LoadTrigger.CALL && adResultSet.getLoadedFrom() != AdResultSet.LoadTrigger.SEARCH && clientConfig.getAdLoadingStrategy() == 4) {
				long time = adResultSet.getProfileModel().getReloadDelay(this, adResultSet.getLoadedFrom());
				// Job id 4000 is always reused, so each finished waterfall replaces the earlier
				// timer job rather than adding one. A due job can wait until a network is available.
				JobInfo timerJob = new JobInfo.Builder(4000, new ComponentName(context, AdLoadingJobService.class))
						.setBackoffCriteria(2000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
						.setMinimumLatency(time)
						.setPersisted(false)
						.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
						.build();
				JobScheduler timerScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
				if (timerScheduler != null) {
					timerScheduler.schedule(timerJob);
				}
			}
			// Fill and no-fill outcomes go to the stats receiver and an analytics event keyed by
			// the result's ad key.
			if (adResultSet.isFilled()) {
				//Filled, log stats
				StatsReceiver.broadcastStats(this, "waterfall_fill", null);
				ViewUtils.sendAnalyticsEvent(this, "waterfall_fill", ViewUtils.AnalyticsTarget.crashlytics, adResultSet.getAdKey());
			} else {
				//No fill, stats
				if (ViewUtils.isNetworkConnected(this)) {
					StatsReceiver.broadcastStats(this, "waterfall_nofill_has_connection", null);
				} else {
					StatsReceiver.broadcastStats(this, "waterfall_nofill_has_no_connection", null);
				}
				StatsReceiver.broadcastStats(this, "waterfall_no_fill", null);
				ViewUtils.sendAnalyticsEvent(this, "waterfall_no_fill", ViewUtils.AnalyticsTarget.crashlytics, adResultSet.getAdKey());
			}
		} else {
			// A null result counts as a no-fill, split by whether a connection exists, with an
			// empty ad key.
			Logger2.w(TAG, "adResultSet==null - waterfall list might be empty");
			//No fill stats
			if (ViewUtils.isNetworkConnected(this)) {
				StatsReceiver.broadcastStats(this, "waterfall_nofill_has_connection", null);
			} else {
				StatsReceiver.broadcastStats(this, "waterfall_nofill_has_no_connection", null);
			}
			StatsReceiver.broadcastStats(this, "waterfall_no_fill", null);
			ViewUtils.sendAnalyticsEvent(this, "waterfall_no_fill", ViewUtils.AnalyticsTarget.crashlytics, "");
		}
		// The job whose load has the result's trigger is finished; a null result ends any one load.
		JobParameters params = null;
		// The first entry is taken in any case, and a later entry replaces it when its trigger
		// equals the result's. With entries {A: TIMER, B: CALL} and a CALL result, B is chosen in
		// either iteration order. With no match or a null result, whichever entry comes first is
		// ended.
		for (Map.Entry<JobParameters, AdResultSet.LoadTrigger> job : jobParameters.entrySet()) {
			if (params == null || adResultSet != null && job.getValue() == adResultSet.getLoadedFrom()) {
				params = job.getKey();
			}
		}
		jobParameters.remove(params);
		// Passing false tells the scheduler not to reschedule the job.
		jobFinished(params, false);
	}

	@Override
	public void onDestroy() {
		Logger2.i(TAG, "onDestroy");
		super.onDestroy();
	}
}
