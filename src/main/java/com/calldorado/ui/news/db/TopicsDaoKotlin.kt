/*
 * Room data-access interface for rows in the TopicItemKotlin table. It bulk-inserts topics,
 * overwriting rows with the same key, lists topic ids, prunes topics outside a given id list,
 * looks topics up by id, and counts them.
 */
package com.calldorado.ui.news.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.calldorado.ui.news.data.TopicEntity
import com.calldorado.ui.news.data.TopicWithArticles

@Dao
interface TopicsDaoKotlin {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTopics(vararg topics: TopicEntity)

    @Query("SELECT topicId FROM TopicItemKotlin")
    suspend fun loadTopicIds(): List<String>

    /**
     * Unlike loadTopicIds, this is not a suspend function, so its query runs on the calling
     * thread.
     */
    @Query("SELECT topicId FROM TopicItemKotlin")
    fun getTopicIds(): List<String>?

    @Query("DELETE FROM TopicItemKotlin WHERE NOT topicId in (:idList)")
    suspend fun deleteTopicsNotIn(idList: List<String>)

    @Transaction
    @Query("SELECT * FROM TopicItemKotlin WHERE topicId == :id")
    suspend fun getTopicWithNews(id: String): List<TopicWithArticles>

    @Query("SELECT * FROM TopicItemKotlin WHERE topicId == :id")
    suspend fun getTopicById(id: String): TopicEntity?

    @Query("SELECT * FROM TopicItemKotlin")
    suspend fun getAllTopics(): MutableList<TopicEntity>?

    @Query("SELECT COUNT(*) FROM TopicItemKotlin")
    suspend fun countTopics(): Long
}
