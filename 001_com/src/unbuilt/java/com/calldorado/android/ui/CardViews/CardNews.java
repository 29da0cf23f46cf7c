/*
 * Shows one news item, taken either from a fresh feed fetch or from a cached table, depending on
 * how old the stored timestamp is. init reads the timestamp from the config. A zero value starts a
 * fetch. A value more than 180 minutes old clears tbl_news and starts a fetch. Otherwise init
 * reads the cached list and picks the item at the stored rotation index. FeedLoadTask parses the
 * feed off the main thread into mFeedModelList, then fills the text from the first item, stamps
 * the time and saves the list. The fetch is asynchronous, so the getters can still return null
 * right after init.
 */
package com.calldorado.android.ui.CardViews;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger2;

import java.util.Calendar;
import java.util.List;

public class CardNews extends LinearLayout {

    private static final String TAG = CardNews.class.getSimpleName();
    /**
     * Filled either by the background parse or by the cached table, and read on the main thread
     * afterwards.
     */
    private List<NewsItem> mFeedModelList;
    private Context context;
    /**
     * doInBackground may rewrite this field with a scheme prefix, so later fetches by this view
     * use the rewritten form.
     */
    private String feedURL;
    private String title;
    private String link;
    private String source;
    private String body;
    ClientConfig cfg;
    private boolean manualSearch;

    public CardNews(Context ctx, String feedUrl, String sourceString, boolean manualSearch) {
        super(ctx);
        context = ctx;
        feedURL = feedUrl;
        source = sourceString;
        this.manualSearch = manualSearch;
    }

    public void init() {
        Logger2.log(TAG, "Init news");
        cfg = CalldoradoApplication.getInstance(context).getConfig();

        Logger2.log(TAG, "getTimeStamp = " + cfg.getTimeStamp());

        // A zero stamp means no fetch has yet stored items, so there is no cache to read.
        if (cfg.getTimeStamp() == 0) {
            Logger2.log(TAG, "what what in the butt");
            new FeedLoadTask().execute();
        } else if (!checkTimeDifference(cfg.getTimeStamp(), Calendar.getInstance().getTimeInMillis())) {
            Logger2.log(TAG, "Refresh news");
            NewsDatabase db = NewsDatabase.getInstance(context);
            // The stamp is cleared with the table, as no fetch has stored the items yet. An init
            // before a load brings items therefore fetches again instead of reading the empty table.
            cfg.setTimeStamp(0);
            SQLiteDatabase sqlDb = db.getWritableDatabase();
            sqlDb.execSQL("delete from tbl_news");
            sqlDb.close();
            new FeedLoadTask().execute();
        } else {
            mFeedModelList = NewsDatabase.getInstance(context).getAll();
            int newsIndex = cfg.getNewsIndex();

            // After 20 items, or at the end of the cached list, the rotation starts again at item 0.
            // The stored value becomes 1, the item after the one shown now.
            if (newsIndex == 20 || newsIndex >= mFeedModelList.size()) {
                newsIndex = 0;
                cfg.setNewsIndex(1);
            }

            // An empty cache shows nothing.
            if (newsIndex < mFeedModelList.size()) {
                NewsItem n = mFeedModelList.get(newsIndex);
                title = n.title;
                body = n.description + "\n" + source + " " + n.source;
                link = n.link;
                // For example, index 3 shows cached item 3 and stores 4 for the next init.
                newsIndex++;
                cfg.setNewsIndex(newsIndex);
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

    private final class FeedLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected final void onPostExecute(Boolean result) {

            try {
                NewsDatabase db = NewsDatabase.getInstance(context);

                // The list is still null when doInBackground returned early on an empty URL, so
                // nothing is shown or stored.
                if (mFeedModelList == null) {
                    return;
                }
                int newsNumber = mFeedModelList.size();
                // An empty result leaves the stamp and index unchanged, so a stamp cleared by init
                // stays zero and the next init fetches again.
                if (newsNumber > 0) {

                    Logger2.log(TAG, "news number " + String.valueOf(newsNumber));
                    link = mFeedModelList.get(0).link;
                    body = mFeedModelList.get(0).description + "\n" +
                            source + " " + mFeedModelList.get(0).source;
                    title = mFeedModelList.get(0).title;
                    Logger2.log(TAG, "onPostExecute()    title = " + title + ",       body = " + body);
                    Logger2.log(TAG, "time stamp = " + Calendar.getInstance().getTimeInMillis());
                    cfg.setTimeStamp(Calendar.getInstance().getTimeInMillis());
                    // Item 0 is shown now, so the next cached init starts at item 1.
                    cfg.setNewsIndex(1);
                    db.save(mFeedModelList);
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected final Boolean doInBackground(Void... paramArrayOfParams) {

            // fix http to url
            if (TextUtils.isEmpty(feedURL))
                return Boolean.FALSE;
            if (!feedURL.startsWith("http://") && !feedURL.startsWith("https://"))
                feedURL = "http://" + feedURL;

            Logger2.log(TAG, "doInBackground");
            FeedParser parser = new FeedParser();
            mFeedModelList = parser.parse(feedURL);
            return true;
        }
    }

    /**
     * Returns true when newDate is at most 180 whole minutes after oldDate, using integer division
     * by 60000. A gap of 10,860,000 ms gives 181 minutes and false. A negative gap, where newDate
     * is earlier, also gives true.
     */
    private boolean checkTimeDifference(long oldDate, long newDate) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long oldDates = oldDate;
        long newDates = newDate;
        long minutesDiff = newDates - oldDates;

        long min = minutesDiff / 60000;
        Logger2.log(TAG, "checkTime min  = " + String.valueOf(min));

        boolean inRange = min <= 180;
        Logger2.log(TAG, "inRange = " + String.valueOf(inRange));

        return inRange;
    }
}
