/*
 * Declares the Room queries over `TopicItemKotlin`, which insert with replacement, read all rows
 * or ids, count rows, look up one topic alone or together with its news items, and delete every
 * topic whose id is missing from a given list.
 */
package com.calldorado.ui.news.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import unnamed.NewsTopic
import unnamed.TopicWithItems

@Dao
interface TopicsDaoKotlin {
    /**
     * With REPLACE, a topic whose `topicId` already exists overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTopics(vararg topicItemKotlin: NewsTopic)

    @Query("SELECT * FROM TopicItemKotlin")
    suspend fun getAllTopics(): List<NewsTopic>

    @Query("SELECT COUNT(*) FROM TopicItemKotlin")
    suspend fun countTopics(): Long


    /**
     * Two forms of the same query: this one suspends, while `getTopicIds` runs blocking on the
     * calling thread.
     */
    @Query("SELECT topicId FROM TopicItemKotlin")
    suspend fun loadTopicIds(): List<String>?

    @Query("SELECT topicId FROM TopicItemKotlin")
    fun getTopicIds(): List<String>?

    @Transaction
    @Query("SELECT * FROM TopicItemKotlin WHERE topicId == :id")
    suspend fun getTopicsWithNews(id: String): List<TopicWithItems>

    /**
     * Returns null when no row has the given id.
     */
    @Query("SELECT * FROM TopicItemKotlin WHERE topicId == :id")
    suspend fun getTopicById(id: String): NewsTopic?

    @Query("DELETE FROM TopicItemKotlin WHERE NOT topicId in (:idList)")
    suspend fun deleteTopicsNotIn(idList: List<String>)
}
