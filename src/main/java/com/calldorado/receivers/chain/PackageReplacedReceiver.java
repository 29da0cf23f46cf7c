/*
 * Chain receiver that runs upgrade handling when this app's own package is replaced.
 * ACTION_MY_PACKAGE_REPLACED always qualifies, while ACTION_PACKAGE_REPLACED qualifies only when
 * its data URI names this package; either way UpgradeUtil.packageReplaced runs only if the SDK was
 * already initialized. A detected duplicate upgrade ends handling at once, and any other intent
 * goes to nextReceiver.
 */
package com.calldorado.receivers.chain;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.ClientConfig;
import com.calldorado.log.ClogLogger;
import com.calldorado.util.UpgradeUtil;

public class PackageReplacedReceiver extends AbstractReceiver
{
	public static final String TAG = "WLS";

	public PackageReplacedReceiver(Context context)
	{
		super(context);
	}

	@Override
	public void handleIntent(Intent intent)
	{
		try
		{
			// Checked before the action, so a duplicate also keeps unrelated intents from reaching
			// later receivers.
			if (UpgradeUtil.isDuplicateUpgrade(context)) {
				ClogLogger.logDebug(TAG, "onReceive: duplicate upgrade detected");
				return;
			}

			CalldoradoApplication app = CalldoradoApplication.getInstance(context.getApplicationContext());

			ClientConfig clientConfig = app.getConfigs().getClientConfig();
			if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED))
			{
				ClogLogger.logDebug(TAG, " processing intent ...");

				this.intent = intent;
				if (clientConfig.isSdkInitialized())
				{
                    UpgradeUtil.packageReplaced(context, TAG);
				}
			} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED))
			{
				ClogLogger.logDebug(TAG, " processing intent ... replaced2");

				Uri data = intent.getData();
				// Compares by containment after trimming, lower-casing and removing "package:";
				// for example "package:com.example.app" matches an app whose package is
				// com.example.app.
				if (data != null && data.toString().trim().toLowerCase()
						.replaceAll("package:", "").contains(
								context.getPackageName().trim().toLowerCase()))
				{
					ClogLogger.logDebug(TAG, "PackageData=" + data.toString().trim()
							.toLowerCase().replaceAll("package:", "") + ", AppPackageName="
							+ context.getPackageName().trim().toLowerCase());
					ClogLogger.logDebug(TAG, "Running upgrading logic");

					this.intent = intent;
					if (clientConfig.isSdkInitialized())
					{
                        UpgradeUtil.packageReplaced(context, TAG);
					}
				} else
				{
					if (data != null)
						ClogLogger.logDebug(TAG, "Skipping upgrade of this package="
								+ data.toString().trim().toLowerCase()
								.replaceAll("package:", "") + ", Calldorado app listening="
								+ context.getPackageName().trim().toLowerCase());

					// The replacement of another package is not handled here and continues down
					// the chain.
					if (nextReceiver != null)
					{
						nextReceiver.handleIntent(intent);
					}
				}
			} else
			{
				if (nextReceiver != null)
				{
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
