/*
 * Handles the "livenews-headline-list" action the same way. sendHeadlinesRequest broadcasts the
 * action within this package, ActionReceiver routes it back here, and handleIntent starts the
 * coroutine communication worker with a LiveNewsHeadlineList command. No parameters travel with
 * the request.
 */
package com.calldorado.receivers.chain;

import android.content.Context;
import android.content.Intent;

import com.calldorado.log.ClogLogger;
import com.calldorado.util.workmanagers.CalldoradoCommunicationCoroutineWorker;
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils;

public class HeadlinesReceiver extends AbstractReceiver {

    private static final String TAG = "HeadlinesReceiver";

    public HeadlinesReceiver(Context context) {
        super(context);
    }


    private void processReply(Intent intent) {
        ClogLogger.logDebug(TAG, "processReply()" + intent);
        String response;
        // The extra is read only for the log line below; it does not affect the request.
        response = intent.getStringExtra("livenews-headline-list");
        ClogLogger.logDebug(TAG, "response" + response);

        requestHeadlines();
    }

    private void requestHeadlines() {
        // PARKED(traffic:CommunicationWorker) Intent intent = new Intent();
        // PARKED(traffic:CommunicationWorker) intent.putExtras(UpgradeUtil.createBundle(context, "livenews-headline-list"));
        // PARKED(traffic:CommunicationWorker) intent.putExtra("from", "ArticlesReceiver");

        try {
            ClogLogger.logDebug("NewsDebug", "articlesRequest: preparing article request");
            // The command is tagged "HeadlinesReceiver"; a failure to start is printed and
            // ignored.
            CalldoradoCommunicationCoroutineWorker.Companion.startWorker(context,
                    new NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.LiveNewsHeadlineList("HeadlinesReceiver"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendHeadlinesRequest(Context context) {
        if (context != null) {
            Intent i = new Intent();
            i.setAction("livenews-headline-list");
            // Restricting the broadcast to this package keeps other apps from receiving it.
            i.setPackage(context.getPackageName());
            try {
                context.sendBroadcast(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // Only this exact action is handled here; anything else goes to nextReceiver when one is
        // set.
        if (intent.getAction().equals("livenews-headline-list")) {
            ClogLogger.logDebug(TAG, " processing intent ...");
            this.intent = intent;
            processReply(intent);
        } else {
            ClogLogger.logDebug(TAG, "else");
            if (nextReceiver != null) {
                nextReceiver.handleIntent(intent);
            }
        }
    }
}
