/*
 * Opens the event database file and keeps its schema current. Creation, upgrade and downgrade are
 * each handed to EventTableHelper. EventDatabase is the one shown caller, and it opens the
 * database writable.
 */
package com.calldorado.ui.aftercall.reengagement.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import unnamed.EventTableHelper;

/**
 * SQLiteOpenHelper to create, delete and update the local SQLite DB
 *
 */
public class EventDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "ciamedia_events.db";
    /**
     * Raising this makes the next open call onUpgrade; lowering it below the stored version calls
     * onDowngrade.
     */
    private static final int DB_VERSION = 5;

    EventDbHelper(Context context) {
        // The application context keeps the helper from holding on to a shorter-lived context.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's default onDowngrade throws, so this override sends downgrades to the
        // table helper's upgrade routine instead.
        EventTableHelper.upgradeEventTable(db, oldVersion, newVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        EventTableHelper.createEventTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        EventTableHelper.recreateEventTable(db, oldVersion, newVersion);
    }
}
