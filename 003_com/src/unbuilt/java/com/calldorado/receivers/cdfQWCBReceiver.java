package com.calldorado.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;

@SuppressLint("AndroidLogDetector")
public class cdfQWCBReceiver extends BroadcastReceiver {
    private static final String TAG = "cdfQWCB";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null && context != null && intent.getAction() != null) {
            Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

            switch (intent.getAction()) {
                case "estQWCB":
                    configs.getDebugConfig().setEstEnabled(intent.getBooleanExtra("debug", !configs.getDebugConfig().isEstEnabled()));
                    Toast.makeText(context, "" + configs.getDebugConfig().isEstEnabled(), Toast.LENGTH_SHORT).show();
                    ALog.INSTANCE.d(TAG, "estQWCB=" + configs.getDebugConfig().isEstEnabled() + " - Intent extras=" + intent.hasExtra("code") + ", intent extras value=" + intent.getIntExtra("code", 0));
                    break;
                case "usaQWCB":
                    configs.getDebugConfig().setUsaEnabled(intent.getBooleanExtra("debug", !configs.getDebugConfig().isUsaEnabled()));
                    Toast.makeText(context, "" + configs.getDebugConfig().isUsaEnabled(), Toast.LENGTH_SHORT).show();
                    ALog.INSTANCE.d(TAG, "usaQWCB=" + configs.getDebugConfig().isUsaEnabled() + " - Intent extras=" + intent.hasExtra("code") + ", intent extras value=" + intent.getIntExtra("code", 0));
                    break;
                case "cstQWCB":
                    configs.getDebugConfig().setCstEnabled(intent.getBooleanExtra("debug", !configs.getDebugConfig().isCstEnabled()));
                    Toast.makeText(context, "" + configs.getDebugConfig().isCstEnabled(), Toast.LENGTH_SHORT).show();
                    ALog.INSTANCE.d(TAG, "cstQWCB=" + configs.getDebugConfig().isCstEnabled() + " - Intent extras=" + intent.hasExtra("code") + ", intent extras value=" + intent.getIntExtra("code", 0));
                    break;
                case "pstQWCB":
                    configs.getDebugConfig().setPstEnabled(intent.getBooleanExtra("debug", !configs.getDebugConfig().isPstEnabled()));
                    Toast.makeText(context, "" + configs.getDebugConfig().isPstEnabled(), Toast.LENGTH_SHORT).show();
                    ALog.INSTANCE.d(TAG, "pstQWCB=" + configs.getDebugConfig().isPstEnabled() + " - Intent extras=" + intent.hasExtra("code") + ", intent extras value=" + intent.getIntExtra("code", 0));
                    break;
                case "mstQWCB":
                    configs.getDebugConfig().setMstEnabled(intent.getBooleanExtra("debug", !configs.getDebugConfig().isMstEnabled()));
                    Toast.makeText(context, "" + configs.getDebugConfig().isMstEnabled(), Toast.LENGTH_SHORT).show();
                    ALog.INSTANCE.d(TAG, "mstQWCB=" + configs.getDebugConfig().isMstEnabled() + " - Intent extras=" + intent.hasExtra("code") + ", intent extras value=" + intent.getIntExtra("code", 0));
                    break;
                case "cfgQWCB":
                    configs.getDebugConfig().setCfgEnabled(context, intent.getBooleanExtra("debug", !configs.getDebugConfig().isCfgEnabled()));
                    Toast.makeText(context, "" + configs.getDebugConfig().isCfgEnabled(), Toast.LENGTH_SHORT).show();
                    ALog.INSTANCE.d(TAG, "isCfgQWCB=" + configs.getDebugConfig().isCfgEnabled() + " - Intent extras=" + intent.hasExtra("code") + ", intent extras value=" + intent.getIntExtra("code", 0));
                    break;
                case "ccpaQWCB":
                    configs.getDebugConfig().setPstEnabled(intent.getBooleanExtra("debug", !configs.getDebugConfig().isPstEnabled()));
                    Toast.makeText(context, "" + configs.getDebugConfig().isPstEnabled(), Toast.LENGTH_SHORT).show();
                    ALog.INSTANCE.d(TAG, "ccpaQWCB=" + configs.getDebugConfig().isPstEnabled() + " - Intent extras=" + intent.hasExtra("code") + ", intent extras value=" + intent.getIntExtra("code", 0));
                    break;
                default:
                    break;
            }
        }
    }
}
