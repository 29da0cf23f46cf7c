/*
 * Parses a JSON payload of news topics, stores each topic through a repository, and may then
 * request fresh headlines. The public entry point builds a repository on the IO dispatcher and
 * asks it for a table count. A callback then picks one of two private parsers. Both parsers insert
 * each topic, and one also asks the repository to drop topics that are absent from the payload.
 * After that, a refresh check decides whether to record a send time and fire the headlines
 * request.
 */
package com.calldorado.ui.news.data

import android.content.Context
import com.calldorado.CalldoradoApplication
import com.calldorado.log.ClogLogger
import com.calldorado.receivers.chain.HeadlinesReceiver
import com.calldorado.ui.news.NewsHelper
import com.calldorado.ui.news.db.NewsRepositoryKotlin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.json.JSONObject

@Suppress("StaticFieldLeak")
abstract class NewsTopicSync {
    companion object {
        val TAG: String = NewsTopicSync::class.java.simpleName

        /**
         * Collects ids in payload order, so topics "a" then "b" pass ["a","b"] to
         * deleteNonPresentTopic. On a JSONException, the early return skips that deletion, but
         * topics inserted before the bad entry stay stored.
         */
        private suspend fun insertTopicList(data: JSONObject, newsRepository: NewsRepositoryKotlin) {
            val topicIds: MutableList<String> = ArrayList()
            try {
                // A payload without the "livenews-topic" key throws here, so nothing is inserted
                // and nothing is deleted.
                val jsonArray = data.getJSONArray("livenews-topic")
                for (i in 0 until jsonArray.length()) {
                    val topicEntity = TopicEntity(
                        jsonArray.getJSONObject(i).get("topic-id").toString(),
                        jsonArray.getJSONObject(i).get("topic-name").toString()
                    )
                    topicIds.add(topicEntity.topicId)
                    newsRepository.insertTopic(topicEntity)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                return
            }
            // This runs only when parsing finished, so it gets every id that was sent.
            newsRepository.deleteNonPresentTopic(topicIds)
        }

        /**
         * Parses the same way as insertTopicList but keeps no id list and deletes nothing. A
         * JSONException ends the loop and keeps any earlier inserts.
         */
        private suspend fun insertTopics(data: JSONObject, newsRepository: NewsRepositoryKotlin) {
            try {
                val jsonArray = data.getJSONArray("livenews-topic")
                for (i in 0 until jsonArray.length()) {
                    val topicEntity = TopicEntity(
                        jsonArray.getJSONObject(i).get("topic-id").toString(),
                        jsonArray.getJSONObject(i).get("topic-name").toString()
                    )
                    newsRepository.insertTopic(topicEntity)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * Returns at once because the work runs in a fresh scope that is not tied to any
         * lifecycle. Two calls can therefore run at the same time.
         */
        fun insertOrUpdateTopics(data: JSONObject, context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                val newsRepository = NewsRepositoryKotlin(context)
                // Only a payload whose string form is exactly "{}" counts as empty. It is logged
                // rather than parsed.
                if (data.toString() != "{}") {

                    newsRepository.checkIfTableEmpty(object : NewsRepositoryKotlin.OnIsTableEmptyComplete {
                        override fun onIsTableEmpty(isEmpty: Long?) {
                            // A null or nonzero count stores each topic and then hands the
                            // collected id list to the repository; only a zero count skips the
                            // list step.
                            // The topics are stored before the headline request below, which
                            // asks for the stored topics.
                            if (isEmpty == null || isEmpty != 0L) {
                                // runBlocking lets the non-suspending callback call the suspend
                                // parser. It holds the callback's thread until every insert
                                // finishes.
                                runBlocking {
                                    insertTopicList(data, newsRepository)
                                }
                            } else {
                                runBlocking {
                                    insertTopics(data, newsRepository)
                                }
                            }
                        }
                    })
                } else {
                    ClogLogger.logDebug(
                        TAG,
                        "data: $data"
                    )
                }
                ClogLogger.logDebug("NewsDebug", "insertOrUpdateTopics: should trigger get headline list  = showUpdateNews = ${NewsHelper.isRefreshDue(context)}")
                // This runs whatever the payload was, after the topic inserts above.
                if (NewsHelper.isRefreshDue(context)) {
                    // The send time is stamped before the request goes out, so it is recorded even
                    // if the request fails.
                    CalldoradoApplication.getInstance(context).configs.communicationConfig.lastTimeTopicSend = System.currentTimeMillis()
                    HeadlinesReceiver.sendHeadlinesRequest(context)
                }
            }
        }
    }
}
