/*
 * Stores news removal limits from a JSON settings object in the "news_removal_preferences" shared
 * preferences, working on an IO coroutine. Each entry of "article-settings" may write
 * "total-num-news" and "num-topic-news" as longs, and later entries overwrite earlier ones under
 * the same keys.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

abstract class NewsSharedPrefUtilKotlin {

    companion object {

        private val tag = NewsSharedPrefUtilKotlin::class.java.simpleName


        fun saveSettingsAsync(data: JSONObject, context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                saveRemovalSettings(data, context)
            }
        }

        private fun saveRemovalSettings(data: JSONObject, context: Context) {
            // An empty object is ignored, leaving the stored preferences unchanged.
            if (data.toString() != "{}") {
                val prefs =
                    context.getSharedPreferences("news_removal_preferences", Context.MODE_PRIVATE)
                val editor = prefs.edit()
                try {
                    val jsonArray =
                        data.getJSONArray("article-settings")
                    (0 until jsonArray.length()).forEach { i ->
                        val totalNumNews = jsonArray.getJSONObject(i).get("total-num-news")
                        val numTopicNews = jsonArray.getJSONObject(i).get("num-topic-news")
                        // A value equal to Int 0 is skipped, so the previously stored value stays.
                        if (totalNumNews != 0) {
                            editor.putLong("total-num-news", (totalNumNews as Number).toLong())
                        }
                        if (numTopicNews != 0) {
                            editor.putLong("num-topic-news", (numTopicNews as Number).toLong())
                        }
                        // Committing per entry saves each entry synchronously on the IO thread.
                        editor.commit()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

    }

}
