/*
 * Creates the SQLite event table, an autoincrement _id plus text and integer columns, and rebuilds
 * it by dropping and recreating it.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public abstract class EventTableSchema {

    public static void createEventTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // The table name is fixed, so the drop statements below must use the same name.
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

        db.execSQL(sb.toString());
    }

    /**
     * Ignores both version numbers and discards every existing row; resetEventTable below does
     * exactly the same.
     */
    public static void recreateEventTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists event");
        createEventTable(db);
    }

    public static void resetEventTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists event");
        createEventTable(db);
    }


}
