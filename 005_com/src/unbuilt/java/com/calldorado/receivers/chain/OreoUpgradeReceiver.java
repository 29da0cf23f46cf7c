/*
 * Hands the app's own package-replaced broadcast to UpgradeUtil.packageReplaced. This happens only
 * on Android 8.0 (API 26) or later, only when the app targets 26 or higher, only once per upgrade,
 * and only when the SDK config enables upgrade handling.
 */
package com.calldorado.receivers.chain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calldorado.CalldoradoApplication;
import com.calldorado.log.ClogLogger;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.UpgradeUtil;

public class OreoUpgradeReceiver extends BroadcastReceiver {

	public static final String TAG = "OreoUpgradeReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			if (!intent.getAction().equals("android.intent.action.MY_PACKAGE_REPLACED")) {
				return;
			}
			// Both the running platform and the app's target SDK must be at least 26, otherwise
			// nothing happens.
			if (Build.VERSION.SDK_INT < 26 || DeviceUtil.getTargetSdk(context) < 26) {
				return;
			}

			if (!UpgradeUtil.isDuplicateUpgrade(context)) {
				ClogLogger.logDebug(TAG, "Running!");
				CalldoradoApplication app = CalldoradoApplication.getInstance(context.getApplicationContext());
				if (app.getConfigs().getSdkConfig().isUpgradeHandlingEnabled()) {
					UpgradeUtil.packageReplaced(context, TAG);
				}
			} else {
				ClogLogger.logDebug(TAG, "onReceive: duplicate upgrade detected");
			}
		} catch (Exception e) {
			// Every failure is printed and swallowed, including a null action failing on equals
			// above.
			e.printStackTrace();
		}
	}
}
