/*
 * Stores news topics from a JSON payload in the background through NewsRepositoryKotlin, then
 * sends the headline-list broadcast. processInBackground starts an IO coroutine that runs
 * processData, which asks the repository whether its table is empty and hands the answer to
 * IsEmptyCallback. A zero answer only inserts the topics from the "livenews-topic" array, while
 * any other answer, null included, inserts them and then deletes stored topics whose ids were not
 * sent.
 */
package unnamed

import android.content.Context
import com.calldorado.receivers.chain.HeadlineListBroadcaster
import com.calldorado.ui.news.data.TopicItemKotlin
import com.calldorado.ui.news.db.NewsRepositoryKotlin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

abstract class TopicUtil {

    companion object {
        private val TAG = TopicUtil::class.java.simpleName

        fun processInBackground(data: JSONObject, context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                processData(data, context)
            }
        }

        private suspend fun processData(data: JSONObject, context: Context) {
            val newsRepository = NewsRepositoryKotlin(context)
            // An empty JSON object skips the repository and is only logged.
            if (data.toString() != "{}") {
                newsRepository.isTableEmpty(IsEmptyCallback(data, newsRepository))
            } else {
                DebugLogger.d(TAG, "data: $data")
            }

            // Sent in both branches, right after isTableEmpty is called rather than from the
            // callback, so it does not wait for the topic coroutines launched there.
            HeadlineListBroadcaster.sendHeadlineListBroadcast(context)
        }

        private class IsEmptyCallback(
            private val data: JSONObject,
            private val newsRepository: NewsRepositoryKotlin
        ) :
            NewsRepositoryKotlin.OnIsTableEmptyComplete {
            override fun onComplete(isEmpty: Long?) {
                // Only an exact 0 counts as empty: null or 3 goes to saveTopics, 0 goes to
                // processTopics.
                if (isEmpty == null || isEmpty != 0L) { // not empty
                    CoroutineScope(Dispatchers.IO).launch {
                        saveTopics(data, newsRepository)
                    }
                } else { //empty
                    CoroutineScope(Dispatchers.IO).launch {
                        processTopics(data, newsRepository)
                    }
                }
            }
        }

        private suspend fun processTopics(data: JSONObject, newsRepository: NewsRepositoryKotlin) {
            try {
                // A missing array, or an entry without topic-id or topic-name, throws
                // JSONException, and topics inserted before that entry stay stored.
                val rootObj = data.getJSONArray("livenews-topic")
                for (i in 0 until rootObj.length()) {
                    val newTopic = TopicItemKotlin(
                        rootObj.getJSONObject(i).get("topic-id").toString(),
                        rootObj.getJSONObject(i).get("topic-name").toString()
                    )
                    newsRepository.insertTopic(newTopic)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        private suspend fun saveTopics(data: JSONObject, newsRepository: NewsRepositoryKotlin) {
            val ids: MutableList<String> = ArrayList()
            try {
                val rootObj = data.getJSONArray("livenews-topic")
                for (i in 0 until rootObj.length()) {
                    val newTopic = TopicItemKotlin(
                        rootObj.getJSONObject(i).get("topic-id").toString(),
                        rootObj.getJSONObject(i).get("topic-name").toString()
                    )
                    // Ids are collected in array order, so deleteNonPresentTopics keeps exactly
                    // the topics this payload listed.
                    ids.add(newTopic.topicId)
                    newsRepository.insertTopic(newTopic)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                return
            }

            // ids holds every topic sent; a parse failure returns above and deletes nothing.
            newsRepository.deleteNonPresentTopics(ids)
        }

        /**
         * Exposes the class's simple name, the same tag used for logging.
         */
        fun getTag(): String {
            return TAG
        }
    }
}
