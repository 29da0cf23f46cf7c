/*
 * Persists device details in a SQLite table. buildValues turns a long list of device, SIM and
 * build attributes into a ContentValues row keyed by short column codes. updateUploadTime rewrites
 * the T9 column of the row located by CursorUtils.findRowId. readFirstRecord reads eleven of those
 * columns back from the lowest-_id row into a Bundle. Both database methods fetch the connection
 * from ConfigStore on each call and catch exceptions, returning false or null instead.
 */
package com.calldorado.sdk.framework;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

final class DeviceTable {
    /**
     * Shared by every method here, both as the table named in the SQL query and as the target
     * handed to DbWriter and the helper classes.
     */
    static final String tableName = DbTableNames.DEVICE_TABLE;

    /**
     * Only assembles values and writes nothing, so the caller decides when and how the row reaches
     * the database. Each argument lands under its own column key, with int and long arguments
     * boxed so the typed put overloads store them as numbers rather than text.
     */
    static ContentValues buildValues(String id, String devMan, String devMod, String os, String appV,
                                     int dbV, long ults, long cdts, String devScrRes, long totDevMem, long totDevStorage, String packName,
                                     String buildVrs, String devLang, String countryLocale, String simSP, String mcc,
                                     String mnc, int isRooted, String installerName, int slotCount, String allSIM, long installTime,
                                     String userAgent, String dscHash, String chipset, int simState, int simServiceType, int simCarrierId,
                                     String simGroupLevelId, int simSpecificCarrierId, String simSpecificCarrierName, String apn, String tac,
                                     int supports6GHz, String socManufacturer, String socModel, String wifiBandsSupported, String exoPlayerVersion, int activeESIM,
                                     int reducedLocationAccracy, String deviceBoard, String deviceBrand, String deviceId, String deviceHost,
                                     String radioVersion, String targetSDK, int slicingSupported, int phoneType, int apiVersion, String resettableId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UID", id);
        contentValues.put("D0", devMan);
        contentValues.put("D1", devMod);
        contentValues.put("D3", os);
        contentValues.put("T7", appV);
        contentValues.put("T8", Integer.valueOf(dbV));
        // T9 is the same column updateUploadTime later overwrites, so a new row carries the
        // caller's ults value until the next successful update.
        contentValues.put("T9", Long.valueOf(ults));
        contentValues.put("CD", Long.valueOf(cdts));
        contentValues.put("TD10", devScrRes);
        contentValues.put("TD11", Long.valueOf(totDevMem));
        contentValues.put("TD12", Long.valueOf(totDevStorage));
        contentValues.put("TD13", packName);
        contentValues.put("TD14", buildVrs);
        contentValues.put("TD16", devLang);
        contentValues.put("TD17", countryLocale);
        contentValues.put("TD18", simSP);
        contentValues.put("TD19", mcc);
        contentValues.put("TD20", mnc);
        contentValues.put("TD21", Integer.valueOf(isRooted));
        contentValues.put("TD22", installerName);
        contentValues.put("TD23", Integer.valueOf(slotCount));
        contentValues.put("TD24", allSIM);
        contentValues.put("TD25", Long.valueOf(installTime));
        contentValues.put("TD26", userAgent);
        contentValues.put("TD27", dscHash);
        contentValues.put("TD28", chipset);
        contentValues.put("TD29", Integer.valueOf(simState));
        contentValues.put("TD30", Integer.valueOf(simServiceType));
        contentValues.put("TD31", Integer.valueOf(simCarrierId));
        contentValues.put("TD32", simGroupLevelId);
        contentValues.put("TD33", Integer.valueOf(simSpecificCarrierId));
        contentValues.put("TD34", simSpecificCarrierName);
        contentValues.put("TD35", apn);
        contentValues.put("TD36", tac);
        // TD37 is always stored as 1
        contentValues.put("TD37", Integer.valueOf(1));
        contentValues.put("TD38", Integer.valueOf(supports6GHz));
        contentValues.put("TD39", socManufacturer);
        contentValues.put("TD40", socModel);
        contentValues.put("TD41", wifiBandsSupported);
        contentValues.put("TD42", exoPlayerVersion);
        contentValues.put("TD43", Integer.valueOf(activeESIM));
        contentValues.put("TD44", Integer.valueOf(reducedLocationAccracy));
        contentValues.put("TD45", deviceBoard);
        contentValues.put("TD46", deviceBrand);
        contentValues.put("TD47", deviceId);
        contentValues.put("TD48", deviceHost);
        contentValues.put("TD49", radioVersion);
        contentValues.put("TD50", targetSDK);
        contentValues.put("TD51", Integer.valueOf(slicingSupported));
        contentValues.put("TD52", Integer.valueOf(phoneType));
        contentValues.put("TD53", Integer.valueOf(apiVersion));
        contentValues.put("TD54", resettableId);
        return contentValues;
    }

    // Writes the upload timestamp into the existing device row, if there is one.
    static boolean updateUploadTime(long time) {
        // Returns false only when no database is available or an exception is caught; a missing
        // device row still counts as success.
        try {
            SQLiteDatabase database = ConfigStore.getDatabase();
            if (database == null) {
                return false;
            }
            int rowId = CursorUtils.findRowId(database, tableName);
            // A rowId of 0 from findRowId is taken to mean no device row exists yet, so there is
            // nothing to stamp and the method reports success without writing.
            if (rowId == 0) {
                return true;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("T9", Long.valueOf(time));
            // Only T9 is in the values, so the update leaves every other column as it was; the
            // where clause is built from an int, so it holds nothing but digits and possibly a
            // minus sign.
            DbWriter.write(contentValues, tableName, "TNAT_DBTABLE_Device", "_id='" + rowId + "'", DbWriter.WriteMode.UPDATE, null, null);
            return true;
        } catch (Exception e) {
            // The failure is logged twice: first as a plain line stamped with the current time,
            // then with the exception attached.
            Logger.e("TNAT_DBTABLE_Device", "Error updating the Upload timestamp" + " at: " + System.currentTimeMillis());
            Logger.logException("TNAT_DBTABLE_Device", "Error updating the Upload timestamp", e);
            return false;
        }
    }

    /**
     * Returns null when the table is empty, no database is open, the query yields no row, or an
     * exception is caught. Otherwise it returns a Bundle whose keys match the column names, with
     * TD12 as a long, TD21 as an int and the rest as strings.
     */
    static Bundle readFirstRecord() {

        if (!TableChecker.isEmpty(tableName)) {
            // Ascending _id with LIMIT 1 picks the row with the smallest _id, so with rows 3 and 7
            // present, row 3 is read.
            String str = "SELECT UID, D3, TD12, TD14, TD16, TD17, TD24, TD21, TD26, TD27, " + "TD54" + " FROM " + tableName + " ORDER BY " + "_id" + " ASC LIMIT 1";
            Cursor cursor = null;
            try {
                SQLiteDatabase database = ConfigStore.getDatabase();
                if (database == null) {
                    return null;
                }
                // The query has no ? placeholders, so an empty selection-args array is passed.
                cursor = database.rawQuery(str, new String[0]);
                if (cursor != null && cursor.moveToFirst()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("UID", cursor.getString(cursor.getColumnIndex("UID")));
                    bundle.putString("D3", cursor.getString(cursor.getColumnIndex("D3")));
                    bundle.putString("TD14", cursor.getString(cursor.getColumnIndex("TD14")));
                    // With Android's SQLite cursor a NULL here reads back as 0, so the Bundle
                    // cannot tell a missing value from zero; the same holds for TD21 below.
                    bundle.putLong("TD12", cursor.getLong(cursor.getColumnIndex("TD12")));
                    bundle.putString("TD16", cursor.getString(cursor.getColumnIndex("TD16")));
                    bundle.putString("TD17", cursor.getString(cursor.getColumnIndex("TD17")));
                    bundle.putString("TD24", cursor.getString(cursor.getColumnIndex("TD24")));
                    bundle.putInt("TD21", cursor.getInt(cursor.getColumnIndex("TD21")));
                    bundle.putString("TD26", cursor.getString(cursor.getColumnIndex("TD26")));
                    bundle.putString("TD27", cursor.getString(cursor.getColumnIndex("TD27")));
                    bundle.putString("TD54", cursor.getString(cursor.getColumnIndex("TD54")));
                    return bundle;
                }
                return null;
            } catch (Exception e) {
                Logger.logException("TNAT_DBTABLE_Device", "Error getting data from DB", e);
                return null;
            } finally {
                // Runs on every exit, including the early null returns, so the cursor, possibly
                // still null if it was never opened, is always passed to closeCursor.
                CursorUtils.closeCursor(cursor);
            }
        } else {
            return null;
        }
    }
}
