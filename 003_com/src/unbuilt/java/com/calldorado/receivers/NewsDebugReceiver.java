package com.calldorado.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;

public class NewsDebugReceiver extends BroadcastReceiver
{
    private static final String TAG = "NewsDebugReceiver";

    public void onReceive(Context context, Intent intent) {
        String locale = intent.getStringExtra("locale");
        ALog.INSTANCE.d(TAG, "onReceive: " + locale);
        if (locale == null || locale.length() < 5) {
            return;
        }
        String language = locale.substring(0, 2);
        String countryCode = locale.substring(3, 5);

        CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().setLanguage(language);
        CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().setCountry(countryCode);
    }
}
