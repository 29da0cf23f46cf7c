/*
 * Wraps the news and topics DAOs of NewsDatabaseKotlin, exposing inserts, deletes, counts and
 * lookups for news topics and their news items. The context constructor takes both DAOs from one
 * database instance; the no-argument constructor leaves them null, so the ?.-guarded calls then do
 * nothing or pass null. Three lookups launch their own coroutine on Dispatchers.IO and report
 * through a callback interface, while the suspend methods query in the caller's coroutine and call
 * back there. A null callback is skipped, and its query is not run.
 */
package com.calldorado.ui.news.db

import android.content.Context
import com.calldorado.ui.news.data.NewsItemKotlin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.NewsTopic
import unnamed.TopicWithItems

class NewsRepositoryKotlin {
    private var newsDao: NewsDaoKotlin? = null
    var topicsDao: TopicsDaoKotlin? = null
        private set

    suspend fun insertTopic(topicItemKotlin: NewsTopic) {
        topicsDao?.insertTopics(topicItemKotlin)
    }

    /**
     * Runs on IO, the result is delivered via the callback
     */
    fun getTopicWithNews(
        topicId: String,
        onComplete: OnGetTopicWithNewsComplete?
    ) {
        // Each call creates a fresh scope tied to no lifecycle, so the callback runs on an IO
        // thread and must switch to the main thread before touching any UI.
        CoroutineScope(Dispatchers.IO).launch {
            if (onComplete != null) {
                onComplete.onTopicWithNewsLoaded(topicsDao?.getTopicsWithNews(topicId))
            }
        }
    }

    interface OnGetTopicWithNewsComplete {
        fun onTopicWithNewsLoaded(topicWithArticles: List<TopicWithItems?>?)
    }

    /**
     * Runs on IO, the result is delivered via the callback
     */
    fun getTopic(id: String, onComplete: OnGetTopicComplete?) {
        CoroutineScope(Dispatchers.IO).launch {
            if (onComplete != null) {
                onComplete.onTopicLoaded(topicsDao?.getTopicById(id))
            }
        }
    }

    interface OnGetTopicComplete {
        fun onTopicLoaded(topicItemKotlin: NewsTopic?)
    }

    fun getAllTopicItems(onComplete: OnGetAllTopicsCompleteTest?) {
        CoroutineScope(Dispatchers.IO).launch {
            if (onComplete != null) {
                // Without a DAO the callback receives null.
                onComplete.onTopicItemsLoaded(topicsDao?.getAllTopics() as List<NewsTopic>?)
            }
        }
    }

    interface OnGetAllTopicsCompleteTest {
        fun onTopicItemsLoaded(topics: List<NewsTopic>?)
    }

    /**
     * The callback gets the raw topic count rather than a boolean: 0 means the table is empty, and
     * null means there is no DAO.
     */
    suspend fun isTableEmpty(onComplete: OnIsTableEmptyComplete?) {
        if (onComplete != null) {
            onComplete.onTableEmptyChecked(topicsDao?.countTopics())
        }
    }

    interface OnIsTableEmptyComplete {
        fun onTableEmptyChecked(isEmpty: Long?)
    }

    /**
     * Unlike the other methods, a null DAO or a null result here throws instead of being ignored.
     */
    suspend fun deleteNonPresentTopics(topicList: List<String>) = topicsDao?.deleteTopicsNotIn(topicList)!!

    /**
     * This is not suspend, so the query runs on whichever thread calls it.
     */
    fun getAllTopicIds(): List<String>? {
        return topicsDao?.getTopicIds()
    }

    suspend fun insertNews(newsItem: NewsItemKotlin) {
        newsDao?.insertAll(newsItem)
    }

    suspend fun updateNewsContent(headlineId: String, content: String) {
        newsDao?.updateContent(headlineId, content)
    }

    /**
     * Passes the number of news rows in the database to the callback
     */
    suspend fun isMoreThanSpecificNumOfNewsInDatabase(onComplete: OniSMoreThanSpecificNumOfNewsInDatabase?) {
        // No limit is compared here; a count such as 42 reaches the callback unchanged, and any
        // threshold check is the callback's job.
        if (onComplete != null) {
            onComplete.onNewsRowCountLoaded(newsDao?.getCount())
        }
    }

    interface OniSMoreThanSpecificNumOfNewsInDatabase {
        fun onNewsRowCountLoaded(numOfRows: Long?)
    }

    suspend fun getAllTopics(onComplete: OnGetAllTopics?) {
        if (onComplete != null) {
            onComplete.onTopicsLoaded(topicsDao?.loadTopicIds())
        }
    }

    interface OnGetAllTopics {
        fun onTopicsLoaded(topics: List<String?>?)
    }

    /**
     * Passes the article count for [num] to the callback
     */
    suspend fun getAllTopicsWithMoreNumOfArticles(
        onComplete: OnGetAllTopicsWithALotArticles?,
        num: String?
    ) {
        if (onComplete != null) {
            // num must be non-null whenever a callback is given; with a null callback num is never
            // read.
            onComplete.onArticleCountLoaded(newsDao?.countByTopic(num!!))
        }
    }

    interface OnGetAllTopicsWithALotArticles {
        fun onArticleCountLoaded(numOfArticles: Long?)
    }

    suspend fun keepNewsLimitForTopic(topicId: String, limitOrderSQL: Long) {
        newsDao?.deleteOldest(topicId, limitOrderSQL)
    }

    constructor()

    constructor(context: Context) {
        // Both DAOs come from the instance that getDatabase returns for this context.
        val newsDatabaseKotlin = NewsDatabaseKotlin.getDatabase(context)
        newsDao = newsDatabaseKotlin.newsDao()!!
        topicsDao = newsDatabaseKotlin.topicsDao()!!
    }
}
