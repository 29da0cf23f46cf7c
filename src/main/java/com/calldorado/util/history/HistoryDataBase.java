/*
 * Room generates the implementation; any change to HistoryModel's columns needs a higher version
 * number and a migration.
 */
package com.calldorado.util.history;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/** The install history (table "history"); CalldoradoApplication.getHistoryDataBase() opens it. */
@Database(entities = {HistoryModel.class}, version = 1, exportSchema = false)
public abstract class HistoryDataBase extends RoomDatabase {

    public abstract HistoryDAO historyDAO();
}
