/*
 * A singleton SQLiteOpenHelper on the application context. onCreate runs once, when the database
 * file does not yet exist, and makes both tables; the white/black-list table adds is_whitelist,
 * block_profile and block_item_id to the block table's four columns.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite file behind DatabaseAccessor: the block list (tbl_block) and the profile
 * white/black list (tbl_block_whitelist).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "cdo_blocking.db";
    private static final int DB_VERSION = 1;
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbl_block (block_prefix TEXT, block_phoneno TEXT, block_type INTEGER, contact_name TEXT)");
        db.execSQL("CREATE TABLE tbl_block_whitelist (block_prefix TEXT, block_phoneno TEXT, block_type INTEGER, contact_name TEXT,"
                + " is_whitelist INTEGER, block_profile INTEGER, block_item_id INTEGER)");
    }

    /**
     * Raising DB_VERSION calls this, and it changes nothing, so a schema change also needs its
     * steps here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
