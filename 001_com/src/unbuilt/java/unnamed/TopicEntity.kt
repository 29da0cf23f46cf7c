/*
 * Room entity storing a topic row keyed by topicId with a nullable topicName.
 */
package unnamed

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class TopicEntity(topicId: String, topicName: String) {

    @PrimaryKey
    var topicId: String = topicId
    var topicName: String? = topicName
}
