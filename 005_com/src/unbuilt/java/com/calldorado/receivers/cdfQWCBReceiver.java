package com.calldorado.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;

@SuppressLint("AndroidLogDetector")
public class cdfQWCBReceiver extends BroadcastReceiver
{
	private static final String TAG = "cdfQWCB";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null || context == null)
		{
			return;
		}
		final Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
		switch (intent.getAction())
		{
			case "estQWCB":
			{
				configs.getDebugConfig().setEstEnabled(intent.getBooleanExtra("debug", !configs.getDebugConfig().isEstEnabled()));

				Toast.makeText(context,
						"estQWCB" + "=" + configs.getDebugConfig().isEstEnabled(),
						Toast.LENGTH_SHORT).show();

				ClogLogger.logDebug(TAG,
						"estQWCB" + "=" + configs.getDebugConfig().isEstEnabled()
								+ " - Intent extras=" + intent.hasExtra("code") + ", intent " +
								"extras value="
								+ intent.getIntExtra("code", 0));

			}
			break;

			case "pstQWCB":
			{
				configs.getDebugConfig().setPstEnabled(intent.getBooleanExtra("debug", !configs.getDebugConfig().isPstEnabled()));

				Toast.makeText(context,
						"pstQWCB" + "=" + configs
								.getDebugConfig()
								.isPstEnabled(),
						Toast.LENGTH_SHORT).show();

				ClogLogger.logDebug(TAG,
						"pstQWCB" + "=" + configs
								.getDebugConfig()
								.isPstEnabled() + " - Intent extras=" + intent.hasExtra("code") + ", intent "
								+ "extras value=" + intent.getIntExtra("code", 0));

			}
			break;
			case "usaQWCB":
			{
				configs.getDebugConfig().setUsaEnabled(intent.getBooleanExtra("debug", !configs.getDebugConfig().isUsaEnabled()));

				Toast.makeText(context,
						"usaQWCB" + "=" + configs
								.getDebugConfig()
								.isUsaEnabled(),
						Toast.LENGTH_SHORT).show();

				ClogLogger.logDebug(TAG,
						"usaQWCB" + "=" + configs
								.getDebugConfig()
								.isUsaEnabled() + " - Intent extras=" + intent.hasExtra("code") + ", intent "
								+ "extras value=" + intent.getIntExtra("code", 0));

			}
			break;
			case "cfgQWCB":
			{
				configs.getDebugConfig().setCfgEnabled(context, intent.getBooleanExtra("debug", !configs.getDebugConfig()
						.isCfgEnabled()));

				if (intent.hasExtra("code"))
				{
					configs.getClientConfig().setCfgCode(intent.getIntExtra("code", 0));
				}

				Toast.makeText(context,
						"isCfgQWCB" + "=" + configs
								.getDebugConfig()
								.isCfgEnabled(),
						Toast.LENGTH_SHORT).show();

				Log.d(TAG,
						"isCfgQWCB" + "=" + configs
								.getDebugConfig()
								.isCfgEnabled() + " - Intent extras=" + intent.hasExtra("code") + ", intent"
								+ " extras value=" + intent.getIntExtra("code", 0));
			}
			break;

			case "cstQWCB":
			{
				configs.getDebugConfig().setCstEnabled(intent.getBooleanExtra("debug", !configs
						.getDebugConfig()
						.isCstEnabled()));

				Toast.makeText(context,
						"cstQWCB" + "=" + configs
								.getDebugConfig()
								.isCstEnabled(),
						Toast.LENGTH_SHORT).show();

				ClogLogger.logDebug(TAG,
						"cstQWCB" + "=" + configs
								.getDebugConfig()
								.isCstEnabled() + " - Intent extras=" + intent.hasExtra("code") + ", intent "
								+ "extras value=" + intent.getIntExtra("code", 0));
			}
			break;
			case "mstQWCB":
			{
				configs.getDebugConfig().setMstEnabled(intent.getBooleanExtra("debug", !configs
						.getDebugConfig()
						.isMstEnabled()));

				Toast.makeText(context,
						"mstQWCB" + "=" + configs
								.getDebugConfig()
								.isMstEnabled(),
						Toast.LENGTH_SHORT).show();

				ClogLogger.logDebug(TAG,
						"mstQWCB" + "=" + configs
								.getDebugConfig()
								.isMstEnabled() + " - Intent extras=" + intent.hasExtra("code") + ", intent "
								+ "extras value=" + intent.getIntExtra("code", 0));
			}
			break;
			case "ccpaQWCB":
			{
				configs.getDebugConfig().setPstEnabled(intent.getBooleanExtra("debug", !configs.getDebugConfig().isPstEnabled()));

				Toast.makeText(context,
						"ccpaQWCB" + "=" + configs
								.getDebugConfig()
								.isPstEnabled(),
						Toast.LENGTH_SHORT).show();

				ClogLogger.logDebug(TAG,
						"ccpaQWCB" + "=" + configs
								.getDebugConfig()
								.isPstEnabled() + " - Intent extras=" + intent.hasExtra("code") + ", intent "
								+ "extras value=" + intent.getIntExtra("code", 0));

			}
			break;
			default:
				break;
		}
	}
}
