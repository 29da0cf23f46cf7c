/*
 * Room entity for table TopicItemKotlin, one row per topic keyed by topicId.
 */
package com.calldorado.ui.news.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "TopicItemKotlin")
class TopicEntity(
    @PrimaryKey val topicId: String,
    topicName: String
) {
    val topicName: String? = topicName
}
