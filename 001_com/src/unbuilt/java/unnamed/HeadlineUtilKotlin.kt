/*
 * Turns a JSON payload of live news headlines into news items and inserts them into the news
 * repository, off the main thread. saveHeadlinesAsync starts a coroutine on the IO dispatcher,
 * which passes the payload to handleData. handleData skips null or empty payloads and otherwise
 * calls parseAndSaveHeadlines. That method walks the "livenews-headline" array of topics and
 * inserts one item per headline, tagged with its topic's id.
 */
package unnamed

import android.content.Context
import com.calldorado.ui.news.data.NewsItemKotlin
import com.calldorado.ui.news.db.NewsRepositoryKotlin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Parses live news headlines from a JSON payload and stores them in the news repository.
 */
abstract class HeadlineUtilKotlin {
    companion object {
        private val TAG = HeadlineUtilKotlin::class.java.simpleName

        fun getTag(): String {
            return TAG
        }

        /**
         * Returns at once. The new CoroutineScope is not kept, so callers get no result and cannot
         * cancel the work.
         */
        fun saveHeadlinesAsync(data: JSONObject, context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                handleData(data, context)
            }
        }

        private suspend fun handleData(data: JSONObject?, context: Context) {
            // An empty object's toString is "{}", so both null and empty payloads are only logged
            // and never parsed.
            if (data != null && data.toString() != "{}") {
                parseAndSaveHeadlines(data, context)
            } else {
                ClogLogger.debug(TAG, "data: $data")
            }
        }

        private suspend fun parseAndSaveHeadlines(data: JSONObject, context: Context) {
            try {
                val newsRepositoryKotlin = NewsRepositoryKotlin(context)
                val uncategorizedTopicArrayList: JSONArray = data.getJSONArray("livenews-headline")
                for (i in 0 until uncategorizedTopicArrayList.length()) {
                    // topic-id is read with get().toString(), so a numeric id is accepted and
                    // stored as text.
                    val j_topic_id : String = uncategorizedTopicArrayList.getJSONObject(i).get("topic-id").toString()
                    val articles: JSONArray = uncategorizedTopicArrayList.getJSONObject(i).getJSONArray("headline")

                    // For example, two topics with three and two headlines give five insertNews
                    // calls, in array order.
                    for (k in 0 until articles.length()) {
                        newsRepositoryKotlin.insertNews(
                            NewsItemKotlin(
                                headlineId = articles.getJSONObject(k).getString("headline-id"),
                                title = articles.getJSONObject(k).getString("title"),
                                description = articles.getJSONObject(k).getString("description"),
                                content = "",
                                headlineUrl = articles.getJSONObject(k).getString("provider-headline-url"),
                                headlineImageUrl = articles.getJSONObject(k).getString("image-url"),
                                publishedTimestamp = articles.getJSONObject(k).getString("published-timestamp"),
                                countryId = articles.getJSONObject(k).getString("country-id"),
                                createTimestamp = articles.getJSONObject(k).getString("create-timestamp"),
                                locale = articles.getJSONObject(k).getString("locale"),
                                newsSource = NewsSource(
                                        articles.getJSONObject(k).getString("source-name"),
                                        articles.getJSONObject(k).getString("source-headline-url")
                                ),
                                topicId = j_topic_id
                            )
                        )
                    }
                }
            } catch (e: JSONException) {
                // A missing key or wrong type stops both loops at that headline. Items inserted
                // before it are not undone here, and nothing is rethrown.
                e.printStackTrace()
            }
        }
    }
}
