/*
 * Caches feed entries in a local SQLite table named tbl_news. saveFeeds appends a list inside one
 * transaction, clearNews deletes every row, and getFeeds reads all rows back as FeedItem objects.
 * saveFeeds never removes rows, so a caller that replaces the cache clears it first.
 */
package com.calldorado.ui.aftercall.card_views;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calldorado.log.ClogLogger;

import java.util.ArrayList;
import java.util.List;

public class NewsCardDbHelper extends SQLiteOpenHelper {


	public NewsCardDbHelper(Context context) {
		super(context, "cdonewsdb", null, 1);
	}

	public static synchronized NewsCardDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NewsCardDbHelper(context);

		}
		return instance;

	}

	private static NewsCardDbHelper instance;

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table has no key, so saving the same items twice stores duplicates.
		db.execSQL("CREATE TABLE tbl_news (news_title TEXT, news_description INTEGER, news_publisher TEXT, news_date TEXT, news_link TEXT)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * feedItems must not be null, and each item becomes one row.
	 */
	public boolean saveFeeds(List<FeedItem> feedItems) {

		Boolean result = true;

		SQLiteDatabase db = null;

		db = this.getWritableDatabase();

		// db.beginTransaction tar hand om att skickar flera sql queries som en.
		db.beginTransaction();
		try {
			for (FeedItem feedItem : feedItems) {
				ContentValues cv = new ContentValues();
				cv.put("news_title", feedItem.getTitle());
				cv.put("news_description",
						feedItem.getDescription());
				cv.put("news_date", feedItem.getPubDate());
				cv.put("news_link", feedItem.getLink());
				cv.put("news_publisher", feedItem.getPublisher());

				db.insert("tbl_news", null, cv);
			}

			// Marked successful only after every insert has been attempted. If an SQLException
			// leaves the loop, endTransaction rolls back all rows inserted in this call and false
			// is returned.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			result = false;
			ClogLogger.logDebug("NewsCardDBHelper", "sql ex " + e);
		} finally {
			db.endTransaction();
		}

		// Closing the shared database here is allowed because the next getWritableDatabase or
		// getReadableDatabase call reopens it.
		db.close();
		return result;
	}

	public void clearNews() {
		SQLiteDatabase db = null;
		db = this.getWritableDatabase();
		db.execSQL("delete from tbl_news");
		db.close();
	}

	public List<FeedItem> getFeeds() {
		List<FeedItem> tmpList = new ArrayList<FeedItem>();
		SQLiteDatabase db = null;
		Cursor c = null;

		db = this.getReadableDatabase();

		// There is no ORDER BY, so rows come back in whatever order SQLite scans them, and an
		// empty table yields an empty list.
		c = db.rawQuery("SELECT * FROM tbl_news", null);

		int titleColumn = c.getColumnIndex("news_title");
		int dateColumn = c.getColumnIndex("news_date");
		int descColumn = c
				.getColumnIndex("news_description");
		int linkColumn = c.getColumnIndex("news_link");
		int publisherColumn = c.getColumnIndex("news_publisher");

		if (c.moveToFirst()) {
			do {
				String title = c.getString(titleColumn);
				ClogLogger.logDebug("NewsCardDBHelper", "title " + title);
				String date = c.getString(dateColumn);
				String desc = c.getString(descColumn);
				String link = c.getString(linkColumn);
				String publisher = c.getString(publisherColumn);
				FeedItem item = new FeedItem();
				item.setDescription(desc);
				item.setLink(link);
				item.setPubDate(date);
				item.setPublisher(publisher);
				item.setTitle(title);
				tmpList.add(item);

			} while (c.moveToNext());
		}
		c.close();
		return tmpList;
	}
}
