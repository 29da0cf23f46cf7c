/*
 * Room DAO for headlines: inserts them, fills in content later, counts rows overall or per topic,
 * and prunes a topic's oldest ones.
 */
package com.calldorado.ui.news.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.calldorado.ui.news.data.NewsItemKotlin

@Dao
interface NewsDaoKotlin
{
    // IGNORE keeps the existing row when a headlineId repeats.
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertNewsItems(vararg items : NewsItemKotlin)

    @Query("UPDATE newsitemkotlin SET content = :content WHERE headlineId = :headlineId")
    suspend fun updateContent(headlineId: String, content: String)

    @Query("SELECT COUNT(*) from NewsItemKotlin")
    suspend fun getNewsItemCount(): Long

    @Query("SELECT COUNT(headlineId) from NewsItemKotlin WHERE topicParentId = :num")
    suspend fun getCountByTopicParentId(num: String): Long

    // Removes the limitOrderSQL rows of that topic whose publishedTimestamp sorts first as text.
    @Query("DELETE FROM NewsItemKotlin WHERE headlineId IN (SELECT headlineId FROM NewsItemKotlin WHERE topicParentId = :topicId ORDER BY publishedTimestamp ASC LIMIT :limitOrderSQL)")
    suspend fun deleteOldestByTopic(topicId: String, limitOrderSQL: Long)
}
