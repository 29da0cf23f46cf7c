/*
 * Room access methods for news topics in the TopicItemKotlin table: counting, upserting with
 * REPLACE, listing ids, deleting topics missing from a given id list, and loading one topic alone
 * or with its related rows.
 */
package com.calldorado.ui.news.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import unnamed.NewsTopicEntity
import unnamed.TopicWithNewsItems

@Dao
interface TopicsDaoKotlin {

    @Query("SELECT COUNT(*) FROM TopicItemKotlin")
    suspend fun countTopics() : Long?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTopics(vararg topics : NewsTopicEntity?)

    /**
     * Same query as the non-suspending getTopicIds below, which runs on the caller's thread, as
     * the database's allowMainThreadQueries permits.
     */
    @Query("SELECT topicId FROM TopicItemKotlin")
    suspend fun getTopicIdList() : List<String>?

    @Query("DELETE FROM TopicItemKotlin WHERE NOT topicId in (:idList)")
    suspend fun deleteTopicsNotIn(idList : List<String>)

    /**
     * Transaction makes Room read the topic row and the rows its result type pulls in as one
     * consistent snapshot.
     */
    @Transaction
    @Query("SELECT * FROM TopicItemKotlin WHERE topicId == :id")
    suspend fun getTopicWithItemsById(id : String) : List<TopicWithNewsItems>


    @Query("SELECT * FROM TopicItemKotlin")
    suspend fun getAllTopics() : List<NewsTopicEntity>?

    @Query("SELECT * FROM TopicItemKotlin WHERE topicId == :id")
    suspend fun getTopicById(id : String) : NewsTopicEntity?

    @Query("SELECT topicId FROM TopicItemKotlin")
    fun getTopicIds(): List<String>?
}
