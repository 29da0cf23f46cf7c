/*
 * Creates the SQLite "event" table and rebuilds it when the database version changes. Both rebuild
 * methods drop the table and create it again, so stored rows are lost. The version arguments do
 * not change the result.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public abstract class EventTableHelper {

    /**
     * Builds one CREATE TABLE statement with an autoincrement _id key and the date stored as text.
     * It has no IF NOT EXISTS, so running it while the table exists makes execSQL throw.
     */
    public static void createEventTable(SQLiteDatabase aSQLiteDatabase) {

        StringBuilder sb = new StringBuilder();
        sb.append("create table event(");
        sb.append("_id integer primary key autoincrement not null, ");
        sb.append("screen text, ");
        sb.append("type integer, ");
        sb.append("phonebook integer, ");
        sb.append("incoming integer, ");
        sb.append("action text, ");
        sb.append("date text, ");
        sb.append("datasource_id text, ");
        sb.append("phone text, ");
        sb.append("rating integer, ");
        sb.append("review text ");
        sb.append(");");

        aSQLiteDatabase.execSQL(sb.toString());
    }

    public static void recreateEventTable(SQLiteDatabase aSQLiteDatabase, int oldVersion,
                                          int newVersion) {
        // Dropping first lets createEventTable run without meeting an existing table. Any existing
        // rows are discarded.
        aSQLiteDatabase.execSQL("drop table if exists event");
        createEventTable(aSQLiteDatabase);
    }

    public static void upgradeEventTable(SQLiteDatabase aSQLiteDatabase, int oldVersion,
                                         int newVersion) {

        aSQLiteDatabase.execSQL("drop table if exists event");
        createEventTable(aSQLiteDatabase);
    }
}
