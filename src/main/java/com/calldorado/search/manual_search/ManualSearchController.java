/*
 * Process-wide single instance that passes search progress to one registered listener and, after a
 * success or a server no-result error, may open CallerIdActivity for the stored phone number.
 * Callers set the listener, phone number and start flag before notifying. The notify methods call
 * the listener, start the activity only when a listener is present and the flag is set, and then
 * clear the communication config's bypass flag.
 */
package com.calldorado.search.manual_search;

import android.content.Context;
import android.content.Intent;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.ui.aftercall.CallerIdActivity;

public class ManualSearchController {

    private static final String TAG = "ManualSearchController";
    /**
     * Created lazily by getInstance; the context and configs captured at that point serve every
     * later call.
     */
    private static ManualSearchController instance;
    private CDOSearchProcessListener searchListener;
    private Context context;
    private String phoneNumber;
    private Configs configs;

    /**
     * Defaults to true, so the caller ID screen opens after a search unless a caller turns this
     * off.
     */
    private boolean shouldStartActivity = true;

    private ManualSearchController(Context context) {
        this.context = context;
        configs = (CalldoradoApplication.getInstance(context).getConfigs());
    }

    /**
     * The second null test inside the lock stops two threads from each building an instance; a
     * context passed after the first creation is ignored.
     */
    public static ManualSearchController getInstance(Context context) {
        if (instance == null) {
            synchronized (ManualSearchController.class) {
                if (instance == null) {
                    instance = new ManualSearchController(context);
                }
            }
        }
        return instance;
    }

    private void startCallerIdActivity() {
        ClogLogger.logInfo(TAG, "Starting activity after manual search");
        final Intent callerIntent = new Intent(context, CallerIdActivity.class);
        callerIntent.putExtra("from", "SearchManager");
        callerIntent.putExtra("manualSearch", true);
        callerIntent.putExtra("searchNumber", phoneNumber);
        callerIntent.putExtra("triggerAcFromHost", true);
        // NEW_TASK lets startActivity work from the stored context even when that context is not
        // an activity.
        callerIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_FROM_BACKGROUND);
        // The screen is started only when the app's phone state reads 0; any other value just logs
        // and skips the start.
        if (CalldoradoApplication.getInstance(context.getApplicationContext()).getPhoneState().getPhoneState() == 0) {
            try {
                ClogLogger.logDebug(TAG, "Starting calleridactivity");
                context.startActivity(callerIntent);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            ClogLogger.logDebug(TAG, "Skipping start of activity");
        }
    }

    public void setSearchProcessListener(CDOSearchProcessListener cdoSearchProcessListener) {
        searchListener = cdoSearchProcessListener;
    }

    public void notifySearchSent() {
        if (searchListener != null) {
            searchListener.onSearchSent();
        }
    }

    public void notifySearchSuccess(boolean searchFromWic) {
        if (searchListener != null) {
            searchListener.onSearchSuccess(searchFromWic);
            // The listener runs before the activity is started, so LoadingActivity has already
            // called finish() by then.
            if (shouldStartActivity) {
                startCallerIdActivity();
            }
        }
        // Runs even when no listener is registered, so the bypass flag is cleared on every
        // success.
        configs.getCommunicationConfig().setBypassActionRec(false);
        ClogLogger.logDebug(TAG, "onSearchSuccess - bypassing set to false");
    }

    public void notifySearchFailed(String errorMessage) {
        if (searchListener != null) {
            searchListener.onSearchFailed(errorMessage);
            // Of all failures, only this server no-result message still opens the caller ID
            // screen; any other error only reaches the listener.
            if (errorMessage.equals("ERROR_SERVER_NO_RESULT")) {
                if (shouldStartActivity) {
                    startCallerIdActivity();
                }
            }
        }
        configs.getCommunicationConfig().setBypassActionRec(false);
        ClogLogger.logError(TAG, "onSearchFailed - bypassing set to false " + errorMessage);
    }

    public void setShouldStartActivity(boolean shouldStartActivity) {
        this.shouldStartActivity = shouldStartActivity;
    }

    /**
     * Read only when the intent is built, so it must be set before the success or no-result
     * notification.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
