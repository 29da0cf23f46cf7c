/*
 * Receives the stages of a manual number search and passes each one to the single registered
 * listener. After a success, or a failure with no server result, it can open the caller id screen
 * for the number given to setSearchNumber, but only while the phone is idle. Success and failure
 * both clear the bypass flag in the communication config, which is separate from this object's own
 * bypassEnabled field.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.search.manual_search.CDOSearchProcessListener;
import com.calldorado.ui.aftercall.CallerIdActivity;

/**
 * Singleton that forwards manual search results to the registered listener and,
 * when bypassing is enabled, opens CallerIdActivity for the searched number.
 */

public class ManualSearchHandler {
	private static final String TAG = "hrW";
	/**
	 * Created once from the first context passed in; contexts passed to later getInstance calls
	 * are ignored.
	 */
	private static ManualSearchHandler instance;
	private Context context;
	/**
	 * Defaults to true and changes only through setBypassEnabled; clearing the config's bypass
	 * flag does not touch it.
	 */
	private boolean bypassEnabled = true;
	private String searchNumber;
	private CDOSearchProcessListener listener;
	private Configs configs;

	private ManualSearchHandler(Context context) {
		this.context = context;
		configs = CalldoradoApplication.getInstance(context).getConfigs();
	}

	public static ManualSearchHandler getInstance(Context context) {
		if (instance == null) {
			synchronized (ManualSearchHandler.class) {
				if (instance == null) {
					instance = new ManualSearchHandler(context);
				}
			}
		}
		return instance;
	}

	private void startCallerIdActivity() {
		DebugLogger.info(TAG, "Starting activity after manual search");

		Intent intent = new Intent(context, CallerIdActivity.class);
		intent.putExtra("from", "SearchManager");
		intent.putExtra("manualSearch", true);
		intent.putExtra("searchNumber", searchNumber);
		intent.putExtra("triggerAcFromHost", true);
		intent.setFlags(Intent.FLAG_FROM_BACKGROUND | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		// The screen opens only when the call state is idle, so it never covers a ringing or
		// active call.
		if (CalldoradoApplication.getInstance(context.getApplicationContext()).getCallState().getState() == TelephonyManager.CALL_STATE_IDLE) {
			try {
				DebugLogger.debug(TAG, "Starting calleridactivity");
				context.startActivity(intent);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		} else {
			DebugLogger.debug(TAG, "Skipping start of activity");
		}
	}

	public void setListener(CDOSearchProcessListener listener) {
		this.listener = listener;
	}

	public void notifySearchSent() {
		if (listener != null) {
			listener.onSearchSent();
			// The search intent event is sent for every ad mode except mode 3.
			if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().getMode() != 3) {
				CalldoradoApplication.sendEvent(context, "SEARCH_INTENT");
			}
		}
	}

	public void notifySearchSuccess(boolean isSpammer) {
		if (listener != null) {
			listener.onSearchSuccess(isSpammer);

			if (bypassEnabled) {
				startCallerIdActivity();
			}
		}
		// Runs even when no listener is registered, so the config flag is cleared after every
		// result.
		configs.getCommunicationConfig().setBypassEnabled(false);	
		
		DebugLogger.debug(TAG, "onSearchSuccess - bypassing set to false");
	}

	public void notifySearchFailed(String reason) {
		if (listener != null) {
			listener.onSearchFailed(reason);

			// The reason must be non-null whenever a listener is set, because equals is called on
			// it.
			if (reason.equals("ERROR_SERVER_NO_RESULT") && bypassEnabled) {
				startCallerIdActivity();
			}
		}
		configs.getCommunicationConfig().setBypassEnabled(false);
		DebugLogger.error(TAG, "onSearchFailed - bypassing set to false " + reason);
	}

	public void setBypassEnabled(boolean bypassEnabled) {
		this.bypassEnabled = bypassEnabled;
	}

	public void setSearchNumber(String phone) {
		this.searchNumber = phone;
	}
}
