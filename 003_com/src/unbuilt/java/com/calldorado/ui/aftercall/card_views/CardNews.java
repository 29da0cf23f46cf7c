/*
 * Supplies a news card's title, body and link from an RSS feed, caching fetched items in a local
 * store and stepping through them on later calls. init reads the shared feature config: with a
 * zero timestamp, or one older than three hours, it starts FeedLoadTask (in the stale case after
 * stamping the current time and clearing the store); otherwise it shows the cached item at the
 * stored news index and advances that index. FeedLoadTask parses the feed off the main thread,
 * then fills the fields from the first item, stamps the time, sets the index to 1 and saves the
 * list. init must run first because the task uses the cfg it assigns, and the getters return null
 * until one of these paths has filled the fields.
 */
package com.calldorado.ui.aftercall.card_views;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;

import java.util.Calendar;
import java.util.List;

import unnamed.NewsCardDbHelper;
import unnamed.NewsItem;
import unnamed.RssFeedParser;

public class CardNews extends LinearLayout {
    private static final String TAG = "CardNews";


    Configs cfg;

    /**
     * Shared between init, which fills it from the store, and FeedLoadTask, which replaces it with
     * the parsed feed on a background thread and reads it back in onPostExecute.
     */
    private List<NewsItem> mFeedModelList;

    private String feedURL = null;
    private boolean manualSearch = false;
    private String title = null;
    private String body = null;
    private String link = null;
    private String source = null;
    private Context context = null;

    public CardNews(Context context, String feedURL,
                    String source,
                    boolean manualSearch) {

        super(context);

        this.context = context;
        this.feedURL = feedURL;
        this.source = source;
        this.manualSearch = manualSearch;

    }

    /**
     * Returns true when currentTime is at most 180 whole minutes after pastTime. The millisecond
     * gap is truncated to minutes, so 3 h 0 min 59 s (10,859,000 ms) gives 180 and passes, while
     * 240 minutes fails. A pastTime later than currentTime gives a negative count and also passes.
     */
    private boolean checkTimeDifference(long pastTime, long currentTime) {

        Calendar cal = Calendar.getInstance();

        long timeInMillis = cal.getTimeInMillis();
        long time = currentTime;
        long min = (time - (pastTime)) / (60 * 1000);

        ALog.INSTANCE.d(TAG, "checkTime min  = " + min);
        boolean ok = min <= 3 * 60; // three hours

        ALog.INSTANCE.d(TAG, "inRange = " + ok);
        return ok;

    }

    public void init() {
        ALog.INSTANCE.d(TAG, "Init news");
        cfg = CalldoradoApplication.getInstance(context).getConfigs();
        ALog.INSTANCE.d(TAG, "getTimeStamp = " + cfg.getFeaturesConfig().getTimeStamp());

        //no article found at all. likely first app run
        if (cfg.getFeaturesConfig().getTimeStamp() == 0) {
            ALog.INSTANCE.d(TAG, "what what in the butt");
            new FeedLoadTask().execute();
            return;
        }

        // Refresh when the stored news is older than the allowed range
        if (!checkTimeDifference(cfg.getFeaturesConfig().getTimeStamp(), Calendar.getInstance().getTimeInMillis())) {
            ALog.INSTANCE.d(TAG, "Refresh news");
            NewsCardDbHelper dbHelper = NewsCardDbHelper.getInstance(context);
            cfg.getFeaturesConfig().setTimeStamp(Calendar.getInstance().getTimeInMillis());
            dbHelper.clearNews();
            new FeedLoadTask().execute();
            return;
        }

        mFeedModelList = NewsCardDbHelper.getInstance(context).getAllNews();

        // The index wraps at 20: a stored 20 shows item 0 and stores 1. A stored 3 with ten cached
        // items shows item 3 and stores 4.
        int index = cfg.getFeaturesConfig().getNewsIndex();
        if (index == 20) {
            index = 0;
            cfg.getFeaturesConfig().setNewsIndex(1);
        }

        // When the index is past the end of the cached list, including an empty list, the card
        // fields keep their values and the index is not advanced.
        if (index >= mFeedModelList.size()) {
            return;
        }


        NewsItem newsItem = mFeedModelList.get(index);


        title = newsItem.title;
        // The body is the description, a line break, then the source and the item date separated
        // by a space.
        body = newsItem.description + "\n" + source + " " + newsItem.date;
        link = newsItem.link;
        cfg.getFeaturesConfig().setNewsIndex(index + 1);
    }

    private class FeedLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // onPostExecute does not read this result; it decides from mFeedModelList alone, which
            // stays as it was when the URL is empty.
            if (TextUtils.isEmpty(feedURL)) {
                return false;
            }

            // Add http:// in case user didn't enter it
            if (!feedURL.startsWith("http://")
                    && !feedURL.startsWith("https://")) {
                feedURL = "http://" + feedURL;
            }

            ALog.INSTANCE.d(TAG, "doInBackground");

            // Call the background method in parsing rss feeds and get return values in model
            RssFeedParser parser = new RssFeedParser();

            mFeedModelList = parser.fetchFeeds(feedURL);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                NewsCardDbHelper dbHelper = NewsCardDbHelper.getInstance(context);

                // Null or empty parse output leaves the index and store untouched; on the
                // first-run path the timestamp also stays 0, so the next init fetches again.
                if (mFeedModelList == null) {
                    return;
                }
                if (mFeedModelList.size() < 1) {
                    return;
                }

                ALog.INSTANCE.d(TAG, "news number " + mFeedModelList.size());
                link = mFeedModelList.get(0).link;
                body = mFeedModelList.get(0).description + "\n" + source + " " + mFeedModelList.get(0).date;
                title = mFeedModelList.get(0).title;

                ALog.INSTANCE.d(TAG, "onPostExecute()    title = " + title + ",       body = " + body);
                ALog.INSTANCE.d(TAG,"time stamp = " + Calendar.getInstance().getTimeInMillis());

                cfg.getFeaturesConfig().setTimeStamp(Calendar.getInstance().getTimeInMillis());
                // Index 1 because item 0 is shown now, so the next cached init shows item 1.
                cfg.getFeaturesConfig().setNewsIndex(1);

                dbHelper.saveNews(mFeedModelList);
            }
            catch (Exception e){
                return;
            }
        }
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

}
