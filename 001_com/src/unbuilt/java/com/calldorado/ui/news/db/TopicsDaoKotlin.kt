/*
 * Room DAO for topics: upserts them, reads them whole, by id or as ids, loads one with its
 * headlines, and drops those not in a given list.
 */
package com.calldorado.ui.news.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.calldorado.ui.news.data.TopicItemKotlin
import unnamed.TopicWithNews

@Dao
interface TopicsDaoKotlin {
    @Query("SELECT * FROM TopicItemKotlin")
    suspend fun getAllTopics(): List<TopicItemKotlin>

    /**
     * REPLACE overwrites a topic with the same topicId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTopics(vararg list : TopicItemKotlin)

    @Query("SELECT topicId FROM TopicItemKotlin")
    suspend fun getTopicIdList() : List<String>

    /**
     * Blocking twin of getTopicIdList, which can run on the main thread because the database
     * allows it.
     */
    @Query("SELECT topicId FROM TopicItemKotlin")
    fun getTopicIds() : List<String>?

    @Transaction
    @Query("SELECT * FROM TopicItemKotlin WHERE topicId == :id")
    suspend fun getTopicWithRelations(id : String): List<TopicWithNews>

    @Query("SELECT * FROM TopicItemKotlin WHERE topicId == :id")
    suspend fun getTopicById(id : String): TopicItemKotlin?

    @Query("SELECT COUNT(*) FROM TopicItemKotlin")
    suspend fun getTopicCount(): Long

    /**
     * An empty idList deletes every topic.
     */
    @Query("DELETE FROM TopicItemKotlin WHERE NOT topicId in (:idList)")
    suspend fun deleteTopicsNotIn(idList : List<String>):Unit
}
