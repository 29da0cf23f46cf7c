/*
 * Stores news items in a single SQLite table in a database named cdonewsdb at version 1, reached
 * through the synchronized singleton getInstance. saveNews inserts a list inside one transaction,
 * getAllNews reads every row back into NewsItem objects, and clearNews deletes all rows. saveNews
 * and clearNews close the database after their work.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.appvestor.logging.sdk.ALog;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything related to the SQLite database
 */
public class NewsCardDbHelper extends SQLiteOpenHelper {
    private static NewsCardDbHelper sInstance;

    public NewsCardDbHelper(Context context) {
        super(context, "cdonewsdb", null, 1);

    }

    /**
     * Synchronized, so concurrent first calls create one helper; later calls return it and ignore
     * their context.
     */
    public static synchronized NewsCardDbHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NewsCardDbHelper(context);


        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // news_description has INTEGER affinity yet receives strings; SQLite keeps text that does
        // not look numeric as text, and getAllNews reads the column back with getString.
        String createTablesQuery = "CREATE TABLE tbl_news (news_title TEXT, news_description INTEGER, " +
                "news_publisher TEXT," +
                " news_date TEXT, news_link TEXT)";

        sqLiteDatabase.execSQL(createTablesQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public boolean saveNews(List<NewsItem> newsArrayList) {
        boolean success = true;
        SQLiteDatabase db = this.getWritableDatabase();
        // All inserts share one transaction; if an SQLException escapes the loop,
        // setTransactionSuccessful is skipped, endTransaction rolls the batch back and false is
        // returned.
        db.beginTransaction();
        try {
            // An empty list commits nothing and still returns true.
            for (NewsItem newsItem : newsArrayList) {
                ContentValues values = new ContentValues();
                values.put("news_title", newsItem.getTitle());
                values.put("news_description", newsItem.getDescription());
                values.put("news_date", newsItem.getDate());
                values.put("news_link", newsItem.getLink());
                values.put("news_publisher", newsItem.getPublisher());
                // insert catches its own SQL errors and returns -1, so a single failed row does
                // not change success.
                db.insert("tbl_news", null, values);
            }
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            success = false;
            ALog.INSTANCE.d("NewsCardDBHelper", "sql ex " + ex);
        } finally {
            db.endTransaction();
        }
        db.close();

        return success;
    }

    public void clearNews() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from tbl_news");
        db.close();
    }

    public List<NewsItem> getAllNews() {
        List<NewsItem> newsArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM tbl_news";
        Cursor cursor = db.rawQuery(query, null);

        // Column positions are looked up once from the cursor and reused for every row.
        int titleColumnIndex = cursor.getColumnIndex("news_title");
        int dateColumnIndex = cursor.getColumnIndex("news_date");
        int descColumnIndex = cursor.getColumnIndex("news_description");
        int linkColumnIndex = cursor.getColumnIndex("news_link");
        int publisherColumnIndex = cursor.getColumnIndex("news_publisher");

        // moveToFirst is false for an empty table, so the result is then an empty list.
        if (cursor.moveToFirst()) {
            do {
                String title = cursor.getString(titleColumnIndex);

                ALog.INSTANCE.d("NewsCardDBHelper", "title " + title);
                String date = cursor.getString(dateColumnIndex);

                String description = cursor.getString(descColumnIndex);

                String link = cursor.getString(linkColumnIndex);

                String publisher = cursor.getString(publisherColumnIndex);

                NewsItem newsItem1 = new NewsItem();
                newsItem1.setDescription(description);
                newsItem1.setLink(link);
                newsItem1.setDate(date);
                newsItem1.setPublisher(publisher);
                newsItem1.setTitle(title);
                newsArrayList.add(newsItem1);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return newsArrayList;
    }


}
