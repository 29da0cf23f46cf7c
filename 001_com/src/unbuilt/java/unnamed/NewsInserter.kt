/*
 * Parses a live-news JSON payload and stores each headline in the news database on a background
 * coroutine. launchInsert is the entry point for callers and returns at once. It starts an IO
 * coroutine that runs handleData, which drops null or empty payloads and otherwise hands the
 * object to insertNews. insertNews walks the topic array and, inside each topic, its headline
 * array, turning every headline into a NewsItemKotlin tagged with that topic's id and inserting it
 * one at a time.
 */
package unnamed

import android.content.Context

import androidx.compose.runtime.internal.StabilityInferred

import com.calldorado.ui.news.data.NewsItemKotlin
import com.calldorado.ui.news.db.NewsRepositoryKotlin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

@StabilityInferred(parameters = 1)
abstract class NewsInserter {
    companion object NewsInserterCompanion {

        private val tag = NewsInserter::class.java.simpleName

        fun getTag(): String {
            return tag
        }


        /**
         * A missing key or a value of the wrong type throws JSONException, which ends both loops
         * at once. Headlines before the bad one have already been passed to db.insertNews, and the
         * rest of the payload is skipped with only a stack trace printed.
         */
        private suspend fun insertNews(data: JSONObject, context: Context) {
            try {
                ConfigManager.log("NewsDebug","insert: inserting news into DB")
                val db = NewsRepositoryKotlin(context)
                val message = data.getJSONArray("livenews-headline")
                var n = 0
                while (n < message.length()) {
                    // The topic id is read once per topic and attached to every headline under it.
                    val topicId = message.getJSONObject(n)["topic-id"].toString()
                    val array = message.getJSONObject(n).getJSONArray("headline")
                    var o = 0
                    while (o < array.length()) {
                        val obj = array.getJSONObject(o)
                        val headlineId = obj.getString("headline-id")
                        val title = obj.getString("title")
                        val desc = obj.getString("description")
                        val exp = ""
                        val url = obj.getString("provider-headline-url")
                        val mediaUrl = obj.getString("image-url")
                        val publishedTimestamp = obj.getString("published-timestamp")
                        val countryId = obj.getString("country-id")
                        val createTimestamp = obj.getString("create-timestamp")
                        val locale = obj.getString("locale")
                        val sourceName = obj.getString("source-name")
                        val sourceUrl = obj.getString("source-headline-url")
                        db.insertNews(
                            NewsItemKotlin(
                                headlineId,
                                title,
                                desc,
                                exp,
                                url,
                                mediaUrl,
                                publishedTimestamp,
                                countryId,
                                createTimestamp,
                                locale,
                                NewsSource(sourceName, sourceUrl),
                                topicId
                            )
                        )
                        o++
                    }
                    n++
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        private suspend fun handleData(data: JSONObject?, context: Context){
            // An object with no keys serializes as "{}", so a payload of {} is only logged and
            // nothing is written.
            if (data != null && data.toString()!="{}"){
                insertNews(data,context)
            }
            else{
                ConfigManager.log(tag,"data: $data")
            }
        }

        fun launchInsert(data: JSONObject, context: Context){
            // Each call makes its own scope on the IO dispatcher and returns at once. The insert
            // is not tied to any lifecycle, and its outcome is not reported back to the caller.
            CoroutineScope(Dispatchers.IO).launch{
                handleData(data, context)
            }
        }

    }


}
