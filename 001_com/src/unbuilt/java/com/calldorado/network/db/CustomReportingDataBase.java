/*
 * Declares the Room database at schema version 3 holding the StatsRequestPayload table, stored in
 * the file named by DB_NAME and reached through customReportDAO.
 */
package com.calldorado.network.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import unnamed.StatsRequestPayload;

@Database(entities = {StatsRequestPayload.class},
        version = 3)
@TypeConverters({CustomReportingConverter.class})
public abstract class CustomReportingDataBase extends RoomDatabase {
   public final static String DB_NAME = "custom_report.db";

   public abstract CustomReportingDAO customReportDAO();
}
