/*
 * Room data-access interface for stored news items. It inserts items while skipping any that clash
 * with an existing key, counts items overall and per topic, trims the oldest items of a topic, and
 * updates an item's content by headline id.
 */
package com.calldorado.ui.news.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.calldorado.ui.news.data.NewsItemKotlin

@Dao
interface NewsDaoKotlin {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertNews(vararg news: NewsItemKotlin)

    @Query("SELECT COUNT(*) from NewsItemKotlin")
    suspend fun countNews(): Long

    @Query("SELECT COUNT(headlineId) from NewsItemKotlin WHERE topicParentId = :num")
    suspend fun countNewsByTopic(num: String): Long

    /**
     * Deletes the limitOrderSQL items of the topic that have the earliest publishedTimestamp; for
     * example, a limit of 3 removes that topic's three oldest rows, and other topics are
     * untouched.
     */
    @Query("DELETE FROM NewsItemKotlin WHERE headlineId IN (SELECT headlineId FROM NewsItemKotlin WHERE topicParentId = :topicId ORDER BY publishedTimestamp ASC LIMIT :limitOrderSQL)")
    suspend fun deleteOldestByTopic(topicId: String, limitOrderSQL: Long)

    @Query("UPDATE newsitemkotlin SET content = :content WHERE headlineId = :headlineId")
    suspend fun updateContent(headlineId: String, content: String)


}
