/*
 * Keeps one shared handle to the events database and runs each EventDao call inside its own
 * transaction. getInstance builds the store once. Its constructor opens the writable database; if
 * that fails, the database stays null, so the other methods return -1, 0 or an empty list without
 * touching the DAO. getAllEventsAsJSON reads every event through getAllEventsAsList and turns each
 * one into an object with a time and a semicolon-separated info string.
 */
package com.calldorado.ui.aftercall.reengagement.database.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.appvestor.logging.sdk.ALog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventStore {

    private static final String TAG = "Bo";
    private static EventStore instance = null;
    /**
     * Null when opening failed, so every public method checks it before use.
     */
    private SQLiteDatabase database;
    private EventDao eventDao;

    private EventStore(Context context) {
        SQLiteOpenHelper dbHelper = new EventDatabaseHelper(context);
        SQLiteDatabase database = null;
        try
        {
            // The first open makes the helper create or migrate the table.
            database = dbHelper.getWritableDatabase();
            ALog.INSTANCE.i(TAG, "SQLiteBO created, db open status: " + database.isOpen());
            this.database = database;
            this.eventDao = new EventDao(this.database);
        }   catch (SQLiteCantOpenDatabaseException e){
        }
    }

    /**
     * Only the first caller's context matters. Later calls return the same store, even if opening
     * failed then.
     */
    public static EventStore getInstance(Context context) {
        if (instance == null) {
            synchronized (EventStore.class) {
                if (instance == null) {
                    instance = new EventStore(context);
                }
            }
        }
        return instance;
    }

    public long insertEvent(EventModel entity) {
        ALog.INSTANCE.d(TAG, "INSERTING_EVENT:" + entity.toString());
        // Stays -1 when the database is missing or the insert throws SQLException.
        long res = -1;
        if (database == null) {
            return res;
        }
        try {
            database.beginTransaction();
            res = eventDao.insert(entity);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            ALog.INSTANCE.e(TAG, "Error inserting event (transaction rolled back)", e);
        } finally {
            // Without setTransactionSuccessful having run, ending the transaction rolls back any
            // partial change.
            database.endTransaction();
        }
        return res;
    }

    @SuppressWarnings("UnusedReturnValue")
    public int removeAllEvents() {
        if (database == null) {
            return 0;
        }
        try {
            database.beginTransaction();
            int removed = eventDao.deleteAll();
            database.setTransactionSuccessful();
            return removed;

        } catch (SQLException e) {
            e.printStackTrace();
            ALog.INSTANCE.e(TAG, "Error removing events (transaction rolled back)", e);
        } finally {
            database.endTransaction();
        }

        // Reached when the database is missing or deleteAll threw, since success returns earlier.
        return 0;
    }

    public List<EventModel> getAllEventsAsList() {
        List<EventModel> events = new ArrayList<>();
        if (database == null) {
            return events;
        }
        try {
            database.beginTransaction();

            events.clear();
            events.addAll(eventDao.getAll());

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            ALog.INSTANCE.e(TAG, "Error removing events (transaction rolled back)", e);
        } finally {
            database.endTransaction();
        }
        return events;
    }

    public JSONArray getAllEventsAsJSON() {
        // Create copy of entries list
        ArrayList<EventModel> entriesList = new ArrayList<>(getAllEventsAsList());

        JSONArray ret = new JSONArray();
        for (EventModel item : entriesList) {
            JSONObject entry = new JSONObject();
            try {
                entry.put("time", item.getDate());

                                // Builds key=value pairs joined by semicolons, with enum names
                                // lowercased in Locale.US so the output does not depend on the
                                // device language.
                                String infoLine = "action=" + item.getAction().name().toLowerCase(Locale.US) +
                                        ";incoming=" + item.isIncoming() +
                                        ";business=" + item.isBusiness() +
                                        ";phonebook=" + item.isPhonebook() +
                                        ";screen=" + item.getScreen().name().toLowerCase(Locale.US) +
                                        ";datasource_id=" + item.getDatasourceId() +
                                        ";phone=" + item.getPhone();
                                // Only REVIEW events carry rating and review fields.
                                if(item.getAction() == EventModel.Action.REVIEW){
                                    infoLine = infoLine + ";rating=" + item.getRating();
                                    // URL-encoding stops separators in the review text from
                                    // splitting the info fields, e.g. "good; fast" becomes
                                    // "good%3B+fast".
                                    infoLine = infoLine + ";review=" + URLEncoder.encode(item.getReview(), "UTF-8");
                                }
                                entry.put("info", infoLine);

                ret.put(entry);

            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
                ALog.INSTANCE.e(TAG, e.getMessage());
            }
        }
        return ret;
    }
}
