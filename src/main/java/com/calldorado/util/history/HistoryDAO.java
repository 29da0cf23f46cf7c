/*
 * Room query interface for the history table; its column names must match HistoryModel's
 * @ColumnInfo names.
 */
package com.calldorado.util.history;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface HistoryDAO {

    @Query("SELECT * FROM history")
    List<HistoryModel> getAll();

    /**
     * LIMIT 1 makes the list hold at most one row; it is empty when the id is unknown.
     */
    @Query("SELECT * FROM history WHERE id IN (:historyId) LIMIT 1")
    List<HistoryModel> loadById(String historyId);

    @Query("SELECT * FROM history WHERE calldorado_version IN (:calldoradoVersion)")
    List<HistoryModel> loadByCdoVersion(String calldoradoVersion);

    @Query("SELECT * FROM history WHERE app_code IN (:appVersionCode) LIMIT 1")
    HistoryModel loadByAppVersionCode(long appVersionCode);

    /** The stored code, or 0 when no row has it. */
    @Query("SELECT app_code FROM history WHERE app_code = (:appVersionCode)")
    long hasAppVersionCode(long appVersionCode);

    @Query("SELECT * FROM history WHERE app_name LIMIT 1")
    HistoryModel loadByAppVersionName();

    /**
     * Newest by the timestamp column; null when the table is empty.
     */
    @Query("SELECT * FROM history ORDER BY timestamp DESC LIMIT 1")
    HistoryModel findNewest();

    /**
     * The default conflict strategy is ABORT, so inserting an id that already exists throws.
     */
    @Insert
    void insertAll(HistoryModel... histories);

    /**
     * Room finds the row to delete by its primary key, id.
     */
    @Delete
    void delete(HistoryModel historyModel);
}
