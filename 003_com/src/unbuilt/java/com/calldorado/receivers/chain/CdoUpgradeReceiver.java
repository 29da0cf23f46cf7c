package com.calldorado.receivers.chain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.util.UpgradeUtil;

public class CdoUpgradeReceiver extends BroadcastReceiver {
    public static final String TAG = "CdoUpgradeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                ALog.INSTANCE.d(TAG, "Running!");

                Configs configs = CalldoradoApplication
                        .getInstance(context.getApplicationContext())
                        .getConfigs();
                if (configs.getClientConfig().isSdkInitialized()) {
                    UpgradeUtil.packageReplaced(context, TAG);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
