/*
 * Parses a JSON headline payload into news items and stores them through the news repository on a
 * background IO coroutine. insert launches the work and returns at once, insertSafely drops null
 * or empty objects after logging them, and insertHeadlines walks each topic's headline array.
 * Every stored item carries the id of the topic it was listed under. A JSONException stops
 * processing, so headlines handled before the bad entry remain stored while later ones are
 * skipped.
 */
package com.calldorado.ui.news.data

import android.content.Context
import com.calldorado.log.ClogLogger
import com.calldorado.ui.news.db.NewsRepositoryKotlin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

abstract class HeadlineUtil {
    companion object {
        val TAG: String = HeadlineUtil::class.java.simpleName


        fun insert(data: JSONObject, context: Context) {
            // A fresh scope is made per call and not kept, so the caller cannot cancel or await
            // the job and insert returns before any row is written.
            CoroutineScope(Dispatchers.IO).launch {
                insertSafely(data, context)
            }
        }

        private suspend fun insertSafely(data: JSONObject?, context: Context){
            // Empty payloads are only logged, not stored
            if (data != null && data.toString() != "{}") {
                insertHeadlines(data, context)
            } else {
                ClogLogger.logDebug(TAG, "data: $data")
            }
        }

        private suspend fun insertHeadlines(data: JSONObject, context: Context) {
            ClogLogger.logDebug("NewsDebug", "insert: inserting news into DB")
            val newsRepositoryKotlin = NewsRepositoryKotlin(context)
            try {
                // A payload without this array throws here, so nothing at all is inserted.
                val topics = data.getJSONArray("livenews-headline")
                for (i in 0 until topics.length()) {
                    val jsonObject: JSONObject = topics.getJSONObject(i)
                    // The id is read generically and converted with toString, so a numeric id such
                    // as 7 is stored as "7".
                    val id = jsonObject["topic-id"].toString()

                    val jsonArray = jsonObject.getJSONArray("headline")
                    for (j in 0 until jsonArray.length()) {
                        val innerJsonObject = jsonArray.getJSONObject(j)

                        val news = NewsItemKotlin(
                            innerJsonObject.getString("headline-id"),//id
                            innerJsonObject.getString("title"), //title
                            innerJsonObject.getString("description"), //description
                            "",
                            innerJsonObject.getString("provider-headline-url"),//providerHeadlineUrl
                            innerJsonObject.getString("image-url"), //imageUrl
                            innerJsonObject.getString("published-timestamp"),//publishedTimestamp
                            innerJsonObject.getString("country-id"),//countryId
                            innerJsonObject.getString("create-timestamp"),//createTimestamp
                            innerJsonObject.getString("locale"),//locale
                            NewsSource(//source
                                innerJsonObject.getString("source-name"), //name
                                innerJsonObject.getString("source-headline-url") //url
                            ),
                            id //topicId
                        )
                        newsRepositoryKotlin.insertNews(news)
                    }
                }
            } catch (e: JSONException) {
                // Items already inserted in earlier iterations are not rolled back.
                e.printStackTrace()
            }
        }

    }
}
