/*
 * Single broadcast entry point that routes each intent by its action string to one
 * AbstractReceiver and calls that receiver's handleIntent. onReceive stores the context in a field
 * before getReceiver runs, because every receiver is built with it. It also adds the broadcast's
 * result data to the intent as "resultData". Unknown actions and the power-connected action yield
 * no receiver, so nothing happens for them.
 */
package com.calldorado.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calldorado.log.ClogLogger;
import com.calldorado.receivers.chain.AbstractReceiver;
import com.calldorado.receivers.chain.ArticleListReceiver;
import com.calldorado.receivers.chain.DataClearedReceiver;
import com.calldorado.receivers.chain.HeartbeatReceiver;
import com.calldorado.receivers.chain.HeadlinesReceiver;
import com.calldorado.receivers.chain.InitSdkReceiver;
import com.calldorado.receivers.chain.PackageReplacedReceiver;

import unnamed.DeviceIdReceiver;

public class ActionReceiver extends BroadcastReceiver {
    private static final String TAG = "ActionReceiver";
    /**
     * Overwritten at the start of every onReceive; getReceiver depends on it being set first.
     */
    private Context context;

    /**
     * Builds a fresh receiver on each call. Both package-replaced actions go to
     * PackageReplacedReceiver, and the custom data-cleared action plus the two system removal and
     * data-cleared actions go to DataClearedReceiver.
     */
    private AbstractReceiver getReceiver(String action) {
        if (action.equals("com.calldorado.android.intent.INITSDK")) {
            ClogLogger.logDebug(TAG, action + " is valid for InitSDKReceiver");
            return new InitSdkReceiver(context);
        } else if (action.equals("android.intent.action.ACTION_POWER_CONNECTED")) {
            ClogLogger.logDebug(TAG, action + " TEMPORARILY invalid for InitSDKReceiver");
            return null;
        } else if (action.equals("android.intent.action.MY_PACKAGE_REPLACED") || action.equals("android.intent.action.PACKAGE_REPLACED")) {
            ClogLogger.logDebug(TAG, action + " is valid for UpgradeReceiver");
            return new PackageReplacedReceiver(context);
        } else if (action.equals("WHITELABEL_ID")) {
            return new DeviceIdReceiver(context);
        } else if (action.equals("com.calldorado.android.intent.DATA_CLEARED") || action.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED) || action.equals(Intent.ACTION_PACKAGE_DATA_CLEARED)) {
            return new DataClearedReceiver(context);
        } else if (action.equals("com.calldorado.android.intent.HEARTBEAT")) {
            return new HeartbeatReceiver(context);
        } else if (action.equals("livenews-headline-list")) {
            return new HeadlinesReceiver(context);
        } else if (action.equals("livenews-article-list")) {
            return new ArticleListReceiver(context);
        } else {
            return null;
        }
    }

    public void onReceive(Context context, Intent intent) {
        this.context = context;
        try {

            // The intent is only logged here; a null one stops processing before any routing.
            if (intent != null) {
                ClogLogger.logInfo(TAG, "processIntent(s): intent=[" + intent.getAction() + ", " + intent.getType() + ", " + intent.getData() + "] context=" + context.getPackageName());
            } else {
                ClogLogger.logError(TAG, "Dropping chain, intent is null");
                return;
            }

            AbstractReceiver chainedReceiver = getReceiver(intent.getAction());

            if (chainedReceiver != null) {
                // getResultData returns the ordered-broadcast result string, which is null for a
                // normal broadcast.
                intent.putExtra("resultData", getResultData());
                chainedReceiver.handleIntent(intent);
            }
        } catch (Exception e) {
            // Failures from routing or handling are printed rather than rethrown, so one bad
            // broadcast does not escape onReceive.
            e.printStackTrace();
        }
    }
}
