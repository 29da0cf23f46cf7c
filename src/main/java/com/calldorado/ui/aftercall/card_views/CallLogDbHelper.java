/*
 * Keeps one row per phone number in a local SQLite table, with a shown count, a timestamp, the
 * time the number was last shown on the aftercall screen, and a name. Callers get the shared
 * helper through getInstance, check phoneNumberExists, then call insertCall for a new number or
 * the update methods for a stored one. Every update matches on phonenumber and changes only the
 * named columns. isOlderThanDay and wasShownAftercallRecently compare a time from the caller with
 * a stored one, at a 24-hour and a 30-minute threshold.
 */
package com.calldorado.ui.aftercall.card_views;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calldorado.log.ClogLogger;

public class CallLogDbHelper extends SQLiteOpenHelper {
    /**
     * Takes newDate minus currentDate in whole minutes, truncated toward zero, and reports true up
     * to 30. A gap of 1,859,999 ms is 30 minutes and counts. A gap of 1,860,000 ms is 31 minutes
     * and does not. A negative gap, where newDate is earlier, always counts.
     */
    private boolean isWithinRange(long currentDate, long newDate) {
        long diff = newDate - currentDate;
        ClogLogger.logDebug("CallLogDbHelper", "checkTime newdate  = " + newDate);
        ClogLogger.logDebug("CallLogDbHelper", "checkTime currentDate  = " + currentDate);
        ClogLogger.logDebug("CallLogDbHelper", "checkTime diff  = " + diff);
        long minutes = diff / (60 * 1000);
        ClogLogger.logDebug("CallLogDbHelper", "checkTime min  = " + minutes);
        boolean inRange;
        if (minutes <= 30) {
            inRange = true;
        } else {
            inRange = false;
        }
        ClogLogger.logDebug("CallLogDbHelper", "inRange = " + inRange);
        return inRange;
    }

    /**
     * Shared helper, created on the first getInstance call and kept with the Context passed at
     * that time.
     */
    private static CallLogDbHelper instance;

    /**
     * synchronized so two threads making the first call at the same time cannot create two
     * helpers.
     */
    public static synchronized CallLogDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CallLogDbHelper(context);
        }
        return instance;
    }

    public CallLogDbHelper(Context context) {
        super(context, "cdocalllogdb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // phonenumber is the primary key, so the table holds at most one row per number, and every
        // lookup and update below matches on it.
        db.execSQL("CREATE TABLE tbl_call_log (phonenumber TEXT PRIMARY KEY, shown_count INTEGER, time_stamp INTEGER, shown_on_aftercall INTEGER, call_log_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Adds a row for a number that is not stored yet. SQLiteDatabase.insert returns the new row
     * ID, or -1 if the insert fails. A number that is already present fails because of the primary
     * key, and its existing row stays unchanged.
     */
    public long insertCall(String number, int timesshown, long timestamp, long aftercallStamp, String name) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("phonenumber", number);
        cv.put("shown_count", timesshown);
        cv.put("time_stamp", timestamp);
        cv.put("shown_on_aftercall", aftercallStamp);
        cv.put("call_log_name", name);

        long row = db.insert("tbl_call_log", null, cv);

        return row;
    }

    /**
     * Runs a parameterised query on the number and reports true when the cursor holds at least one
     * row. If reading the count throws, the error is printed and false is returned.
     */
    public boolean phoneNumberExists(String phoneNumber) {
        SQLiteDatabase db = this.getReadableDatabase();
        ClogLogger.logDebug("CallLogDbHelper", "Phonenumber = " + phoneNumber);
        boolean hasNumber = false;

        Cursor c = db.rawQuery("SELECT * FROM tbl_call_log WHERE phonenumber = ?",
                new String[]{String.valueOf(phoneNumber)});
        try {
            if (c != null) {
                ClogLogger.logDebug("CallLogDbHelper", "cursor count = " + c.getCount());
                if (c.getCount() >= 1) {
                    hasNumber = true;
                } else {
                    hasNumber = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }

        }
        ClogLogger.logDebug("CallLogDbHelper", "Number exists = " + hasNumber);
        return hasNumber;
    }

    /**
     * Overwrites shown_count for the number's row. Returns false when no row matched and adds
     * nothing in that case, so a new number needs insertCall first.
     */
    public boolean updateShownCount(String number, int timeshown) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues val = new ContentValues();

        ClogLogger.logDebug("CallLogDbHelper", "Time shown = " + timeshown);
        val.put("shown_count", timeshown);

        // Which row to update, based on the phone number
        int rowsAffected = 0;
        rowsAffected = db.update("tbl_call_log", val, "phonenumber = ?", new String[]{String.valueOf(number)});

        return (rowsAffected > 0);
    }

    public boolean updateName(String number, String name) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues val = new ContentValues();

        ClogLogger.logDebug("CallLogDbHelper", "Name = " + name);
        val.put("call_log_name", name);

        // Which row to update, based on the phone number
        int rowsAffected = 0;
        rowsAffected = db.update("tbl_call_log", val, "phonenumber = ?", new String[]{String.valueOf(number)});
        return rowsAffected > 0;
    }

    /**
     * Returns the stored name, or an empty string when the number has no row.
     */
    public String getName(String number) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        String name = "";
        c = db.rawQuery("SELECT call_log_name FROM tbl_call_log WHERE phonenumber = ?",
                new String[]{String.valueOf(number)});

        try {
            if (c != null) {
                int nameColumn = c.getColumnIndex("call_log_name");

                if (c.moveToFirst()) {
                    name = c.getString(nameColumn);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }

        }
        return name;
    }

    /**
     * Returns the stored count, or 0 when the number has no row. The column index is read before
     * the try block, so the catch covers only reading the row.
     */
    public int getShownCount(String number) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        int shownCount = 0;
        c = db.rawQuery("SELECT shown_count FROM tbl_call_log WHERE phonenumber = ?",
                new String[]{String.valueOf(number)});
        int shownCountColumn = c.getColumnIndex("shown_count");

        try {
            if (c.moveToFirst()) {
                shownCount = c.getInt(shownCountColumn);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return shownCount;
    }

    /**
     * Reports true only when newtimestamp is at least 24 whole hours after the stored time_stamp.
     * With no row, the stored value stays 0, so the difference is newtimestamp itself. A
     * difference of 90,000,000 ms is 25 hours and gives true. A difference of 86,399,999 ms is 23
     * hours and gives false, as does any zero or negative difference.
     */
    public boolean isOlderThanDay(String number, long newtimestamp) {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;
        long currentTimestamp = 0;

        c = db.rawQuery("SELECT time_stamp FROM tbl_call_log WHERE phonenumber = ?",
                new String[]{String.valueOf(number)});

        try {
            if (c != null) {
                int tsColumn = c.getColumnIndex("time_stamp");

                if (c.moveToFirst()) {
                    currentTimestamp = c.getLong(tsColumn);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        ClogLogger.logDebug("CallLogDbHelper", "STAMP newdate  = " + newtimestamp);
        ClogLogger.logDebug("CallLogDbHelper", "STAMP currentDate  = " + currentTimestamp);
        boolean shouldUpdate = false;
        long newstamp = newtimestamp;

        long diff = newstamp - currentTimestamp;
        ClogLogger.logDebug("CallLogDbHelper", "Diff = " + diff);

        // 1 hour = 3600000 milliseconds
        // 24 hours = 86400000 milliseconds
        if (diff > 0) {
            long minutes = diff / (60 * 1000);
            ClogLogger.logDebug("CallLogDbHelper", "minutes = " + minutes);
            long hours = diff / (60 * 60 * 1000);
            ClogLogger.logDebug("CallLogDbHelper", "hours = " + hours);
            if (hours >= 24) {
                shouldUpdate = true;
            }
        }

        return shouldUpdate;
    }

    /**
     * Sets time_stamp and shown_count in one update statement, so both change or neither does.
     */
    public boolean updateTimeStamp(String number, long timestamp, int timesshown) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues val = new ContentValues();

        val.put("time_stamp", timestamp);
        val.put("shown_count", timesshown);

        // Which row to update, based on the phone number
        int rowsAffected = 0;
        rowsAffected = db.update("tbl_call_log", val, "phonenumber = ?", new String[]{String.valueOf(number)});

        return rowsAffected > 0;
    }

    public boolean updateShownOnAftercall(String number, long timestamp) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues val = new ContentValues();

        val.put("shown_on_aftercall", timestamp);


        // Which row to update, based on the phone number
        int rowsAffected = 0;
        rowsAffected = db.update("tbl_call_log", val, "phonenumber = ?", new String[]{String.valueOf(number)});
        return rowsAffected > 0;
    }

    /**
     * Returns false when the number has no row. Otherwise isWithinRange compares the stored
     * shown_on_aftercall value with newtimestamp, giving true when newtimestamp is at most 30
     * whole minutes after the stored time, or before it.
     */
    public boolean wasShownAftercallRecently(String number, long newtimestamp) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        boolean wasShownRecently = false;

        c = db.rawQuery("SELECT shown_on_aftercall FROM tbl_call_log WHERE phonenumber = ?",
                new String[]{String.valueOf(number)});
        try {
            if (c != null) {
                int tsColumn = c.getColumnIndex("shown_on_aftercall");

                if (c.moveToFirst()) {
                    long currentTimestamp = c.getLong(tsColumn);

                    wasShownRecently =  isWithinRange(currentTimestamp, newtimestamp);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }

        }

        return wasShownRecently;
    }

}
