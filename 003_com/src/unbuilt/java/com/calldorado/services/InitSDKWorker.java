/*
 * Background WorkManager job that configures the SDK from the host app's manifest meta-data.
 * enqueueInitWork schedules it as unique work named TAG with the KEEP policy, so a new request is
 * dropped while one is still pending or running. doWork runs loadMetaData inline and returns
 * success whenever loadMetaData returns. loadMetaData records the init receiver time and copies
 * the account id, app id, installer package and wsf flag into Configs. After that it sends a
 * one-time first-init event and starts the config handshake if it has not been done yet.
 */
package com.calldorado.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.CoroutineWorker;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.CalldoradoEventsManager;
import com.calldorado.configs.Configs;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.UpgradeUtil;

import kotlin.coroutines.Continuation;

public class InitSDKWorker extends CoroutineWorker  {
    public static final String TAG = "InitSDKWorker";
    /**
     * Kept so doWork can pass it to loadMetaData.
     */
    private final Context context;

    public InitSDKWorker(@NonNull final Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    private void loadMetaData(final Context context) {

        CalldoradoApplication calldoradoApplication = CalldoradoApplication.getInstance(context);
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        // The time stamp is set before the meta-data is read; the log shows the milliseconds
        // elapsed since the init start time stored in the permissions config.
        configs.getCommunicationConfig()
                .setInitReceiverTime(System.currentTimeMillis());

        ALog.INSTANCE.d("timing",
                "init receiver " + (configs.getCommunicationConfig().getInitReceiverTime()
                        - configs.getPermissionsConfig().getInitStartTime()));

        try {
            // Load meta-data info and configure SDK
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metadata = app.metaData;
            String accountId = metadata.getString("com.calldorado.AccountId");


            String appId = metadata.getString("com.calldorado.AppId");
            // getBoolean returns false when the key is absent, so a missing entry turns wsf off.
            boolean wsf = metadata.getBoolean("com.calldorado.wsf");
            if (accountId == null || accountId.isEmpty())
            {
                throw new IllegalStateException("Missing account id --- Calldorado init failed! Please refer to the integration guide at docs.sdk.example.");
            }

            // The account id is overwritten on every run, unlike the app id below.
            calldoradoApplication.getConfigs().getClientConfig().setAccountId(accountId);
            // The manifest app id only fills an empty slot; an app id already stored in
            // ClientConfig is kept.
            if (appId != null && calldoradoApplication.getConfigs().getClientConfig().getAppId() == null)
            {
                calldoradoApplication.getConfigs().getClientConfig().setAppId(appId);
            }

            // getInstallerPackageName can return null, for example when the app was not installed
            // from a store; a null or empty result leaves the stored value unchanged.
            String installerPackage = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (installerPackage != null && !installerPackage.isEmpty())
            {
                calldoradoApplication.getConfigs().getClientConfig().setInstallerPackage(installerPackage);
            }

            calldoradoApplication.getConfigs().getCommunicationConfig().setWsf(wsf);
            ALog.INSTANCE.d(TAG, "wsf=" + wsf);

        }
        catch (PackageManager.NameNotFoundException e)
        {
            ALog.INSTANCE.e(TAG,"Failed to load meta-data, NameNotFound: " + e.getMessage());
            // A missing package is turned into an IllegalStateException, which leaves this method
            // and fails doWork before the event and handshake steps run.
            throw new IllegalStateException("Missing account id --- Calldorado init failed! Meta data can\u00b4t be found in the manifest, please refer to the integration guide at docs.sdk.example.");

        } catch (Exception e)
        {
            e.printStackTrace();
        }




        // Reached on success and after the generic catch; these steps use the Configs fetched
        // before the try.
        sendFirstInitEvent(context, configs);
        checkHandshake(context);

    }

    private static void checkHandshake(Context context) {
        // Fetches the shared Configs through the application context.
        Configs configs = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();
        if (!configs.getClientConfig().isHandshakeDone()) {
            // The counter is reset before the install request, so the handshake starts from a
            // fresh count; GoogleSyncService increments this same counter.
            configs.getCommunicationConfig().setConfigRequestCount(0);
            UpgradeUtil.configRequest(context, "install");
            CalldoradoEventsManager.getInstance().startLoadingSDK();
            ALog.INSTANCE.d(TAG, "handshake is false");
        } else {
            ALog.INSTANCE.d(TAG, "handshake is true");
        }
    }

    private void sendFirstInitEvent(Context context, Configs configs) {

        if (UpgradeUtil.isNewUser(context) && !configs.getClientConfig().isFirstInitSent()) {
            // The flag is set before the event is sent; later runs skip the event while the flag
            // stays set.
            configs.getClientConfig().setFirstInitSent(true);
            IntentUtil.sendFirebaseEventIfPossible(context,
                    "first_cdo_init", "");
        }
    }

    public static void enqueueInitWork(Context context){
        OneTimeWorkRequest oneTimeWorkRequest =
                new OneTimeWorkRequest.Builder(InitSDKWorker.class).build();

        // KEEP keeps the existing work under this name, so repeated calls do not stack up init
        // runs.
        WorkManager.getInstance(context).enqueueUniqueWork(TAG, ExistingWorkPolicy.KEEP, oneTimeWorkRequest);

    }

    @Override
    public Object doWork(@NonNull Continuation<? super Result> continuation) {
        // The work runs inline; the continuation is not used and the result is returned directly.
        loadMetaData(context);
        return Result.success();
    }
}
