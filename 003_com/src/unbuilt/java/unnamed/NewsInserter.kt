/*
 * Parses a news JSON payload and stores each headline through a news repository on a background IO
 * coroutine. insertNews is the entry point: it launches the work and returns at once. The work
 * skips a null or empty object, then walks each topic under livenews-headline and each headline
 * inside it, inserting one item per headline tagged with that topic's id. A JSON error stops the
 * walk, but items inserted before it stay stored.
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

    companion object {
        private val TAG: String = NewsInserter::class.java.simpleName

        fun getTag(): String {
            return TAG
        }

        fun insertNews(data: JSONObject, context: Context) {
            // A fresh scope is made for each call and not kept, so the caller cannot await or
            // cancel this work.
            CoroutineScope(Dispatchers.IO).launch {
                insertIfNotEmpty(data, context)
            }
        }

        // An empty JSON object carries no news, so nothing is stored.
        private suspend fun insertIfNotEmpty(data: JSONObject?, context: Context) {
            // A null payload is logged as well, and comparing the text with {} catches an object
            // that has no keys.
            if (data != null && data.toString() != "{}") {
                insertNewsItems(data, context)
            } else ALog.d(getTag(), "data: $data")
        }

        private suspend fun insertNewsItems(data: JSONObject, context: Context){
            ALog.d("NewsDebug", "insert: inserting news into DB")
            val newsRepository = NewsRepositoryKotlin(context)
            try {
                val topics = data.getJSONArray("livenews-headline")
                for (i in 0 until topics.length()) {
                    // The topic id is read as a raw value and turned into text, so a numeric id
                    // such as 12 becomes "12".
                    val topicId = topics.getJSONObject(i)["topic-id"].toString()
                    val headlines = topics.getJSONObject(i).getJSONArray("headline")
                    for (j in 0 until headlines.length()) {
                        val headline = headlines.getJSONObject(j)
                        // Each headline is inserted on its own, and getString throws on any
                        // missing key, which ends both loops.
                        newsRepository.insertNews(
                            NewsItemKotlin(
                                headline.getString("headline-id"),
                                headline.getString("title"),
                                headline.getString("description"),
                                "",
                                headline.getString("provider-headline-url"),
                                headline.getString("image-url"),
                                headline.getString("published-timestamp"),
                                headline.getString("country-id"),
                                headline.getString("create-timestamp"),
                                headline.getString("locale"),
                                NewsSource(
                                    headline.getString("source-name"),
                                    headline.getString("source-headline-url")
                                ),
                                topicId
                            )
                        )
                    }
                }
            } catch (e: JSONException) {
                // The error is only printed, so insertNews gives its caller no sign of a partial
                // or failed insert.
                e.printStackTrace()
            }
        }
    }
}
