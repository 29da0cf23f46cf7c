/*
 * Base for database classes: the constructor gets a DatabaseHelper and opens a writable
 * SQLiteDatabase into the protected field that subclasses use. When opening throws
 * SQLiteCantOpenDatabaseException, database keeps its previous value (null at first) and
 * openDatabase can be called again.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseAccessor {
    private DatabaseHelper dbHelper;
    private Context context;
    protected SQLiteDatabase database;

    public DatabaseAccessor(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        openDatabase();
    }


    public void openDatabase() {
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(context);
        }

        try {
            database = dbHelper.getWritableDatabase();
        } catch (SQLiteCantOpenDatabaseException ignored) {}
    }

}
