/*
 * Room relation result that pairs one news topic with the news items whose topicParentId matches
 * its topicId.
 */
package unnamed

import androidx.room.Embedded
import androidx.room.Relation

import com.calldorado.ui.news.data.NewsItemKotlin

class TopicWithNewsItems {
    @Embedded
    var embeddedTopic: NewsTopicEntity? = null

    @Relation(entityColumn = "topicParentId", parentColumn = "topicId")
    var relatedNewsItems: List<NewsItemKotlin>? = null
}
