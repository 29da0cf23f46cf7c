/*
 * Translates between EventModel objects and rows of the event table. Inserts reuse one statement
 * compiled in the constructor; reads scan the whole table and map each row; deletes remove
 * everything or the lowest ids first. Booleans are stored as 1 or 0 and enums by their names. No
 * method here opens a transaction, so EventDatabase wraps each call in one.
 */
package com.calldorado.ui.aftercall.reengagement.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to handle all database interactions
 */
public class EventDao {

    /**
     * Holds its bindings between clearBindings and executeInsert, so one insert must finish before
     * the next begins on this object.
     */
    private SQLiteStatement insertStatement;
    private SQLiteDatabase database;

    public EventDao(SQLiteDatabase database) {
        this.database = database;
        // The column order fixes bind indexes 1 to 10 in insert. The type column holds the
        // business flag.
        String sqlInsert = "INSERT INTO event(screen, type, phonebook, incoming, action, date, datasource_id, phone, rating,review) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        insertStatement = database.compileStatement(sqlInsert);
    }

    /**
     * Maps the cursor's current row and returns null for a null cursor. An action or screen name
     * with no matching constant makes valueOf throw.
     */
    private EventModel mapCursor(Cursor cursor) {
        if (cursor == null)
            return null;

        EventModel eventModel = null;
        // The stored action picks the constructor, so rating and review are ignored for every
        // non-REVIEW row even if the columns hold values.
        if(EventModel.Action.valueOf(cursor.getString(cursor.getColumnIndex("action"))) != EventModel.Action.REVIEW) {
            // The arguments follow the constructor's order: type as business, then incoming, then
            // phonebook, each true only when the stored value is exactly 1.
            eventModel = new EventModel(
                    EventModel.Screen.valueOf(cursor.getString(cursor.getColumnIndex("screen"))),
                    cursor.getInt(cursor.getColumnIndex("type")) == 1,
                    cursor.getInt(cursor.getColumnIndex("incoming")) == 1,
                    cursor.getInt(cursor.getColumnIndex("phonebook")) == 1,
                    EventModel.Action.valueOf(cursor.getString(cursor.getColumnIndex("action"))),
                    cursor.getString(cursor.getColumnIndex("date")),
                    cursor.getString(cursor.getColumnIndex("datasource_id")),
                    cursor.getString(cursor.getColumnIndex("phone")));
        }else {
            eventModel = new EventModel(
                    EventModel.Screen.valueOf(cursor.getString(cursor.getColumnIndex("screen"))),
                    cursor.getInt(cursor.getColumnIndex("type")) == 1,
                    cursor.getInt(cursor.getColumnIndex("incoming")) == 1,
                    cursor.getInt(cursor.getColumnIndex("phonebook")) == 1,
                    EventModel.Action.valueOf(cursor.getString(cursor.getColumnIndex("action"))),
                    cursor.getString(cursor.getColumnIndex("date")),
                    cursor.getString(cursor.getColumnIndex("datasource_id")),
                    cursor.getString(cursor.getColumnIndex("phone")),
                    cursor.getInt(cursor.getColumnIndex("rating")),
                    cursor.getString(cursor.getColumnIndex("review")));
        }
        return eventModel;
    }

    public long insert(EventModel entity) {
        // Clears every parameter left over from the previous insert before the ten new values are
        // bound.
        insertStatement.clearBindings();
        insertStatement.bindString(1, entity.getScreen().name());
        insertStatement.bindLong(2, entity.isBusiness() ? 1 : 0);
        insertStatement.bindLong(3, entity.isPhonebook() ? 1 : 0);
        insertStatement.bindLong(4, entity.isIncoming() ? 1 : 0);
        insertStatement.bindString(5, entity.getAction().name());
        // SQLiteStatement.bindString throws IllegalArgumentException on null, so the date,
        // data-source id and phone, and the review for REVIEW events, must be non-null.
        insertStatement.bindString(6, entity.getDate());
        insertStatement.bindString(7, entity.getDatasourceId());
        insertStatement.bindString(8, entity.getPhone());
        // Non-review rows store NULL in both rating and review.
        if(entity.getAction() == EventModel.Action.REVIEW) {
            insertStatement.bindLong(9, entity.getRating());
            insertStatement.bindString(10, entity.getReview());
        }else {
            insertStatement.bindNull(9);
            insertStatement.bindNull(10);
        }

        // Returns the new row id, or -1 if the insert failed.
        return insertStatement.executeInsert();
    }

    /**
     * With no selection and no ORDER BY, this returns every row in whatever order SQLite yields.
     */
    public List getAll() {
        List<EventModel> eventModels = new ArrayList<>();

        Cursor cursorEvent = this.database.query("event", new String[]{"_id", "screen", "type", "phonebook", "incoming", "action", "date","datasource_id","phone", "rating", "review"},
                null, null, null, null, null, null);

        // moveToFirst is false on an empty table, so the result is an empty list.
        if (cursorEvent.moveToFirst()) {
            do {
                EventModel event = mapCursor(cursorEvent);
                if (event != null) {
                    eventModels.add(event);
                }

            } while (cursorEvent.moveToNext());
        }

        if (!cursorEvent.isClosed()) {
            cursorEvent.close();
        }

        return eventModels;
    }

    public int deleteAll() {
        // Passing "1" as the where clause deletes every row while still letting delete report how
        // many rows went.
        return this.database.delete("event", "1", null);
    }

    /**
     * The count is bound as the LIMIT. For example, count 3 over ids 4, 7, 9 and 12 removes 4, 7
     * and 9 and returns 3. A count above the row total removes everything, and SQLite treats a
     * negative LIMIT as no limit.
     */
    public int deleteOldest(int count) {
        // Ids only grow, so the lowest ones are the rows stored first.
        return this.database.delete("event", "_id IN (SELECT _id FROM event ORDER BY _id LIMIT ?)", new String[]{String.valueOf(count)});
    }
}
