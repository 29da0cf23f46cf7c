/*
 * Room access methods for stored headlines: inserting batches, counting all rows or one topic's
 * rows, trimming a topic's oldest rows and filling in content later.
 */
package com.calldorado.ui.news.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.calldorado.ui.news.data.NewsItemKotlin

@Dao
interface NewsDaoKotlin {


    /**
     * IGNORE keeps the existing row when the headlineId is already stored, so re-inserting never
     * overwrites content saved earlier.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertNews(vararg news: NewsItemKotlin)

    /**
     * Removes the limitOrderSQL earliest rows of one topic; publishedTimestamp is a string, so
     * "earliest" means text order.
     */
    @Query("DELETE FROM NewsItemKotlin WHERE headlineId IN (SELECT headlineId FROM NewsItemKotlin WHERE topicParentId = :topicId ORDER BY publishedTimestamp ASC LIMIT :limitOrderSQL)")
    suspend fun deleteOldestByTopic(topicId: String, limitOrderSQL : Long)

    @Query("SELECT COUNT(*) from NewsItemKotlin")
    suspend fun countNews(): Long

    @Query("SELECT COUNT(headlineId) from NewsItemKotlin WHERE topicParentId = :num")
    suspend fun countByTopic(num: String): Long

    @Query("UPDATE newsitemkotlin SET content = :content WHERE headlineId = :headlineId")
    suspend fun updateContent(headlineId : String, content : String)
}
