/*
 * Parses a JSON topic payload, stores its topics through NewsRepositoryKotlin on Dispatchers.IO
 * coroutines, and may then queue a headline-list worker. updateTopics launches
 * insertOrUpdateTopics. That method asks the repository about the topic table and picks a path in
 * the callback: one-by-one inserts, or bulk inserts followed by pruning of absent topics. The
 * inserts run in their own launched scopes, so nothing here waits for them before the worker step.
 */
package unnamed

import android.content.Context
import com.appvestor.logging.sdk.ALog
import com.calldorado.CalldoradoApplication
import com.calldorado.ui.news.db.NewsRepositoryKotlin
import com.calldorado.util.workmanagers.CalldoradoCommunicationCoroutineWorker
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

internal sealed class NewsTopicUpdates {
    companion object TopicUpdater {
        private val TAG = NewsTopicUpdates::class.java.simpleName
        fun getTag(): String = TAG
        /**
         * Returns at once, and each call builds a new scope that is not kept, so callers can
         * neither cancel nor await the work.
         */
        fun updateTopics(data: JSONObject, context: Context) {
            val coroutineContext: CoroutineContext = Dispatchers.IO
            val repositoryScope = CoroutineScope(coroutineContext)

            repositoryScope.launch {
                insertOrUpdateTopics(data, context)
            }
        }

        private suspend fun insertOrUpdateTopics(data: JSONObject, context: Context) {
            val newsRepository =  NewsRepositoryKotlin(context)

            // Compares serialized text, so only an object with no keys skips storing. An object
            // that lacks "livenews-topic" still reaches the insert paths, where getJSONArray
            // throws a JSONException that is caught there.
            if (data.toString() != "{}") {
                val onIsTableEmptyComplete = object : NewsRepositoryKotlin.OnIsTableEmptyComplete {
                    // Only the value 0L selects insertTopicsOneByOne. Any other value, such as 3,
                    // or null selects insertTopicsBulk.
                    override fun onResult(empty: Long?) {
                        // A non-empty (or unknown) table also drops topics that are no longer sent
                        if (empty == null || empty != 0L) {
                            val coroutineContext: CoroutineContext = Dispatchers.IO
                            val repositoryScope = CoroutineScope(coroutineContext)

                            repositoryScope.launch {
                                insertTopicsBulk(
                                    data = data,
                                    newsRepository = newsRepository
                                )
                            }
                        } else {
                            val coroutineContext: CoroutineContext = Dispatchers.IO
                            val repositoryScope = CoroutineScope(coroutineContext)

                            repositoryScope.launch {
                                insertTopicsOneByOne(
                                    data = data,
                                    newsRepository = newsRepository
                                )
                            }
                        }
                    }
                }
                newsRepository.isTableEmpty(onIsTableEmptyComplete)
            } else {
                ALog.d(TAG, "data: $data")
            }
            ALog.d(
                "NewsDebug",
                "insertOrUpdateTopics: should trigger get headline list  = showUpdateNews = ${
                    NewsPrefs.showUpdateNews(context)
                }"
            )
            // Runs whether or not the payload was empty, and the timestamp is written before the
            // worker is queued.
            if (NewsPrefs.showUpdateNews(context)) {
                CalldoradoApplication.getInstance(context).settings.newsSettings.lastNewsUpdate =
                    System.currentTimeMillis()
                CalldoradoCommunicationCoroutineWorker.startWorker(
                    context,
                    NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.LiveNewsHeadlineList("ArticlesReceiver")
                )
            }
        }

        private suspend fun insertTopicsOneByOne(data: JSONObject, newsRepository: NewsRepositoryKotlin) {
            try {
                // A JSONException at any element stops the loop, but topics inserted before it
                // stay stored.
                val topics = data.getJSONArray("livenews-topic")
                for (i in 0 until topics.length()) {
                    val newsTopic =
                        NewsTopic(
                            topics.getJSONObject(i).get("topic-id")
                                .toString(),
                            topics.getJSONObject(i).get("topic-name")
                                .toString()
                        )
                    newsRepository.insertTopic(newsTopic)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        private suspend fun insertTopicsBulk(data: JSONObject, newsRepository: NewsRepositoryKotlin) {
            // Ids are collected in payload order, and duplicates are kept and passed on unchanged.
            val uniqueTopicIds: MutableList<String> = ArrayList()
            try {
                val topics = data.getJSONArray("livenews-topic")
                for (i in 0 until topics.length()) {
                    val newsTopic =
                        NewsTopic(
                            topics.getJSONObject(i).get("topic-id").toString(),
                            topics.getJSONObject(i).get("topic-name").toString()
                        )
                    uniqueTopicIds.add(newsTopic.topicId)
                    newsRepository.insertTopic(newsTopic)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                // Returning here skips deleteNonPresentTopics, so a malformed payload never
                // removes stored topics. For example, if the third of five elements lacks
                // "topic-name", the first two are inserted and nothing is deleted.
                return
            }
            // Runs only when parsing finished, using every id that was sent.
            newsRepository.deleteNonPresentTopics(uniqueTopicIds)
        }
    }
}
