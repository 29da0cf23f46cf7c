/*
 * Room relation result pairing one embedded NewsTopic with the NewsItemKotlin rows whose
 * topicParentId matches its topicId.
 */
package unnamed

import androidx.room.Embedded
import androidx.room.Relation
import com.calldorado.ui.news.data.NewsItemKotlin

class TopicWithItems {
    @Embedded
    var topic: NewsTopic? = null

    @Relation(
        parentColumn = "topicId",
        entityColumn = "topicParentId"
    )
    var items: List<NewsItemKotlin>? = null
}
