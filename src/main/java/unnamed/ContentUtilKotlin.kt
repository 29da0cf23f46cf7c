/*
 * Processes an article response on an IO coroutine. For each entry in its article array, it saves
 * the cleaned content under the entry's headline-id and notifies the article listener. A null or
 * empty payload reports a fetch failure instead.
 */
package unnamed

import android.content.Context

import com.calldorado.log.ClogLogger
import com.calldorado.receivers.chain.ArticleListReceiver
import com.calldorado.ui.news.db.NewsRepositoryKotlin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

abstract class ContentUtilKotlin {
    companion object {
        val TAG = ContentUtilKotlin::class.java.simpleName

        fun fetchArticles(data: JSONObject, context: Context) {
            // Each call launches on a fresh scope, so fetchArticles returns before any parsing
            // happens.
            CoroutineScope(Dispatchers.IO).launch {
                handleResponse(data, context)
            }
        }

        private suspend fun handleResponse(data: JSONObject?, context: Context) {
            // A string of "{}" means an object with no keys, which takes the same failure path as
            // null.
            if (data != null && data.toString() != "{}") {
                processArticles(data, context)
            } else {
                ArticleListReceiver.articleListener?.onFetchFailed()
                ClogLogger.logDebug(TAG, "data: $data")
            }
        }

        private suspend fun processArticles(data: JSONObject, context: Context) {
            val newsRepositoryKotlin = NewsRepositoryKotlin(context)
            try {
                val array = data.getJSONArray("article")
                for (i in 0 until array.length()) {
                    val content = cleanContent(array.getJSONObject(i)["content"].toString())
                    val id = array.getJSONObject(i)["headline-id"].toString()
                    newsRepositoryKotlin.updateNewsContent(id, content)
                    ArticleListReceiver.articleListener?.onTopicFetched(content)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // Strips ad markers and spaces the remaining lines apart.
        private fun cleanContent(content: String): String {
            // Markers are removed before newlines are expanded, so "a\nAD\nb\nc" becomes "ab\nc"
            // and then "ab \n \nc".
            return content.replace("\nADVERTISEMENT\n", "")
                .replace("\nAD\n", "")
                .replace("\n", " \n \n")
        }
    }
}
