/*
 * Room entity for one news topic, keyed by topicId, with its name.
 */
package com.calldorado.ui.news.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class TopicItemKotlin (
    @PrimaryKey val topicId: String,
    topicName: String
)
{
    val topicName: String? = topicName
}
