/*
 * Handles the "livenews-article-list" action. sendArticleRequest stores a callback in a static
 * field and broadcasts the action with a headlines id to this package. ActionReceiver routes it
 * back here, and handleIntent reads the id and starts the coroutine communication worker with a
 * LiveNewsArticleList command. Other actions go to nextReceiver when it is set.
 */
package com.calldorado.receivers.chain;

import android.content.Context;
import android.content.Intent;

import com.calldorado.log.ClogLogger;
import com.calldorado.ui.news.NewsManager;
import com.calldorado.util.workmanagers.CalldoradoCommunicationCoroutineWorker;
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils;

public class ArticleListReceiver extends AbstractReceiver {

    private static final String TAG = "ArticleListReceiver";
    /**
     * Static, so only the latest request's callback is kept; it is not read anywhere in this
     * class.
     */
    public static NewsManager.NewsFetchCallback articleListener;

    public ArticleListReceiver(Context context) {
        super(context);
    }


    private void processReply(Intent intent) {
        ClogLogger.logDebug(TAG, "processReply()" + intent);
        String id;
        // The id is null when the extra is missing and is passed on as is.
        id = intent.getStringExtra("headlines-id");
        requestArticles(id);
    }

    private void requestArticles(String id) {
        // PARKED(traffic:CommunicationWorker) Intent inten = new Intent();
        // PARKED(traffic:CommunicationWorker) inten.putExtras(UpgradeUtil.createBundle(context, "livenews-article-list"));
        // PARKED(traffic:CommunicationWorker) inten.putExtra("headlines-id", id);
        // PARKED(traffic:CommunicationWorker) inten.putExtra("from", "ArticlesReceiver");
        try {
            // The command carries the source name "ArticlesReceiver" and the id; a failure to
            // start is printed and ignored.
            CalldoradoCommunicationCoroutineWorker.Companion.startWorker(context,
                    new NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.LiveNewsArticleList("ArticlesReceiver", id));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendArticleRequest(Context context, String headlinesId, NewsManager.NewsFetchCallback contentListener) {
        // Set before the context check, so a null context still replaces the callback but sends
        // nothing.
        ArticleListReceiver.articleListener = contentListener;
        if (context != null) {
            Intent i = new Intent();
            i.setAction("livenews-article-list");
            i.putExtra("headlines-id", headlinesId);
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
        ClogLogger.logDebug(TAG, " intent.getAction" + intent.getAction());
        // Only this exact action is handled here; anything else is passed down the chain.
        if (intent.getAction().equals("livenews-article-list")) {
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
