/*
 * Gives the process one shared access point to the event store. The first getInstance call opens a
 * writable database through EventDbHelper and builds an EventDao on it. Each public operation
 * checks that the database opened, runs one dao call inside a transaction and falls back to -1, 0
 * or an empty list on failure. getAllEventsAsJSON builds on getAllEventsAsList, and removeEvents
 * lets a caller delete only as many of the oldest events as it has read.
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

/**
 * Singleton wrapper around the local event database
 *
 */
public class EventDatabase {

    private final static String TAG = "EventDatabase";

    /**
     * Created on the first getInstance call; the context passed to later calls is ignored.
     */
    private static EventDatabase instance;

    /**
     * Stays null if opening failed, and every public method then returns its default without
     * touching eventDao.
     */
    private SQLiteDatabase database;
    private EventDao eventDao;

    private EventDatabase(Context context) {
        SQLiteOpenHelper openHelper = new EventDbHelper(context);
        // If the open fails, database and eventDao stay null but the object still becomes the
        // singleton, so storage stays unavailable for the rest of the process.
        try {
            database = openHelper.getWritableDatabase();
            ALog.INSTANCE.i(TAG,"SQLiteBO created, db open status: " + database.isOpen());
            eventDao = new EventDao(database);
        } catch (SQLiteCantOpenDatabaseException exception) {
            //Can not store user actions
        }
    }

    public static EventDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (EventDatabase.class) {
                if (instance == null) {
                    instance = new EventDatabase(context);
                }
            }
        }

        return instance;
    }

    public long insertEvent(EventModel event) {
        // -1 is the same value executeInsert gives for a failed insert, so callers can test for
        // one failure value.
        long id = -1;
        if (database == null) return id;

        ALog.INSTANCE.d(TAG,"INSERTING_EVENT:" + event.toString());
        try {
            // setTransactionSuccessful is reached only if the insert did not throw. endTransaction
            // in finally then commits, or rolls back after an SQLException.
            database.beginTransaction();
            id = eventDao.insert(event);
            database.setTransactionSuccessful();
        } catch (SQLException exception) {
            exception.printStackTrace();
            ALog.INSTANCE.e(TAG,"Error inserting event (transaction rolled back)", exception);
        } finally {
            database.endTransaction();
        }

        return id;
    }

    public int removeAllEvents() {
        int deletedCount = 0;
        if (database == null) return deletedCount;

        try {
            database.beginTransaction();
            deletedCount = eventDao.deleteAll();
            database.setTransactionSuccessful();
        } catch (SQLException exception) {
            exception.printStackTrace();
            ALog.INSTANCE.e(TAG,"Error removing events (transaction rolled back)", exception);
        } finally {
            database.endTransaction();
        }

        return deletedCount;
    }

    /**
     * Removes the given number of events, oldest first, so that events stored since they were read
     * stay. Returns the number of rows removed, or 0 when SQLException is thrown.
     */
    public int removeEvents(int count) {
        int deletedCount = 0;
        if (database == null) return deletedCount;

        try {
            database.beginTransaction();
            deletedCount = eventDao.deleteOldest(count);
            database.setTransactionSuccessful();
        } catch (SQLException exception) {
            exception.printStackTrace();
            ALog.INSTANCE.e(TAG,"Error removing events (transaction rolled back)", exception);
        } finally {
            database.endTransaction();
        }

        return deletedCount;
    }

    public List<EventModel> getAllEventsAsList() {
        ArrayList<EventModel> eventList = new ArrayList<>();
        if (database == null) return eventList;

        try {
            database.beginTransaction();
            // addAll runs only after getAll returns, so if the query throws the caller gets an
            // empty list rather than a partial one.
            eventList.clear();
            eventList.addAll(eventDao.getAll());
            database.setTransactionSuccessful();
        } catch (SQLException exception) {
            exception.printStackTrace();
            ALog.INSTANCE.e(TAG,"Error removing events (transaction rolled back)", exception);
        } finally {
            database.endTransaction();
        }

        return eventList;
    }

    public JSONArray getAllEventsAsJSON() {
        JSONArray jsonArray = new JSONArray();

        // Events are read through getAllEventsAsList, so a closed or failed database yields an
        // empty array.
        List<EventModel> list = new ArrayList<>( getAllEventsAsList() );

        for (EventModel event: list) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("time", event.getDate());

                // Builds semicolon-separated key=value pairs, with enum names lower-cased under
                // Locale.US so no device locale changes the letters. An incoming CALL from
                // COMPLETED gives
                // "action=call;incoming=true;business=...;phonebook=...;screen=completed;datasource_id=...;phone=...".
                String info = "action=" + event.getAction().name().toLowerCase(Locale.US) +
                        ";incoming=" + event.isIncoming() +
                        ";business=" + event.isBusiness() +
                        ";phonebook=" + event.isPhonebook() +
                        ";screen="+ event.getScreen().name().toLowerCase(Locale.US) +
                        ";datasource_id="+ event.getDatasourceId() +
                        ";phone="+ event.getPhone();

                if (event.getAction() == EventModel.Action.REVIEW) {
                    // The review is URL-encoded so a ';' or '=' inside it cannot be read as a
                    // separator; "a;b" becomes "a%3Bb", and a space becomes '+'.
                    info = info + ";rating=" + event.getRating() +
                            ";review=" + URLEncoder.encode(event.getReview(), "UTF-8");
                }

                obj.put("info", info);
                jsonArray.put(obj);
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();

                ALog.INSTANCE.e(TAG,e.getMessage());
            }
        }

        return jsonArray;
    }
}
