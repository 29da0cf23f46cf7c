/*
 * Takes a JSON payload of news articles and, on an IO coroutine, stores each article's cleaned
 * content against its headline id, then passes that content to the app's topic listener. fetch
 * returns at once. processData treats a null or empty object as finished, and insertArticles walks
 * the article array.
 */
package unnamed

import android.content.Context
import com.appvestor.logging.sdk.ALog
import com.calldorado.CalldoradoApplication
import com.calldorado.ui.news.db.NewsRepositoryKotlin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

abstract class NewsFetcher {
    companion object {
        val TAG: String = NewsFetcher::class.java.simpleName

        fun fetch(data: JSONObject, context: Context) {
            // A new scope is created on each call, so callers cannot wait on or cancel the work.
            CoroutineScope(Dispatchers.IO).launch {
                processData(data, context)
            }
        }

        private suspend fun processData(data: JSONObject?, context: Context) {
            // An object with no keys prints as {}, so an empty payload signals completion instead
            // of inserting anything.
            if (data == null || data.toString() == "{}") {
                CalldoradoApplication.topicActionListener?.onTopicDone()
                ALog.d(TAG, "data: $data")
                return
            }
            insertArticles(data, context)
        }

        private suspend fun insertArticles(data: JSONObject, context: Context) {
            val newsRepository = NewsRepositoryKotlin(context)
            try {
                val articleDataArray = data.getJSONArray("article")

                for (i in 0 until articleDataArray.length()) {
                    val articleData = articleDataArray.getJSONObject(i)
                    val cleanedContent = cleanContent(articleData["content"].toString())
                    val headlineId = articleData["headline-id"].toString()
                    newsRepository.updateNewsContent(headlineId, cleanedContent)
                    CalldoradoApplication.topicActionListener?.onTopicAction(
                        cleanedContent
                    )
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // Strips ad marker lines and spaces out the remaining line breaks
        private fun cleanContent(htmlContent: String): String {
            return htmlContent.replace(oldValue = "\nADVERTISEMENT\n", newValue = "")
                .replace(oldValue = "\nAD\n", newValue = "")
                .replace(oldValue = "\n", newValue = " \n \n")
        }
    }
}
