/*
 * Keeps one SQLite table with one row per phone number, holding a shown count, a time stamp, an
 * aftercall time stamp and a name. Callers get the shared helper through getInstance and insert a
 * row once per number. They then read or change single columns with the getter and update methods,
 * each of which matches the row on the number. Two checks compare a stored millisecond time with
 * one the caller passes in: isStampExpired reports true once 24 whole hours have passed since the
 * time stamp, and isAftercallInRange reports true while no more than 30 whole minutes have passed
 * since the aftercall stamp.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.appvestor.logging.sdk.ALog;

public class CallLogDbHelper extends SQLiteOpenHelper{

    /**
     * Process-wide shared helper, created lazily by the first getInstance call and returned by
     * every later call.
     */
    private static CallLogDbHelper instance;

    /**
     * Synchronized so two threads calling at the same moment cannot each create a helper; once the
     * instance exists, the context passed on later calls is ignored.
     */
    public static synchronized CallLogDbHelper getInstance(Context context){
        if(instance == null){
            instance = new CallLogDbHelper(context);
        }
        return instance;
    }

    private static final String DB_NAME = "cdocalllogdb";
    /**
     * SQLiteOpenHelper compares this number with the version stored on the device: onCreate builds
     * the table for a new database, and onUpgrade runs when this number is raised.
     */
    private static final int VERSION = 1;
    private static final String TABLE_NAME = "tbl_call_log";
    private static final String COL1 = "phonenumber";
    private static final String COL2 = "shown_count";
    private static final String COL3 = "time_stamp";
    private static final String COL4 = "shown_on_aftercall";
    private static final String COL5 = "call_log_name";

    public CallLogDbHelper(Context context){
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // phonenumber is the primary key, so the table holds at most one row per number; both time
        // columns are INTEGER so they can hold millisecond long values.
        String query = "CREATE TABLE "+TABLE_NAME+" ("+COL1+" TEXT PRIMARY KEY, "+
                COL2+" INTEGER, "+COL3+" INTEGER, "+COL4+" INTEGER, "+COL5+" TEXT)";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the new row ID, or -1 if the insert fails; because of the primary key, this includes
     * a number that already has a row, and such rows are changed through the update methods
     * instead.
     */
    public long insertCallLog(String phonenumber, int shown_count, long time_stamp, long shown_after_aftercall, String call_log_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COL1, phonenumber);
        cv.put(COL2, shown_count);
        cv.put(COL3, time_stamp);
        // The parameter shown_after_aftercall fills the shown_on_aftercall column that
        // isAftercallInRange reads later.
        cv.put(COL4, shown_after_aftercall);
        cv.put(COL5, call_log_name);
        return db.insert(TABLE_NAME, null, cv);
    }

    public boolean numberExists(String phonenumber){
        SQLiteDatabase db = this.getReadableDatabase();
        boolean exist = false;

        ALog.INSTANCE.d("CallLogDbHelper", "Phonenumber = " + phonenumber);

        String query = "SELECT * FROM "+TABLE_NAME+" WHERE "+COL1+" = ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(phonenumber)});

        try {
            if(cursor != null){
                ALog.INSTANCE.d("CallLogDbHelper", "cursor count = " + cursor.getCount());
                // Any matching row counts as existing; because of the primary key the count can
                // only be 0 or 1.
                if(cursor.getCount() >= 1){
                    exist = true;
                }
                else{
                    exist = false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null)
            cursor.close();
        }

        ALog.INSTANCE.d("CallLogDbHelper", "Number exists = " + exist);

        return exist;
    }

    public boolean updateShownCount(String phonenumber, int shown_count){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        ALog.INSTANCE.d("CallLogDbHelper", "Time shown = " + shown_count);

        cv.put(COL2, shown_count);

        // update returns how many rows it changed, so false means the number has no row; nothing
        // is inserted in that case.
        if(db.update(TABLE_NAME, cv, COL1+" = ?", new String[]{String.valueOf(phonenumber)} ) > 0){
            return true;
        } else {
            return false;
        }
    }

    public boolean updateName(String phonenumber, String call_log_name){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        ALog.INSTANCE.d("CallLogDbHelper", "Name = " + call_log_name);

        cv.put(COL5, call_log_name);

        // As in updateShownCount, false means the number has no row and nothing was written.
        if(db.update(TABLE_NAME, cv, COL1+" = ?", new String[]{String.valueOf(phonenumber)} ) > 0){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns an empty string when the number has no row or the query throws.
     */
    public String getCallLogName(String phonenumber) {
        SQLiteDatabase db = this.getReadableDatabase();
        String call_log_name = "";
        String query = "SELECT "+COL5+" FROM "+TABLE_NAME+" WHERE "+COL1+" = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(phonenumber)});
        try {
            if (cursor != null) {
                // The literal is the same column name as COL5.
                int index = cursor.getColumnIndex("call_log_name");
                if(cursor.moveToFirst()) {
                    call_log_name = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null)
            cursor.close();
        }

        return call_log_name;
    }

    /**
     * Returns 0 when the number has no row, so an unknown number reads the same as one never
     * shown.
     */
    public int getShownCount(String phonenumber){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT "+COL2+" FROM "+TABLE_NAME+" WHERE "+COL1+" = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(phonenumber)});

        int index = cursor.getColumnIndex(COL2);
        int time_shown = 0;
        try {
            if(cursor.moveToFirst()){
                //Time the number has been shown equals the shown_count
                time_shown = cursor.getInt(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return  time_shown;
    }

    /**
     * Returns true only when newDate is at least 24 whole hours after the stored stamp; whole
     * hours come from truncating division of the millisecond difference. Example: stamp 1,000 and
     * newDate 86,401,000 give a diff of 86,400,000, which is 24 hours, so true; a diff of
     * 86,399,999 truncates to 23 hours, so false. A number with no row keeps stamp 0, so any
     * newDate of 86,400,000 or more returns true.
     */
    public boolean isStampExpired(String phonenumber, long newDate){
        SQLiteDatabase db = this.getWritableDatabase();

        long stamp = 0;

        String query = "SELECT "+COL3+" FROM "+TABLE_NAME+" WHERE "+COL1+" = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(phonenumber)});

        try {
            if(cursor != null){
                int index = cursor.getColumnIndex(COL3);
                if(cursor.moveToFirst()){
                    stamp = cursor.getLong(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        long currentDate = stamp;
        ALog.INSTANCE.d("CallLogDbHelper", "STAMP newdate  = " + newDate);
        ALog.INSTANCE.d("CallLogDbHelper", "STAMP currentDate  = " + currentDate);
        //Calculate the time difference.
        long diff = newDate - currentDate;
        ALog.INSTANCE.d("CallLogDbHelper", "Diff = " + diff);
        boolean expired = false;

        // A zero or negative diff, where newDate is not after the stamp, is never expired.
        if(diff > 0) {
            // minutes feeds only the log line below; the decision uses hours alone.
            long minutes = diff / (1000 * 60);
            ALog.INSTANCE.d("CallLogDbHelper", "minutes = " + minutes);
            long hours = diff / (1000 * 60 * 60);
            ALog.INSTANCE.d("CallLogDbHelper", "hours = " + hours);

            if (hours >= 24) {
                expired = true;
            }
        }
        return expired;
    }

    /**
     * Writes the time stamp and the count in a single update call; false means the number has no
     * row and neither column changed.
     */
    public boolean updateTimeStampAndCount(String phonenumber, long time_stamp, int shown_count){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put(COL3, time_stamp);
        cv.put(COL2, shown_count);

        if(db.update(TABLE_NAME, cv, COL1+" = ?", new String[]{String.valueOf(phonenumber)}) > 0){
            return true;
        }else{
            return false;
        }
    }

    public boolean updateShownOnAftercall(String phonenumber, long shown_on_aftercall){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put(COL4, shown_on_aftercall);

        if(db.update(TABLE_NAME, cv, COL1+" = ?", new String[]{String.valueOf(phonenumber)}) > 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns false when the number has no row or the query throws; otherwise isWithinRange judges
     * the stored aftercall time.
     */
    public boolean isAftercallInRange(String phonenumber, long newdate){
        SQLiteDatabase db = this.getReadableDatabase();

        long currentDate = 0;
        boolean inRange = false;

        String query = "SELECT "+COL4+" FROM "+TABLE_NAME+" WHERE "+COL1+" = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(phonenumber)});

        try {
            if(cursor != null){
                int index = cursor.getColumnIndex(COL4);
                if(cursor.moveToFirst()){
                    currentDate = cursor.getLong(index);
                    inRange = isWithinRange(currentDate, newdate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null)
            cursor.close();
        }
        return inRange;
    }

    /**
     * Truncating division turns the millisecond difference into whole minutes, and any value up to
     * 30 counts as in range. Example: a diff of 1,859,999 ms truncates to 30 minutes, so true; a
     * diff of 1,860,000 ms is 31 minutes, so false. A negative diff, where newdate is earlier than
     * the stored time, also gives true.
     */
    private boolean isWithinRange(long currentDate, long newdate){
        long diff = newdate - currentDate;
        ALog.INSTANCE.d("CallLogDbHelper", "checkTime newdate  = " + newdate);
        ALog.INSTANCE.d("CallLogDbHelper", "checkTime currentDate  = " + currentDate);
        ALog.INSTANCE.d("CallLogDbHelper", "checkTime diff  = " + diff);
        long min = diff/(60*1000);
        ALog.INSTANCE.d("CallLogDbHelper", "checkTime min  = " + min);
        //At most 30 minutes have passed since the time stamp.
        boolean inRange = min <= 30;
        ALog.INSTANCE.d("CallLogDbHelper", "inRange = " + inRange);
        return inRange;
    }
}
