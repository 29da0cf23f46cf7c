/*
 * Takes part in a chain of receivers. handleIntent accepts only the INITSDK action, and only when
 * start has already been called and the broadcast is not a duplicate; it then hands the work to
 * WorkManager through InitSDKWorker, while every other intent goes on to nextReceiver.
 * sendInitBroadcast emits that action, limited to this package. initSdk records the init time and
 * copies the account id, app id, installer package and wsf flag from the manifest meta-data into
 * the configs. It then marks init complete and either resumes init or builds a
 * PriorityChangeBroadcaster.
 */
package com.calldorado.receivers.chain;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.services.InitSDKWorker;
import com.calldorado.util.IntentUtil;

import unnamed.ClogLogger;
import unnamed.PriorityChangeBroadcaster;

public class InitSdkReceiver extends AbstractReceiver {

    public static final String TAG = "rIi";

    public InitSdkReceiver(Context context) {
        super(context);
    }

    /**
     * Method to call when SDK should start up
     *
     * @param context calling context
     */
    public static void initSdk(Context context, Intent intent) {

        CalldoradoApplication application = CalldoradoApplication.getInstance(context);
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        // The init time is stored before the log below, so the logged value is the milliseconds
        // between the install time in the permissions config and this init.
        configs.getCommunicationConfig().setInitTime(System.currentTimeMillis());

        ClogLogger.debug("timing", "init receiver " + (configs.getCommunicationConfig().getInitTime() - configs.getPermissionsConfig().getInstallTime()));

        try {
            PackageManager manager = context.getPackageManager();
            Bundle metaData = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;

            String accountId = metaData.getString("com.calldorado.AccountId");
            String appId = metaData.getString("com.calldorado.AppId");

            boolean wsf = metaData.getBoolean("com.calldorado.wsf");
            metaData.getBoolean("showTopBar");

            if (accountId == null || accountId.isEmpty()) {
                throw new IllegalStateException("Missing account id --- Calldorado init failed! Please refer to the integration guide at integration-docs.example.");
            }

            application.getConfigs().getClientConfig().setAccountId(accountId);
            // An app id already held by the client config wins; the manifest value fills in only
            // when none is stored.
            if (appId != null && application.getConfigs().getClientConfig().getAppId() == null) {
                application.getConfigs().getClientConfig().setAppId(appId);
            }

            // The installer name can be null or empty, for example when the installer is unknown,
            // and then any stored store id is left as it was.
            String storeId = manager.getInstallerPackageName(context.getPackageName());
            if (storeId != null && !storeId.isEmpty()) {
                application.getConfigs().getClientConfig().setStoreId(storeId);
            }

            application.getConfigs().getCommunicationConfig().setWsfEnabled(wsf);
            ClogLogger.debug(TAG, "wsf=" + wsf);

        } catch (PackageManager.NameNotFoundException packageNameException) {
            ClogLogger.error(TAG, "Failed to load meta-data, NameNotFound: " + packageNameException.getMessage());
            throw new IllegalStateException("Missing account id --- Calldorado init failed! Meta data can´t be found in the manifest, please refer to the integration guide at integration-docs.example.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Init is marked completed even if reading the meta-data above failed with a printed
        // exception.
        configs.getCommunicationConfig().setInitCompleted(true);

        // Init resumes only when a token is pending or no EULA is required; otherwise the
        // PriorityChangeBroadcaster branch runs instead.
        if (application.getConfigs().getCommunicationConfig().getPendingToken() != null || !application.getConfigs().getCommunicationConfig().isEulaRequired()) {
            AbstractReceiver.resumeInit(context, intent);
        } else {
            PriorityChangeBroadcaster priBroadcaster = new PriorityChangeBroadcaster(context, TAG, null);
        }
    }

    public static void sendInitBroadcast(Context context, String from) {
        Intent intent = new Intent();
        intent.setAction("com.calldorado.android.intent.INITSDK");
        intent.setPackage(context.getPackageName());
        // The "from" extra is what handleIntent logs to show which caller asked for init.
        intent.putExtra("from", from);
        context.sendBroadcast(intent);
    }

    @Override
    public void handleIntent(Intent intent) {
        try {
            Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
            // When start has not been called yet, the intent is not dropped but passed on to
            // nextReceiver; the duplicate check keeps a repeated broadcast from queuing a second
            // worker.
            if (intent.getAction().equals("com.calldorado.android.intent.INITSDK") && configs.getClientConfig().isCalldoradoStartCalled() && !IntentUtil.isBroadcastDuplicate(context,"com.calldorado.android.intent.INITSDK")) {
                ClogLogger.debug(TAG, " processing intent from " + intent.getStringExtra("from"));
                this.intent = intent;

                // Only the action string reaches the worker, as its input Data.
                Data data = new Data.Builder().putString("action", intent.getAction()).build();
                WorkRequest initSDKWorkRequest = new OneTimeWorkRequest.Builder(InitSDKWorker.class).setInputData(data).build();
                WorkManager.getInstance(context).enqueue(initSDKWorkRequest);
            } else {
                if (nextReceiver != null) {
                    nextReceiver.handleIntent(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
