/*
 * Opens the local events database at schema version 5 and passes table creation, upgrades and
 * downgrades to EventTableSchema, which SQLiteOpenHelper invokes when the stored version differs.
 */
package com.calldorado.ui.aftercall.reengagement.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import unnamed.EventTableSchema;

public class EventDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ciamedia_events.db";
    private static final int DATABASE_VERSION = 5;

    EventDatabaseHelper(Context context) {
        // The application context is passed so the helper never holds on to a short-lived Activity
        // or Service context.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        EventTableSchema.downgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        EventTableSchema.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        EventTableSchema.upgrade(db, oldVersion, newVersion);
    }

}
