/*
 * A Room relation result that holds one embedded topic row plus every news row whose topicParentId
 * equals that topic's topicId.
 */
package unnamed

import androidx.room.Embedded
import androidx.room.Relation

import com.calldorado.ui.news.data.NewsItemKotlin
import com.calldorado.ui.news.data.TopicItemKotlin

class TopicWithNews {
    @Embedded
    var topic: TopicItemKotlin? = null

    @Relation(parentColumn = "topicId", entityColumn = "topicParentId")
    var news: List<NewsItemKotlin>? = null
}
