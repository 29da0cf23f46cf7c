/*
 * Takes part in the receiver chain and reacts to app upgrades. It stops early on a duplicate
 * upgrade. It then runs UpgradeUtil.packageReplaced for MY_PACKAGE_REPLACED, or for a
 * PACKAGE_REPLACED whose data URI names this app, and in both cases only once the SDK is
 * initialized. Other actions, and PACKAGE_REPLACED for other packages, go on to nextReceiver.
 */
package com.calldorado.receivers.chain;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.ClientConfig;
import com.calldorado.util.UpgradeUtil;

import unnamed.ClogLogger;

public class UpgradeReceiver extends AbstractReceiver {
	public static final String TAG = "i8P";

	public UpgradeReceiver(Context context) {
		super(context);
	}
	@Override
	public void handleIntent(Intent intent) {
		try {

			// A duplicate upgrade returns before any branch, so nextReceiver never sees that
			// intent either.
			if(UpgradeUtil.isDuplicateUpgrade(context)) {
				ClogLogger.debug(TAG, "onReceive: duplicate upgrade detected");
				return;
			}
			ClientConfig clientConfig = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs().getClientConfig();
			
			if(intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
				ClogLogger.debug(TAG, " processing intent ...");
				this.intent = intent;
				if (clientConfig.isSdkInitialized()) {
					UpgradeUtil.packageReplaced(context, TAG);
				}
			} else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
				ClogLogger.debug(TAG, " processing intent ... replaced2");
				Uri packageData = intent.getData();

				// The URI is lowercased and stripped of "package:" and then tested with contains,
				// so "package:com.example.appx" also matches the own package "com.example.app".
				if(packageData != null && packageData.toString().trim().toLowerCase().replaceAll("package:","").contains(context.getPackageName().trim().toLowerCase())) {
					ClogLogger.debug(TAG, "PackageData=" + packageData.toString().trim().toLowerCase().replaceAll("package:","") + ", AppPackageName=" + context.getPackageName().trim().toLowerCase());
					ClogLogger.debug(TAG, "Running upgrading logic");
					this.intent = intent;
					if (clientConfig.isSdkInitialized()) {
						UpgradeUtil.packageReplaced(context, TAG);
					}
				} else {
					if(packageData != null) {
						ClogLogger.debug(TAG, "Skipping upgrade of this package=" + packageData.toString().trim().toLowerCase().replaceAll("package:", "") + ", Calldorado app listening=" + context.getPackageName().trim().toLowerCase());
					}
					if (nextReceiver != null) {
						nextReceiver.handleIntent(intent);
					}
				}
			} else if (nextReceiver != null) {
				nextReceiver.handleIntent(intent);
			}
		} catch (Exception e) {
	        e.printStackTrace();
	    }

	}
}
