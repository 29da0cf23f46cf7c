/*
 * Links in a chain of intent receivers: handleIntent accepts the init-SDK broadcast and hands
 * every other intent to nextReceiver, while sendInitBroadcast produces that broadcast for the
 * app's own package. An accepted broadcast reaches a one-time InitSDKWorker job carrying only its
 * action string. initFromManifest separately copies the account id, app id, installer and wsf flag
 * from the package manager into the stored configs, marks the SDK initialized, then calls
 * resumeUpgrade.
 */
package com.calldorado.receivers.chain;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.services.InitSDKWorker;
import com.calldorado.util.IntentUtil;

/**
 * Handles init broadcasts and passes any other intent on to the next receiver
 */
public class InitSdkReceiver extends AbstractReceiver
{
	public static final String TAG = "YAx";

	public InitSdkReceiver(Context context)
	{
		super(context);
	}

	public static void initFromManifest(Context mContext, Intent intent)
	{
		CalldoradoApplication app = CalldoradoApplication.getInstance(mContext);
		Configs configs = CalldoradoApplication.getInstance(mContext).getConfigs();

		// Recorded first so the logged difference from the permissions start timing measures the
		// delay up to this point.
		configs.getCommunicationConfig().setInitTiming(System.currentTimeMillis());


		ClogLogger.logDebug("timing",
				"init receiver " + (configs.getCommunicationConfig().getInitTiming()
						- configs.getPermissionsConfig().getStartTiming()));

		try
		{
			PackageManager packageManager = mContext.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(
					mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			String accountId = bundle.getString("com.calldorado.AccountId");
			String appId = bundle.getString("com.calldorado.AppId");
			boolean wsf = bundle.getBoolean("com.calldorado.wsf");
			bundle.getBoolean("showTopBar");

			if (accountId == null || accountId.isEmpty())
			{
				throw new IllegalStateException(
						"Missing account id --- Calldorado init failed! " +
								"Please refer to the integration guide at my.calldorado.com.");
			}

			app.getConfigs().getClientConfig().setAccountId(accountId);

			// A manifest app id is stored only when none is saved yet, so an existing one is never
			// overwritten; the account id, by contrast, is written on every call.
			if (appId != null)
			{
				if (app.getConfigs().getClientConfig().getAppId() == null)
				{
					app.getConfigs().getClientConfig().setAppId(appId);
				}
			}

			// The installer package name is saved as the store id only when it is known and
			// non-empty; otherwise the previous value remains.
			final String installer = mContext.getPackageManager()
					.getInstallerPackageName(mContext.getPackageName());
			if (installer != null && !installer.isEmpty())
			{
				app.getConfigs().getClientConfig().setStoreId(installer);
			}

			app.getConfigs().getCommunicationConfig().setWsfEnabled(wsf);
			ClogLogger.logDebug(TAG, "wsf=" + wsf);


		}
		catch (PackageManager.NameNotFoundException ex)
		{
			ClogLogger.logError(TAG, "Failed to load meta-data, NameNotFound: " + ex.getMessage());
			// A missing package is rethrown as an IllegalStateException, so initialization stops
			// before the SDK is marked initialized.
			throw new IllegalStateException(
					"Missing account id --- Calldorado init failed! Meta data can´t be found in the manifest, " +
							"please refer to the integration guide at my.calldorado.com.");
		} catch (Exception e)
		{
			e.printStackTrace();
		}


		// Set before resumeUpgrade, and read by PackageReplacedReceiver to decide whether upgrade
		// handling may run.
		configs.getClientConfig().setSdkInitialized(true);

		resumeUpgrade(mContext, intent);
	}

	/**
	 * setPackage limits delivery to the app's own package; the "from" extra is only logged by
	 * handleIntent.
	 */
	public static void sendInitBroadcast(Context mContext, String from)
	{
		Intent intent = new Intent();
		intent.setAction("com.calldorado.android.intent.INITSDK");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("from", from);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void handleIntent(Intent intent)
	{
		try
		{
			Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

			// Accepted only when the start call was recorded and IntentUtil does not report this
			// action as a duplicate; otherwise the intent continues down the chain.
			if (intent.getAction().equals("com.calldorado.android.intent.INITSDK") &&
					(configs.getClientConfig().isCalldoradoStartCalled() && !IntentUtil
							.isBroadcastDuplicate(context,
									"com.calldorado.android.intent.INITSDK")))
			{
				ClogLogger.logDebug(TAG,
						" processing intent from " + intent.getStringExtra("from"));

				// The intent is kept on the receiver, while the worker receives only the action
				// string.
				this.intent = intent;
				Data data = new Data.Builder()
						.putString("action", intent.getAction())
						.build();
				WorkRequest request = new OneTimeWorkRequest.Builder(InitSDKWorker.class)
						.setInputData(data)
						.build();
				WorkManager.getInstance(context).enqueue(request);
			} else
			{
				if (nextReceiver != null)
				{ // propagate along the receiver chain
					nextReceiver.handleIntent(intent);
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
