package com.calldorado.ui.aftercall.card_views;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;

import java.util.Calendar;
import java.util.List;

/**
 * Card that shows one news item at a time. Items are fetched on first use or when the stored
 * timestamp is over three hours old. They are cached in NewsCardDbHelper and then shown one per
 * init call.
 */
public class CardNews extends LinearLayout {

	private List<FeedItem> mFeedModelList;
	private String title, body, link;
	private Context context;
	private String feedURL, source;
	private static final String TAG = "CardNews";

	public CardNews(Context context, String feedurl, String source, boolean manualSearch) {
		super(context);
		this.context = context;
		this.feedURL = feedurl;
		this.source = source;
		this.manualSearch = manualSearch;
	}


	Configs cfg;
	private boolean manualSearch;


	/**
	 * True when newDate is at most 180 minutes (three hours) after currentDate. A negative
	 * difference also counts as in range.
	 */
	private boolean checkTimeDifference(long currentDate, long newDate) {
		Calendar calendar = Calendar.getInstance();
		Long now = calendar.getTimeInMillis();
		long diff = newDate - currentDate;
		long minutes = diff / (60 * 1000);

		boolean inRange;

		ClogLogger.logDebug(TAG, "checkTime min  = " + minutes);
		if (minutes <= 180) {
			inRange = true;
		} else {
			inRange = false;
		}
		ClogLogger.logDebug(TAG, "inRange = " + inRange);
		return inRange;
	}

	public void init() {


		ClogLogger.logDebug(TAG, "Init news");
		cfg = CalldoradoApplication.getInstance(context).getConfigs();
		ClogLogger.logDebug(TAG, "getTimeStamp = " + cfg.getFeaturesConfig().getNewsTimestamp());

		Calendar calendar = Calendar.getInstance();

		NewsCardDbHelper newsDbHelper;
		// A stored timestamp of 0 means no loaded feed is stored.
		if (cfg.getFeaturesConfig().getNewsTimestamp() == 0) { // first time
			ClogLogger.logDebug(TAG, "what what in the butt");
			new FeedLoadTask().execute();

		} else if (!checkTimeDifference(cfg.getFeaturesConfig().getNewsTimestamp(), calendar.getTimeInMillis())) { // if its been three hours
			ClogLogger.logDebug(TAG, "Refresh news");

			newsDbHelper = NewsCardDbHelper.getInstance(context);
			// The timestamp is cleared with the cache, as no fetch has stored the items yet. If this
			// fetch fails, the next init fetches again instead of reading the empty cache.
			cfg.getFeaturesConfig().setNewsTimestamp(0);
			newsDbHelper.clearNews();
			new FeedLoadTask().execute();

		} else {
			// the feed is recent, show the next cached item

			newsDbHelper = NewsCardDbHelper.getInstance(context);
			mFeedModelList = newsDbHelper.getFeeds();

			// Index of the next cached item to show. onPostExecute shows item 0 and sets this to
			// 1.
			int newsNumber = cfg.getFeaturesConfig().getNewsPointer();

			// start over after the last of 20 items, or at the end of the cached list
			if (newsNumber == 20 || newsNumber >= mFeedModelList.size()) {
				newsNumber = 0;
				cfg.getFeaturesConfig().setNewsPointer(1);

			}

			// no cached item left at this index
			if (newsNumber >= mFeedModelList.size()) {

				// title, body and link stay null, so the getters return null.
				return;

			}
			FeedItem item = mFeedModelList.get(newsNumber);

			title = item.title;
			// Built the same way as in onPostExecute: description, a newline, then source and the
			// publish date.
			body = item.description + "\n" + source + " " + item.pubDate;
			link = item.link;


			cfg.getFeaturesConfig().setNewsPointer(newsNumber + 1);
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


	/**
	 * Fetches the feed off the main thread. On this path title, body and link stay null until
	 * onPostExecute runs.
	 */
	private class FeedLoadTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// A fresh card has no list yet, so onPostExecute also returns early and nothing is
			// cached.
			if (TextUtils.isEmpty(feedURL)) {

				return Boolean.valueOf(false);
			}

			// add http for URLs with no http in the string
			if (!(feedURL.startsWith("http://") || (feedURL.startsWith("https://")))) {
				// Rewrites the feedURL field itself, so later fetches from this card reuse the
				// prefixed URL.
				feedURL = "http://" + feedURL;

			}
			ClogLogger.logDebug(TAG, "doInBackground");

			FeedParser parser = new FeedParser();
			mFeedModelList = parser.fetchFeeds(feedURL);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {

			try {
				NewsCardDbHelper newsDbHelper;
				newsDbHelper = NewsCardDbHelper.getInstance(context);

				if (mFeedModelList == null) {
					return;
				}
				int newsNum = mFeedModelList.size();

				if (newsNum < 1) {
					return;

				}
				ClogLogger.logDebug(TAG, "news number " + newsNum);

				link = mFeedModelList.get(0).link;
				body = mFeedModelList.get(0).description + "\n" + source + " " + mFeedModelList.get(0).pubDate;
				title = mFeedModelList.get(0).title;

				ClogLogger.logDebug(TAG, "onPostExecute()    title = " + title + ",       body = " + body);
				ClogLogger.logDebug(TAG, "time stamp = " + Calendar.getInstance().getTimeInMillis());

				// On the first-load path this is the only place the timestamp is written, and only
				// once at least one item was fetched.
				cfg.getFeaturesConfig().setNewsTimestamp(Calendar.getInstance().getTimeInMillis());

				// Set to 1 because item 0 is the one shown now.
				cfg.getFeaturesConfig().setNewsPointer(1);
				newsDbHelper.saveFeeds(mFeedModelList);
			} catch (Exception e) {
				// errors are ignored
			}
		}

	}


}
