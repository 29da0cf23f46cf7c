/*
 * Parses a JSON news payload and stores each headline through NewsRepositoryKotlin on a background
 * IO coroutine. launchInsert is the only public entry point. It starts a coroutine that passes the
 * payload to insertNewsIfPresent, which skips null or empty objects and otherwise hands off to
 * insertNews. insertNews walks each topic in the livenews-headline array and each headline inside
 * it. It builds one NewsItemKotlin per headline, tagged with the topic id.
 */
package unnamed

import android.content.Context
import com.appvestor.logging.sdk.ALog
import com.calldorado.ui.news.data.NewsItemKotlin
import com.calldorado.ui.news.db.NewsRepositoryKotlin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

abstract class NewsInserter {
    companion object NewsInserterHelper {
        val TAG: String = NewsInserter::class.java.simpleName

        private suspend fun insertNewsIfPresent(data: JSONObject?, context: Context) {
            // An object with no keys serializes to "{}", so that case is treated like null and is
            // only logged.
            if (data != null && data.toString() != "{}") {
                insertNews(data, context)
            } else {
                ALog.d(TAG, "data: $data")
            }
        }

        private suspend fun insertNews(data: JSONObject, context: Context) {
            ALog.d("NewsDebug", "insert: inserting news into DB")
            val newsRepositoryKotlin = NewsRepositoryKotlin(context)
            // A missing key or wrong type throws JSONException, which ends both loops at once.
            // Headlines inserted before the failure are not rolled back here, and the rest are
            // skipped.
            try {
                val livenewsHeadlineJsonArray = data.getJSONArray("livenews-headline")
                for (i in 0 until livenewsHeadlineJsonArray.length()) {
                    // topic-id is read once per topic and attached to every headline under it.
                    val topicId = livenewsHeadlineJsonArray.getJSONObject(i).get("topic-id").toString()
                    val arrayItem = livenewsHeadlineJsonArray.getJSONObject(i).getJSONArray("headline")
                    for (j in 0 until arrayItem.length()) {
                        val reiteration = arrayItem.getJSONObject(j)
                        val headlineId = reiteration.getString("headline-id")
                        val title = reiteration.getString("title")
                        val description = reiteration.getString("description")
                        val contentLink = ""
                        val providerHeadlineUrl = reiteration.getString("provider-headline-url")
                        val imageUrl = reiteration.getString("image-url")
                        val publishedTimestamp = reiteration.getString("published-timestamp")
                        val countryId = reiteration.getString("country-id")
                        val createTimestamp = reiteration.getString("create-timestamp")
                        val locale = reiteration.getString("locale")
                        val sourceName = reiteration.getString("source-name")
                        val sourceHeadlineUrl = reiteration.getString("source-headline-url")
                        val item = NewsItemKotlin(headlineId, title, description, contentLink, providerHeadlineUrl, imageUrl,
                            publishedTimestamp, countryId, createTimestamp, locale,
                            NewsSource(sourceName, sourceHeadlineUrl), topicId)
                        // Each headline gets its own repository call, so two topics with three
                        // headlines each give six calls.
                        newsRepositoryKotlin.insertNews(item)
                    }
                }
            } catch (e: JSONException) {
                // The exception is only printed, so callers get no signal that parsing stopped
                // early.
                e.printStackTrace()
            }
        }

        /**
         * Returns at once, and the work runs on Dispatchers.IO in a new scope that nothing keeps.
         * It cannot be cancelled from here and does not end with the caller.
         */
        fun launchInsert(data: JSONObject, context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                insertNewsIfPresent(data, context)
            }
        }
    }
}
