/*
 * Syncs a JSON payload of news topics into the local topic table on background coroutines, then
 * may start a headline list fetch. launch starts insertOrUpdateTopics, which asks the repository
 * whether the table is empty and passes a TableEmptyCallback. The callback chooses between a plain
 * insert and an insert that also prunes. The headline step runs right after the table check is
 * requested and does not wait for the coroutine the callback starts, so it may run before, during
 * or after the topic writes.
 */
package unnamed

import android.content.Context
import com.appvestor.logging.sdk.ALog
import com.calldorado.CalldoradoApplication
import com.calldorado.ui.news.db.NewsRepositoryKotlin
import com.calldorado.util.workmanagers.CalldoradoCommunicationCoroutineWorker
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class NewsTopicUpdater {
    companion object {
        val TAG: String = NewsTopicUpdater::class.java.simpleName

        /**
         * Fire-and-forget: each call builds a new scope and keeps no Job, so callers cannot cancel
         * or await the work.
         */
        fun launch(data: JSONObject, context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                insertOrUpdateTopics(data, context)
            }
        }

        private suspend fun insertOrUpdateTopics(data: JSONObject, context: Context) {
            val newsRepositoryKotlin = NewsRepositoryKotlin(context)

            // Compares the serialized object with "{}" to catch a payload with no keys; such a
            // payload is only logged and the table is left untouched.
            if (data.toString() != "{}") {
                newsRepositoryKotlin.isTableEmpty(
                    TableEmptyCallback(
                        data,
                        newsRepositoryKotlin
                    )
                )
            } else {
                ALog.d(TAG, "data: $data")
            }

            ALog.d(
                "NewsDebug",
                "insertOrUpdateTopics: should trigger get headline list  = showUpdateNews = ${NewsUpdateUtil.showUpdateNews(
                    context
                )}"
            )

            // Decided apart from the payload, so this runs even when data is empty. The request
            // time is stored before the worker is started.
            if (NewsUpdateUtil.showUpdateNews(context)) {
                CalldoradoApplication.getInstance(context)
                    .configs()
                    .newsConfig()
                    .setHeadlineRequestTime(System.currentTimeMillis())
                CalldoradoCommunicationCoroutineWorker.startWorker(
                    context,
                    NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.LiveNewsHeadlineList("ArticlesReceiver")
                )
            }
        }

        /**
         * Path for a table that already has rows. Each topic is inserted and its id is kept. For
         * example, with A and B stored and B and C sent, B and C are inserted and A is then
         * deleted. A JSONException returns early, so rows inserted before it stay and nothing is
         * deleted.
         */
        private suspend fun collectAndInsertTopics(
            data: JSONObject,
            newsRepositoryKotlin: NewsRepositoryKotlin
        ) {
            var newsTopicsInServer = ArrayList<String>()
            try {
                val jsonArray: JSONArray = data.getJSONArray("livenews-topic")
                for (i: Int in 0 until jsonArray.length()) {
                    val newsTopic = NewsTopic(
                        jsonArray.getJSONObject(i).get("topic-id").toString(),
                        jsonArray.getJSONObject(i).get("topic-name").toString()
                    )
                    newsTopicsInServer.add(newsTopic.topicId())
                    newsRepositoryKotlin.insertTopic(newsTopic)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                return
            }
            // Runs only when parsing finished, with every id that was sent.
            newsRepositoryKotlin.deleteNonPresentTopics(newsTopicsInServer)
        }

        /**
         * Path for an empty table, where there is nothing to prune. On a JSON error, items before
         * the bad one stay inserted and the rest are skipped.
         */
        private suspend fun insertTopics(
            data: JSONObject,
            newsRepositoryKotlin: NewsRepositoryKotlin
        ) {
            try {
                val jsonArray: JSONArray = data.getJSONArray("livenews-topic")
                for (i: Int in 0 until jsonArray.length()) {
                    val newsTopic = NewsTopic(
                        jsonArray.getJSONObject(i).get("topic-id").toString(),
                        jsonArray.getJSONObject(i).get("topic-name").toString()
                    )
                    newsRepositoryKotlin.insertTopic(newsTopic)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        class TableEmptyCallback(
            private val data: JSONObject,
            private val newsRepositoryKotlin: NewsRepositoryKotlin,
        ) : NewsRepositoryKotlin.OnIsTableEmptyComplete {
            override fun onTableEmptyChecked(rowCount: Long?) {
                // A null count is handled like a non-empty table, so it takes the path that also
                // deletes topics missing from the payload.
                if (rowCount != null && rowCount == 0L) {
                    CoroutineScope(Dispatchers.IO).launch {
                        insertTopics(data, newsRepositoryKotlin)
                    }
                } else {
                    CoroutineScope(Dispatchers.IO).launch {
                        collectAndInsertTopics(data, newsRepositoryKotlin)
                    }
                }
            }
        }
    }
}
