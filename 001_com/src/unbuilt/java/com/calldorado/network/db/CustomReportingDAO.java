/*
 * Declares Room access to table custom_tb. Insert adds payloads and skips rows that conflict.
 * getByStatus fetches rows whose event_status matches a LIKE pattern. Delete and update act on a
 * list of rows matched by primary key.
 */
package com.calldorado.network.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import unnamed.StatsRequestPayload;

@Dao
public interface CustomReportingDAO {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(StatsRequestPayload... adEvent);

    @Query("SELECT * FROM custom_tb WHERE event_status LIKE :status")
    List<StatsRequestPayload> getByStatus(String status);

    @Delete
    void delete(CustomReportingList events);

    @Update
    void update(CustomReportingList events);
}
