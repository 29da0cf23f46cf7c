/*
 * Turns a news JSON payload into stored headline records off the caller's thread. importNews
 * launches a coroutine on the IO dispatcher, and checkAndImport stops at a null or empty payload.
 * insertNewsItems then walks each topic's headline array, building one NewsItemKotlin with its
 * NewsSource per headline and handing it to a NewsRepositoryKotlin created for this import.
 */
package unnamed

import android.content.Context

import com.calldorado.ui.news.data.NewsItemKotlin
import com.calldorado.ui.news.db.NewsRepositoryKotlin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

abstract class NewsJsonImporter {

    companion object {
        private val TAG = NewsJsonImporter::class.java.simpleName

        fun getTag(): String {
            return TAG
        }

        /**
         * Returns at once. The new scope is not kept anywhere, so the caller cannot cancel or
         * await the import.
         */
        fun importNews(data: JSONObject, context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                checkAndImport(data, context)
            }
        }

        // Only logs when the payload is missing or an empty JSON object
        private suspend fun checkAndImport(data: JSONObject?, context: Context) {
            // A JSONObject with no keys serializes to "{}", so this check catches an empty object.
            // The nullable parameter lets a null payload take the same early return.
            if (data == null || data.toString() == "{}") {
                DebugLog.log(getTag(), "data: $data")

                return
            }
            insertNewsItems(data, context)
        }

        private suspend fun insertNewsItems(data: JSONObject, context: Context) {
            var db: NewsRepositoryKotlin
            DebugLog.log("NewsDebug", "insert: inserting news into DB")
            db = NewsRepositoryKotlin(context)
            try {
                // Expected shape is a "livenews-headline" array of topics, each with a "topic-id"
                // and a "headline" array. Every headline in a topic gets that topic's id.
                val jsonArray = data.getJSONArray("livenews-headline")
                for (i in 0 until jsonArray.length()) {
                    // Using get(...).toString() accepts a numeric or string topic-id; for example,
                    // 7 is stored as "7".
                    val topicId = jsonArray.getJSONObject(i).get("topic-id").toString()
                    val jsonArray2 = jsonArray.getJSONObject(i).getJSONArray("headline")
                    for (i1 in 0 until jsonArray2.length()) {
                        val headlineId = jsonArray2.getJSONObject(i1).getString("headline-id")
                        val title = jsonArray2.getJSONObject(i1).getString("title")
                        val description = jsonArray2.getJSONObject(i1).getString("description")
                        val longDescription = ""
                        val sourceHeadlineUrl = jsonArray2.getJSONObject(i1)
                            .getString("provider-headline-url")
                        val imageUrl = jsonArray2.getJSONObject(i1).getString("image-url")
                        val publishedTimestamp =
                            jsonArray2.getJSONObject(i1).getString("published-timestamp")
                        val countryId = jsonArray2.getJSONObject(i1).getString("country-id")
                        val createTimestamp =
                            jsonArray2.getJSONObject(i1).getString("create-timestamp")
                        val locale = jsonArray2.getJSONObject(i1).getString("locale")
                        val sourceTitle = jsonArray2.getJSONObject(i1).getString("source-name")
                        val sourceUrl = jsonArray2.getJSONObject(i1).getString("source-headline-url")
                        val newsSource = NewsSource(
                            sourceTitle,
                            sourceUrl
                        )
                        val newsItem = NewsItemKotlin(
                            headlineId,
                            title,
                            description,
                            longDescription,
                            sourceHeadlineUrl,
                            imageUrl,
                            publishedTimestamp,
                            countryId,
                            createTimestamp,
                            locale,
                            newsSource,
                            topicId
                        )
                        // Items are inserted one by one as they are built. A missing key or wrong
                        // type in a later headline ends both loops, leaving earlier items already
                        // stored.
                        db.insert(newsItem)
                    }
                }
            } catch (e: JSONException) {
                // Parse errors are only printed, so importNews's caller gets no signal of success
                // or failure.
                e.printStackTrace()
            }

    }
}
}
