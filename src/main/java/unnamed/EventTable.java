/*
 * Builds the SQLite event table, whose rows hold a screen, type, action, date, phone number,
 * rating, review and a few other columns. Both upgrade paths drop the table with all its rows and
 * create it again from the same schema.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public abstract class EventTable {

    public static void createTable(SQLiteDatabase db) {
        StringBuilder tableBuilder = new StringBuilder();

        tableBuilder.append("create table event(");
        // AUTOINCREMENT keeps ids rising and does not reuse the ids of deleted rows.
        tableBuilder.append("_id integer primary key autoincrement not null, ");
        tableBuilder.append("screen text, ");
        tableBuilder.append("type integer, ");
        tableBuilder.append("phonebook integer, ");
        tableBuilder.append("incoming integer, ");
        tableBuilder.append("action text, ");
        tableBuilder.append("date text, ");
        tableBuilder.append("datasource_id text, ");
        tableBuilder.append("phone text, ");
        tableBuilder.append("rating integer, ");
        tableBuilder.append("review text ");
        tableBuilder.append(");");

        db.execSQL(tableBuilder.toString());
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

        String sql = "drop table if exists event";

        db.execSQL(sql);
        createTable(db);
    }

    public static void recreateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "drop table if exists event";
        db.execSQL(sql);

        createTable(db);
    }
}
