/*
 * Room queries for the news table: a bulk insert that keeps existing rows, total and per-topic
 * counts, an in-place content update, and trimming of a topic's oldest rows. All are suspend
 * functions, so they must be called from a coroutine.
 */
package com.calldorado.ui.news.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.calldorado.ui.news.data.NewsItemKotlin

@Dao
interface NewsDaoKotlin {
    @Insert(onConflict = androidx.room.OnConflictStrategy.IGNORE)
    suspend fun insertAll(newsItems: Array<NewsItemKotlin>)

    @Query("SELECT COUNT(*) from NewsItemKotlin")
    suspend fun getCount(): Long

    @Query("SELECT COUNT(headlineId) from NewsItemKotlin WHERE topicParentId = :num")
    suspend fun countByTopic(num: String): Long

    @Query("UPDATE newsitemkotlin SET content = :content WHERE headlineId = :headlineId")
    suspend fun updateContent(headlineId: String, content: String)

    /**
     * Removes up to limitOrderSQL rows of topicId, earliest publishedTimestamp first. For example,
     * a topic with 5 rows and a limit of 2 keeps 3.
     */
    @Query("DELETE FROM NewsItemKotlin WHERE headlineId IN (SELECT headlineId FROM NewsItemKotlin WHERE topicParentId = :topicId ORDER BY publishedTimestamp ASC LIMIT :limitOrderSQL)")
    suspend fun deleteOldest(topicId: String, limitOrderSQL: Long)
}
