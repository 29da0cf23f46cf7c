/*
 * Takes a "locale" extra such as "en_US" and stores its language and country parts in the debug
 * config.
 */
package com.calldorado.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calldorado.CalldoradoApplication;
import com.calldorado.log.ClogLogger;

public class NewsDebugReceiver extends BroadcastReceiver
{
	private static final String TAG = "NewsDebugReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String locale = intent.getStringExtra("locale");
		ClogLogger.logDebug(TAG, "onReceive: " + locale);
		// At least five characters are needed: "en_US" gives language "en" from indexes 0 to 2 and
		// country "US" from 3 to 5. Whatever character sits at index 2 is skipped.
		if (locale == null || locale.length() < 5) {
			return;
		}
		String languageCode = locale.substring(0, 2);
		String countryCode = locale.substring(3, 5);
		CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().setLanguageCode(languageCode);
		CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().setCountryCode(countryCode);
	}
}
