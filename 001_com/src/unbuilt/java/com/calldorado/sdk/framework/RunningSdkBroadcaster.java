/*
 * Lets several apps that embed this SDK agree on which one runs, with the earliest registration
 * winning. Registering the receiver stamps a request timestamp. broadcastRunningRequest then sends
 * that timestamp to other packages. onRunningBroadcast answers requests with its own timestamp and
 * running state. When it sees an older timestamp from another package, it clears runAllowed; once
 * the init timeout has passed, it also stops the connection, the periodic job or the running flag.
 * Above API 33 every message is an explicit intent to each resolved receiver in another package;
 * below that, a single implicit broadcast is sent.
 */
package com.calldorado.sdk.framework;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;

final class RunningSdkBroadcaster {
    /**
     * Guards against double registration and double unregistration; registerRunningReceiver sets
     * it and unregisterRunningReceiver clears it.
     */
    private static boolean initialized = false;
    /**
     * Until this is set, losing to an older package only clears runAllowed and stops nothing.
     */
    private static boolean initTimeoutPassed = false;
    /**
     * Seniority of this package: a smaller value wins. It is 0 before registering and again after
     * unregistering, so replies sent then carry 0.
     */
    private static long requestTimestamp = 0;
    /**
     * Set back to true on every fresh registration and cleared whenever another package proves
     * older.
     */
    private static boolean runAllowed = true;
    private static BroadcastReceiver sdkRunningReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            RunningSdkBroadcaster.onRunningBroadcast(context, intent);
        }
    };
    /**
     * Only stored and returned here; nothing in this class calls its methods.
     */
    private static RunningStatusListener statusListener = null;

    public interface RunningStatusListener {
        void onRunningChanged(boolean running);

        void onStarted();

        void onStopped();

        void onTimeout();
    }

    protected static void setInitTimeoutPassed(boolean passed) {
        initTimeoutPassed = passed;
    }

    protected static boolean isRunAllowed() {
        return runAllowed;
    }

    @TargetApi(26)
    protected static void scheduleJob(Context context, Class serviceClass) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JobScheduler.class);
        if (jobScheduler != null) {
            // Removes any pending job under the same fixed id, so only one periodic job (every
            // 900000 ms, that is 15 minutes) exists for this service afterwards.
            jobScheduler.cancel(11195028);
            JobInfo.Builder builder = new JobInfo.Builder(11195028, new ComponentName(context, serviceClass));
            builder.setPeriodic(900000);
            jobScheduler.schedule(builder.build());
        }
    }

    @TargetApi(26)
    protected static boolean isJobScheduled(Context context, boolean checkSelfOnly) {
        try {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JobScheduler.class);
            // A missing scheduler counts as scheduled, as does any exception below, so callers
            // lean toward treating the job as present.
            if (jobScheduler == null) {
                return true;
            }
            JobInfo pendingJob = jobScheduler.getPendingJob(11195028);
            if (pendingJob == null) {
                return false;
            }
            // With checkSelfOnly false, any job under the id counts. With it true, the job counts
            // only if its text names AnaSDKService, so the same id held by another service reads
            // as not scheduled.
            if (!checkSelfOnly) {
                return true;
            }
            return pendingJob.toString().contains(AnaSDKService.class.getName());
        } catch (Exception e) {
            return true;
        }
    }

    @TargetApi(26)
    protected static void cancelJob(Context context) {
        try {
            if (Build.VERSION.SDK_INT > 25) {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JobScheduler.class);
                if (jobScheduler != null) {
                    jobScheduler.cancel(11195028);
                }
            }
        } catch (Exception e) {
        }
    }

    protected static void registerRunningReceiver(Context context) {
        SdkBootstrap.ensureInitialized();
        if (!initialized) {
            runAllowed = true;
            IntentFilter intentFilter = new IntentFilter("REQUEST_SDK_RUNNING_ACTION");
            intentFilter.addAction("RESPONSE_SDK_RUNNING_ACTION");
            // Taken once per registration and never refreshed while registered. Example: A
            // registers at 1000 and B at 2000. B's request carrying 2000 reaches A; 2000 < 1000 is
            // false, so A replies with 1000. B sees 1000 > 0 and 1000 < 2000 and yields.
            requestTimestamp = System.currentTimeMillis();
            initialized = true;
            TimeUtils.registerReceiver(context, sdkRunningReceiver, intentFilter, ReceiverPermission.exportFlag(), 2);
        }
    }

    protected static void unregisterRunningReceiver(Context context) {
        if (initialized) {
            requestTimestamp = 0;
            context.unregisterReceiver(sdkRunningReceiver);
            initialized = false;
        }
    }

    protected static void broadcastRunningRequest(Context context) {
        // The prefixed action is used on this path; the implicit path uses the bare action name.
        if (Build.VERSION.SDK_INT > 33) {
            for (ResolveInfo resolveInfo : queryRunningReceivers(context)) {
                String packageName = resolveInfo.activityInfo.packageName;
                if (!packageName.equals(context.getPackageName())) {
                    Intent intent = new Intent("com.runningsdk.action.REQUEST_SDK_RUNNING_ACTION");
                    intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                    intent.putExtra("REQUEST_SDK_RUNNING_PACKAGE_EXTRA", context.getPackageName());
                    intent.putExtra("REQUEST_SDK_RUNNING_TS_EXTRA", requestTimestamp);
                    context.sendBroadcast(intent);
                }
            }
            return;
        }
        Intent requestIntent = new Intent("REQUEST_SDK_RUNNING_ACTION");
        requestIntent.putExtra("REQUEST_SDK_RUNNING_PACKAGE_EXTRA", context.getPackageName());
        requestIntent.putExtra("REQUEST_SDK_RUNNING_TS_EXTRA", requestTimestamp);
        context.sendBroadcast(requestIntent);
    }

    private static List<ResolveInfo> queryRunningReceivers(Context context) {
        return context.getPackageManager().queryBroadcastReceivers(new Intent("com.runningsdk.action.REQUEST_SDK_RUNNING_ACTION", null), 0);
    }

    static void onRunningBroadcast(Context context, Intent intent) {
        // Messages stamped with this app's own package, whether echoes of its own broadcasts or
        // anything else, are ignored. A missing package extra passes this check.
        if (intent.getStringExtra("REQUEST_SDK_RUNNING_PACKAGE_EXTRA") == null || !intent.getStringExtra("REQUEST_SDK_RUNNING_PACKAGE_EXTRA").equals(context.getPackageName())) {
            if (intent.getAction().equals("REQUEST_SDK_RUNNING_ACTION") || intent.getAction().equals("com.runningsdk.action.REQUEST_SDK_RUNNING_ACTION")) {
                // A missing timestamp defaults to our own, which is never less than itself, so
                // such a request gets a reply instead of making this package yield.
                if (intent.getLongExtra("REQUEST_SDK_RUNNING_TS_EXTRA", requestTimestamp) < requestTimestamp) {
                    runAllowed = false;
                    // Stopping goes in order: disconnect if running, otherwise cancel a scheduled
                    // job, otherwise just mark not running. Disconnect failures are swallowed.
                    if (initTimeoutPassed) {
                        if (RunningState.isRunning()) {
                            try {
                                ConnectionHandler.disconnect(false, true);
                            } catch (SdkException e) {
                            }
                        } else if (isJobScheduled(context, false)) {
                            cancelJob(context);
                        } else {
                            RunningState.setRunning(false);
                        }
                    }
                } else if (Build.VERSION.SDK_INT > 33) {
                    for (ResolveInfo resolveInfo : queryRunningReceivers(context)) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        if (!packageName.equals(context.getPackageName())) {
                            Intent responseIntent = new Intent("com.runningsdk.action.RESPONSE_SDK_RUNNING_ACTION");
                            responseIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                            responseIntent.putExtra("REQUEST_SDK_RUNNING_PACKAGE_EXTRA", context.getPackageName());
                            responseIntent.putExtra("REQUEST_SDK_RUNNING_TS_EXTRA", requestTimestamp);
                            responseIntent.putExtra("REQUEST_SDK_RUNNING_IS_RUNNING_EXTRA", RunningState.isRunning());
                            context.sendBroadcast(responseIntent);
                        }
                    }
                } else {
                    Intent responseIntent = new Intent("RESPONSE_SDK_RUNNING_ACTION");
                    responseIntent.putExtra("REQUEST_SDK_RUNNING_PACKAGE_EXTRA", context.getPackageName());
                    responseIntent.putExtra("REQUEST_SDK_RUNNING_TS_EXTRA", requestTimestamp);
                    responseIntent.putExtra("REQUEST_SDK_RUNNING_IS_RUNNING_EXTRA", RunningState.isRunning());
                    context.sendBroadcast(responseIntent);
                }
            } else if (intent.getAction().equals("RESPONSE_SDK_RUNNING_ACTION") || intent.getAction().equals("com.runningsdk.action.RESPONSE_SDK_RUNNING_ACTION")) {
                long longExtra = intent.getLongExtra("REQUEST_SDK_RUNNING_TS_EXTRA", requestTimestamp);
                // Unlike the request branch, a timestamp of 0 or less is ignored, so a reply from
                // an unregistered package cannot make this one yield.
                if (longExtra > 0 && longExtra < requestTimestamp) {
                    runAllowed = false;
                    if (initTimeoutPassed) {
                        if (RunningState.isRunning()) {
                            try {
                                ConnectionHandler.disconnect(false, true);
                            } catch (SdkException e) {
                            }
                        } else if (isJobScheduled(context, false)) {
                            cancelJob(context);
                        } else {
                            RunningState.setRunning(false);
                        }
                    }
                }
            }
        }
    }

    protected static void setStatusListener(RunningStatusListener listener) {
        statusListener = listener;
    }

    protected static RunningStatusListener getStatusListener() {
        return statusListener;
    }
}
