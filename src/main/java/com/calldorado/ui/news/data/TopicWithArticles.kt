/*
 * Room query result pairing a topic with all articles whose topicParentId equals its topicId.
 */
package com.calldorado.ui.news.data

import androidx.room.Embedded
import androidx.room.Relation

class TopicWithArticles {
    @Embedded
    var topic: TopicEntity? = null

    @Relation(parentColumn = "topicId", entityColumn = "topicParentId")
    var articles: List<NewsItemKotlin>? = null
}
