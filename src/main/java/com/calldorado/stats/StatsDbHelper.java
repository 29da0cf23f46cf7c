/*
 * Stores statistic events and active-user timestamps in a local SQLite database. Events are
 * inserted one at a time, read back in batches (capped by row count, or by a byte budget and a
 * single cdo_version), and deleted by row id or by age. Active-user timestamps are kept in the
 * communication config, with the single seeded row of active_users as the fallback when the config
 * value is zero. One shared instance is handed out by getInstance. The read methods keep the
 * database they open in the db field, and closeDb closes that same handle.
 */
package com.calldorado.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.ui.debug_dialog_items.EventCount;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StatsDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "StatsDbHelper";
    /**
     * Set by every read method to the database from getReadableDatabase; insertEvent and
     * deleteEvents call getWritableDatabase directly and leave this field as it was.
     */
    private SQLiteDatabase db;

    private Context context;

    /**
     * Created on the first getInstance call and reused afterwards, so only the first caller's
     * Context is kept.
     */
    private static StatsDbHelper sInstance;

    /**
     * Yields one row per distinct event name together with how many rows carry that name;
     * getCountedEvents reads both columns as strings.
     */
    private String eventCountQuery = "select distinct(event), count(event) from events group by event";

    private StatsDbHelper(Context ctx) {
        // Opens "stats.db" at schema version 1; a higher version passed here would route existing
        // databases through onUpgrade.
        super(ctx, "stats.db", null, 1);
        context = ctx;
    }

    /**
     * The first Context passed in is stored for the lifetime of the singleton; the contexts of
     * later calls are ignored.
     */
    public static synchronized StatsDbHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (StatsDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new StatsDbHelper(context);
                }
            }
        }
        return sInstance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // The timestamp column holds milliseconds, since deleteEventsOlderThan compares it with
        // System.currentTimeMillis(); autoincrement keeps deleted ids from being handed out again.
        db.execSQL("create table events(_id integer primary key autoincrement, event text not "
                + "null, timestamp integer, ad_unit text, cdo_version text);");
        // Holds a single counters row with _id 1, which getActiveUserTimestamp reads as its
        // fallback.
        db.execSQL(
                "create table active_users(_id integer primary key, daily_active integer, "
                        + "monthly_active integer, daily_inactive integer, monthly_inactive integer);");

        // Seeds that row right after the tables are created, so later reads find a value instead
        // of an empty table.
        initActiveUsers(db);
    }

    /**
     * Inserts an all-zero row unless a row with _id 1 already exists. The insert leaves _id unset,
     * so SQLite assigns it, which is 1 on an empty table. A failed lookup leaves isExist false, so
     * the insert is still attempted.
     */
    private void initActiveUsers(SQLiteDatabase db) {
        Cursor cursor = null;
        boolean isExist = false;
        String countQuery = "Select * from active_users where _id = 1";

        if (db != null) {
            try {
                cursor = db.rawQuery(countQuery, null);

                if (cursor != null) {
                    isExist = cursor.getCount() > 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ClogLogger.logError(TAG, e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (isExist) {
            ClogLogger.logDebug(TAG, "Column exists already, returning");
            return;
        }

        ClogLogger.logDebug(TAG, "Creating one column with 0 data");
        ContentValues values = new ContentValues();

        values.put("daily_active", 0);
        values.put("monthly_active", 0);
        values.put("daily_inactive", 0);
        values.put("monthly_inactive", 0);

        if (db != null) {
            try {
                db.insert("active_users", null, values);
            } catch (Exception e) {
                e.printStackTrace();
                ClogLogger.logError(TAG, e.toString());
            }
        }
    }

    /**
     * Passes any version change to onCreate, which issues the same create statements and then the
     * seeding step.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }


    /**
     * Type codes are 0 daily active, 1 monthly active, 2 daily inactive, 3 monthly inactive, the
     * same codes getActiveUserTimestamp reads. Only the config is written, not the active_users
     * row. Any other code logs a warning and stores nothing.
     */
    public void setActiveUserTimestamp(Context context, int type, long currentTimestamp) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        switch (type) {
            case 0:
                configs.getCommunicationConfig().setLastDauTs(currentTimestamp);
                break;
            case 1:
                configs.getCommunicationConfig().setLastMauTs(currentTimestamp);
                break;
            case 2:
                configs.getCommunicationConfig().setLastDiauTs(currentTimestamp);
                break;
            case 3:
                configs.getCommunicationConfig().setLastMiauTs(currentTimestamp);
                break;
            default:
                ClogLogger.logWarn(TAG, "no type value for active user timestamp");
                break;
        }
    }

    /**
     * A nonzero config value is returned without touching the database. Only a zero value leads to
     * a read of the matching active_users column. For example, type 1 with getLastMauTs()
     * returning 0 runs "select monthly_active from active_users where _id = 1". Any failure along
     * that path gives 0.
     */
    public long getActiveUserTimestamp(Context context, int type) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        String column = null;

        // A timestamp stored in the configs takes precedence over the database value
        switch (type) {
            case 0:
                long dailyActive = configs.getCommunicationConfig().getLastDauTs();
                if (dailyActive == 0) {
                    column = "daily_active";
                } else {
                    return dailyActive;
                }
                break;
            case 1:
                long monthlyActive = configs.getCommunicationConfig().getLastMauTs();
                if (monthlyActive == 0) {
                    column = "monthly_active";
                } else {
                    return monthlyActive;
                }
                break;
            case 2:
                long dailyInactive = configs.getCommunicationConfig().getLastDiauTs();
                if (dailyInactive == 0) {
                    column = "daily_inactive";
                } else {
                    return dailyInactive;
                }
                break;
            case 3:
                long monthlyInactive = configs.getCommunicationConfig().getLastMiauTs();
                if (monthlyInactive == 0) {
                    column = "monthly_inactive";
                } else {
                    return monthlyInactive;
                }
                break;
            default:
                ClogLogger.logWarn(TAG, "no type value for active user timestamp");
                break;
        }
        // Stays 0 if opening, querying or reading the row fails.
        long returnValue = 0;

        try {
            db = this.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            ClogLogger.logError(TAG, e.toString());
        }
        Cursor cursor = null;
        final String queryActiveUsers = "select " + column + " from active_users where _id = 1";

        try {
            cursor = db.rawQuery(queryActiveUsers, null);
        } catch (Exception e) {
            e.printStackTrace();
            ClogLogger.logError(TAG, e.toString());
        }

        try {
            // The result of moveToFirst is not checked; if there is no row, getLong throws, the
            // catch logs it, and 0 is returned.
            cursor.moveToFirst();
            returnValue = cursor.getLong(0);

        } catch (Exception e) {
            e.printStackTrace();
            ClogLogger.logError(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return returnValue;
    }

    /**
     * Returns the new row id. The value is -1 if getWritableDatabase throws or insert reports an
     * error.
     */
    public long insertEvent(StatModel event) {
        ContentValues cv = new ContentValues();
        cv.put("event", event.getEvent());
        cv.put("timestamp", event.getTimestamp());
        cv.put("ad_unit", event.getAdUnit());
        cv.put("cdo_version", event.getCdoVersion());

        // -1 when the insert fails
        long id = -1;

        try {
            id = this.getWritableDatabase().insert("events", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            ClogLogger.logError(TAG, e.toString());
        }

        return id;
    }

    /**
     * Deletes the batch's rows by id; for ids 4, 7 and 9 the clause is "_id IN (4,7,9)". Errors
     * are logged rather than thrown, so the caller learns nothing when deletion fails.
     */
    public void deleteEvents(StatBatch batch) {

        String whereClause;

        try {
            whereClause = "_id IN (" + TextUtils.join(",", batch.getRowIds()) + ")";

            int rowsDeleted = this.getWritableDatabase().delete("events", whereClause, null);

            ClogLogger.logInfo(TAG, "rowsDeleted = " + rowsDeleted);
        } catch (Exception e) {
            e.printStackTrace();
            ClogLogger.logError(TAG, e.toString());
        }

    }

    /**
     * Removes events whose age is greater than the given number of hours. With hours = 24 the
     * limit is 86,400,000 ms: an event stamped 90,000,000 ms ago is deleted, and one stamped 1,000
     * ms ago is kept. Every row is loaded through getAllEvents before the filter runs.
     */
    public void deleteEventsOlderThan(int hours) {
        long statAgeMillis = TimeUnit.HOURS.toMillis(hours);

        long currentTimeMillis = System.currentTimeMillis();

        StatBatch statsToBeDeleted = new StatBatch();

        for (StatModel model : getAllEvents()) {
            // Timestamps at or after the current time would give an age of zero or less; they are
            // logged and left in the table.
            if (model.getTimestamp() >= currentTimeMillis) {
                ClogLogger.logError(TAG, "deleteEventsOlderThan: recorded timestamp newer than " +
                        "now. Someone tampered with time");
                continue;
            }
            // The comparison is strict, so an event exactly statAgeMillis old survives.
            if (currentTimeMillis - model.getTimestamp() > statAgeMillis) {
                statsToBeDeleted.add(model);
            }
        }

        deleteEvents(statsToBeDeleted);
    }

    /**
     * Returns at most amount rows. With no ORDER BY the order is whatever SQLite produces. If
     * reading fails partway, the rows read so far are returned.
     */
    public StatBatch getEvents(int amount) {
        String query = "select _id, event, timestamp, ad_unit, cdo_version from events limit " + amount;

        try {
            db = this.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            ClogLogger.logError(TAG, e.toString());
        }
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
            ClogLogger.logError(TAG, e.toString());
        }

        StatBatch events = new StatBatch();

        try {

            while (cursor.moveToNext()) {
                StatModel model = new StatModel(
                        cursor.getLong(0), // ID
                        cursor.getString(1), // Event
                        cursor.getLong(2), // Timestamp
                        cursor.getString(3), // ad_unit
                        cursor.getString(4)); // cdo_version

                events.add(model);
            }

            ClogLogger.logDebug(TAG, events.toString());
            // Returning inside try still runs the finally block, so the cursor is closed on this
            // path too.
            return events;

        } catch (Exception e) {
            e.printStackTrace();
            ClogLogger.logError(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return events;
    }

    /**
     * Same row mapping as getEvents but with no limit; deleteEventsOlderThan relies on this full
     * scan.
     */
    public StatBatch getAllEvents() {

        String query = "select _id, event, timestamp, ad_unit, cdo_version from events";

        try {
            db = this.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            ClogLogger.logError(TAG, e.toString());
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
            ClogLogger.logError(TAG, e.toString());
        }

        StatBatch events = new StatBatch();

        try {

            while (cursor.moveToNext()) {
                StatModel model = new StatModel(
                        cursor.getLong(0), // ID
                        cursor.getString(1), // Event
                        cursor.getLong(2), // Timestamp
                        cursor.getString(3), // ad_unit
                        cursor.getString(4)); // cdo_version

                events.add(model);
            }

            ClogLogger.logDebug(TAG, events.toString());
            return events;

        } catch (Exception e) {
            e.printStackTrace();
            ClogLogger.logError(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return events;
    }

    /**
     * Reads up to initialAmount rows and keeps a running total of each model's toString() length
     * in bytes, using the platform default charset. A row is added only while the total stays
     * below bytesLimit and its cdo_version equals the first seen version. Example: limit 1000 and
     * rows of 400 bytes each; rows 1 and 2 are added at 400 and 800, row 3 brings the total to
     * 1200 and is dropped, and the loop ends.
     */
    public StatBatch getEventsForBatch(long bytesLimit, int initialAmount) {

        String query = "select _id, event, timestamp, ad_unit, cdo_version from events limit " + initialAmount;

        try {
            db = this.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            ClogLogger.logError(TAG, e.toString());
        }
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
            ClogLogger.logError(TAG, e.toString());
        }

        StatBatch events = new StatBatch();

        try {
            ClogLogger.logDebug(TAG, "byteslimit = " + bytesLimit);
            int size = 0;
            String firstCdoVersion = null;

            // Only events with the same cdo_version as the first row go into one batch
            while (cursor != null && cursor.moveToNext() && size < bytesLimit) {
                // If the first row's cdo_version is null, that row is never added and the next
                // row's version becomes the reference. Rows skipped for a version mismatch still
                // count toward size, and they stay in the table for a later batch.
                if (firstCdoVersion == null) {
                    firstCdoVersion = cursor.getString(4);
                }
                StatModel model = new StatModel(
                        cursor.getLong(0), // ID
                        cursor.getString(1), // Event
                        cursor.getLong(2), // Timestamp
                        cursor.getString(3), // ad_unit
                        cursor.getString(4)); // cdo_version

                ClogLogger.logDebug(TAG, "Statmodel = " + model.toString());
                size += model.toString().getBytes().length;
                if (size < bytesLimit && model.getCdoVersion() != null &&
                        model.getCdoVersion().equals(firstCdoVersion)) {
                    events.add(model);
                }
            }

            ClogLogger.logDebug(TAG, events.toString());

        } catch (Exception e) {
            e.printStackTrace();
            ClogLogger.logError(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return events;
    }

    /**
     * Returns one EventCount per distinct event name, with its count as a string. The list is
     * empty when there are no events or the query fails.
     */
    public List<EventCount> getCountedEvents() {
        ClogLogger.logDebug(TAG, "testGetCountedEvents");

        try {
            db = this.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            ClogLogger.logError(TAG, e.toString());
        }
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(eventCountQuery, null);
        } catch (Exception e) {
            e.printStackTrace();
            ClogLogger.logError(TAG, e.toString());
        }

        List<EventCount> counter = new ArrayList<EventCount>();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        counter.add(new EventCount(cursor.getString(0), cursor.getString(1)));

                        ClogLogger.logDebug(TAG, "cursor.getString(0) = " + cursor.getString(0));
                        ClogLogger.logDebug(TAG, "cursor.getString(1) = " + cursor.getString(1));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
                ClogLogger.logError(TAG, e.toString());
            } finally {
                cursor.close();
            }
        }

        return counter;
    }

    /**
     * Closes only the handle last stored by a read method. A later getReadableDatabase call on the
     * helper opens the database again.
     */
    public void closeDb() {
        try {
            if (db != null && db.isOpen()) {
                db.close();
            } else {
                ClogLogger.logInfo(TAG, "closeDb: not open");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ClogLogger.logError(TAG, "closeDb: " + e.getMessage());
        }
    }
}
