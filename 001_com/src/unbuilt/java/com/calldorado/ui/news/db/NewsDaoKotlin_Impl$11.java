/*
 * Turns the rows of a query on the NewsItemKotlin table into a list of NewsItemKotlin objects,
 * packaged as a Callable that returns the list. The query and the owning DAO sit in two fields
 * that must be set before call runs. call reads through outer.db and walks the cursor once.
 * Whether mapping succeeds or throws, it closes the cursor and releases the query, so an instance
 * should be called only once.
 */
package com.calldorado.ui.news.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.calldorado.ui.news.data.NewsItemKotlin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.NewsSource;

class NewsDaoKotlin_Impl$11 implements Callable<List<NewsItemKotlin>> {
    RoomSQLiteQuery query;
    NewsDaoKotlin_Impl outer;

    @Override
    public List<NewsItemKotlin> call() {
        // Runs the query on the DAO's database; the cursor this returns is closed in the finally
        // block below.
        Cursor cursor = DBUtil.query(this.outer.db, this.query, false, null);
        try {
            // Column positions are looked up by name once, before the loop; a missing column
            // throws here, before any row is read, rather than filling the wrong field.
            int headlineIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "headlineId");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int contentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            int providerHeadlineUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "providerHeadlineUrl");
            int imageUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "imageUrl");
            int publishedTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "publishedTimestamp");
            int countryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "countryId");
            int createTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createTimestamp");
            int localeNewsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localeNews");
            int topicParentIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "topicParentId");
            int sourceNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sourceName");
            int sourceHeadlineUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sourceHeadlineUrl");
            // Sized to the row count up front; an empty result gives an empty list, never null.
            ArrayList<NewsItemKotlin> newsItems = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Each text column is checked with isNull first, so a SQL NULL becomes a null
                // field on the item.
                String headlineId = cursor.isNull(headlineIdIndex) ? null : cursor.getString(headlineIdIndex);
                String title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                String description = cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex);
                String content = cursor.isNull(contentIndex) ? null : cursor.getString(contentIndex);
                String providerHeadlineUrl = cursor.isNull(providerHeadlineUrlIndex) ? null : cursor.getString(providerHeadlineUrlIndex);
                String imageUrl = cursor.isNull(imageUrlIndex) ? null : cursor.getString(imageUrlIndex);
                String publishedTimestamp = cursor.isNull(publishedTimestampIndex) ? null : cursor.getString(publishedTimestampIndex);
                String countryId = cursor.isNull(countryIdIndex) ? null : cursor.getString(countryIdIndex);
                String createTimestamp = cursor.isNull(createTimestampIndex) ? null : cursor.getString(createTimestampIndex);
                String localeNews = cursor.isNull(localeNewsIndex) ? null : cursor.getString(localeNewsIndex);
                String topicParentId = cursor.isNull(topicParentIdIndex) ? null : cursor.getString(topicParentIdIndex);
                // The two source columns are folded into one NewsSource only when at least one of
                // them is non-null. For example, sourceName 'Daily' with sourceHeadlineUrl NULL
                // gives NewsSource('Daily', null), while both NULL gives a null source. Because
                // the insert adapter writes a null source as two NULLs, a NewsSource whose fields
                // are both null comes back as null.
                if (!cursor.isNull(sourceNameIndex) || !cursor.isNull(sourceHeadlineUrlIndex)) {
                    newsItems.add(new NewsItemKotlin(headlineId, title, description, content, providerHeadlineUrl, imageUrl, publishedTimestamp, countryId, createTimestamp, localeNews, new NewsSource(cursor.isNull(sourceNameIndex) ? null : cursor.getString(sourceNameIndex), cursor.isNull(sourceHeadlineUrlIndex) ? null : cursor.getString(sourceHeadlineUrlIndex)), topicParentId));
                } else {
                    newsItems.add(new NewsItemKotlin(headlineId, title, description, content, providerHeadlineUrl, imageUrl, publishedTimestamp, countryId, createTimestamp, localeNews, null, topicParentId));
                }
            }
            return newsItems;
        } finally {
            // Runs even if mapping throws; after release the query must not be bound or run again.
            cursor.close();
            this.query.release();
        }
    }
}
