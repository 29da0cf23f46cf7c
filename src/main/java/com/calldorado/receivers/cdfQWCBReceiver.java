/*
 * Toggles debug flags in the shared Configs from broadcasts, one flag per action, and shows the
 * stored value in a toast and a log line. Each case writes the "debug" boolean extra when it is
 * present, or otherwise the inverse of the current value, so sending an action with no extra flips
 * that flag. Unknown actions do nothing.
 */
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
	private static final String TAG = "cdfQWCBReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null || context == null)
		{
			return;
		}
		final Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
		// Each case reads the flag back after setting it, so the toast and log show what was
		// actually stored.
		switch (intent.getAction())
		{
			case "estQWCB":
			{
				// Example: the flag is false and there is no "debug" extra, so the default !false
				// stores true; with debug=false the result is false whatever the current value.
				configs.getDebugConfig().setIsEstDebug(intent.getBooleanExtra("debug", !configs.getDebugConfig().isEstDebug()));

				Toast.makeText(context,
						"estQWCB" + "=" + configs.getDebugConfig().isEstDebug(),
						Toast.LENGTH_SHORT).show();

				// In this case the "code" extra is only logged, with 0 when absent.
				ClogLogger.logDebug(TAG,
						"estQWCB" + "=" + configs.getDebugConfig().isEstDebug()
								+ " - Intent extras=" + intent.hasExtra("code") + ", intent " +
								"extras value="
								+ intent.getIntExtra("code", 0));

			}
			break;

			// Writes the same CCPA flag as "ccpaQWCB" below, so both actions control one setting.
			case "pstQWCB":
			{
				configs.getDebugConfig().setIsCcpaDebug(context, intent.getBooleanExtra("debug", !configs.getDebugConfig().isCcpaDebug()));

				Toast.makeText(context,
						"pstQWCB" + "=" + configs
								.getDebugConfig()
								.isCcpaDebug(),
						Toast.LENGTH_SHORT).show();

				ClogLogger.logDebug(TAG,
						"pstQWCB" + "=" + configs
								.getDebugConfig()
								.isCcpaDebug() + " - Intent extras=" + intent.hasExtra("code") + ", intent "
								+ "extras value=" + intent.getIntExtra("code", 0));

			}
			break;
			case "usaQWCB":
			{
				// Same toggle rule, applied to the USA debug flag.
				configs.getDebugConfig().setIsUsaDebug(intent.getBooleanExtra("debug", !configs.getDebugConfig().isUsaDebug()));

				Toast.makeText(context,
						"usaQWCB" + "=" + configs
								.getDebugConfig()
								.isUsaDebug(),
						Toast.LENGTH_SHORT).show();

				ClogLogger.logDebug(TAG,
						"usaQWCB" + "=" + configs
								.getDebugConfig()
								.isUsaDebug() + " - Intent extras=" + intent.hasExtra("code") + ", intent "
								+ "extras value=" + intent.getIntExtra("code", 0));

			}
			break;
			case "cfgQWCB":
			{
				// Like the CCPA setter, this one takes the context as well; this case is also the
				// only one that stores "code".
				configs.getDebugConfig().setQwcbEnabled(context, intent.getBooleanExtra("debug", !configs.getDebugConfig()
						.isQwcbEnabled()));

				// The code is written only when the extra exists, so an absent extra never
				// overwrites a saved code with 0.
				if (intent.hasExtra("code"))
				{
					configs.getClientConfig().setCfgCode(intent.getIntExtra("code", 0));
				}

				Toast.makeText(context,
						"isCfgQWCB" + "=" + configs
								.getDebugConfig()
								.isQwcbEnabled(),
						Toast.LENGTH_SHORT).show();

				// Logs through android.util.Log directly, unlike the other cases, which use
				// ClogLogger.
				Log.d(TAG,
						"isCfgQWCB" + "=" + configs
								.getDebugConfig()
								.isQwcbEnabled() + " - Intent extras=" + intent.hasExtra("code") + ", intent"
								+ " extras value=" + intent.getIntExtra("code", 0));
			}
			break;

			case "cstQWCB":
			{
				// Same toggle rule, applied to the CST debug flag.
				configs.getDebugConfig().setIsCstDebug(intent.getBooleanExtra("debug", !configs
						.getDebugConfig()
						.isCstDebug()));

				Toast.makeText(context,
						"cstQWCB" + "=" + configs
								.getDebugConfig()
								.isCstDebug(),
						Toast.LENGTH_SHORT).show();

				ClogLogger.logDebug(TAG,
						"cstQWCB" + "=" + configs
								.getDebugConfig()
								.isCstDebug() + " - Intent extras=" + intent.hasExtra("code") + ", intent "
								+ "extras value=" + intent.getIntExtra("code", 0));
			}
			break;
			case "mstQWCB":
			{
				// Same toggle rule, applied to the MST debug flag.
				configs.getDebugConfig().setIsMstDebug(intent.getBooleanExtra("debug", !configs
						.getDebugConfig()
						.isMstDebug()));

				Toast.makeText(context,
						"mstQWCB" + "=" + configs
								.getDebugConfig()
								.isMstDebug(),
						Toast.LENGTH_SHORT).show();

				ClogLogger.logDebug(TAG,
						"mstQWCB" + "=" + configs
								.getDebugConfig()
								.isMstDebug() + " - Intent extras=" + intent.hasExtra("code") + ", intent "
								+ "extras value=" + intent.getIntExtra("code", 0));
			}
			break;
			case "ccpaQWCB":
			{
				// Same CCPA flag and setter as the "pstQWCB" case.
				configs.getDebugConfig().setIsCcpaDebug(context, intent.getBooleanExtra("debug", !configs.getDebugConfig().isCcpaDebug()));

				Toast.makeText(context,
						"ccpaQWCB" + "=" + configs
								.getDebugConfig()
								.isCcpaDebug(),
						Toast.LENGTH_SHORT).show();

				ClogLogger.logDebug(TAG,
						"ccpaQWCB" + "=" + configs
								.getDebugConfig()
								.isCcpaDebug() + " - Intent extras=" + intent.hasExtra("code") + ", intent "
								+ "extras value=" + intent.getIntExtra("code", 0));

			}
			break;
			default:
				break;
		}
	}
}
