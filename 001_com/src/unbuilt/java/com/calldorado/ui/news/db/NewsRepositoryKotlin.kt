/*
 * Wraps the topic and news DAOs of NewsDatabaseKotlin so callers can insert, query, count and
 * prune topics and news items. Building it with a Context fetches both DAOs, while the no-arg
 * constructor leaves them null, so each method then does nothing or passes null. Callback reads
 * run in a new coroutine on Dispatchers.IO and call the listener on that background thread, while
 * suspend functions call their listener inline in the caller's coroutine.
 */
package com.calldorado.ui.news.db

import android.content.Context
import com.calldorado.ui.news.data.NewsItemKotlin
import com.calldorado.ui.news.data.TopicItemKotlin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.TopicWithNews

class NewsRepositoryKotlin() {

    constructor(context: Context) : this() {

        val db = NewsDatabaseKotlin.getDatabase(context)

        // The !! throws if the database hands back a null DAO, so construction fails instead of
        // leaving a half-set repository.
        newsDao = db.newsDao()!!
        topicsDao = db.topicsDao()!!


    }

    private var newsDao: NewsDaoKotlin? = null
    /**
     * Other code can read this DAO but cannot replace it; only the Context constructor assigns it.
     */
    var topicsDao: TopicsDaoKotlin? = null
        private set

    suspend fun insertTopic(topicItemKotlin: TopicItemKotlin) {
        topicsDao?.insertTopics(topicItemKotlin)
    }

    interface OnGetTopicWithNewsComplete {
        fun onResult(topicWithArticles: List<TopicWithNews>?)
    }

    interface OnGetTopicComplete {
        fun onResult(topicItemKotlin: TopicItemKotlin?)
    }

    interface OnGetAllTopicsCompleteTest {
        fun onResult(topics: List<TopicItemKotlin>)
    }

    interface OnGetAllTopics {
        fun onResult(topics: List<String>?)
    }

    interface OnIsTableEmptyComplete {
        fun onResult(isEmpty: Long?)
    }

    fun getTopicWithNews(
        topicId: String,
        onComplete: OnGetTopicWithNewsComplete?
    ) {
        // Each call creates a scope tied to no lifecycle, so the job is not cancelled with the
        // caller.
        CoroutineScope(Dispatchers.IO).launch {
            onComplete?.onResult(topicsDao?.getTopicWithRelations(topicId))
        }
    }

    fun getTopic(
        id: String,
        onComplete: OnGetTopicComplete?
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            onComplete?.onResult(topicsDao?.getTopicById(id))
        }
    }

    fun getAllTopics(
        onComplete: OnGetAllTopicsCompleteTest?
    ) {
        // If topicsDao is null or its query returns null, onResult is never called, unlike
        // getTopic, which passes null through.
        CoroutineScope(Dispatchers.IO).launch {
            (topicsDao?.getAllTopics() as List<TopicItemKotlin>?)?.let { onComplete?.onResult(it) }
        }
    }

    suspend fun isTableEmpty(
        onComplete: OnIsTableEmptyComplete?
    ) {
        onComplete?.onResult(topicsDao?.getTopicCount())
    }

    suspend fun deleteNonPresentTopic(topicList: List<String>) {
        topicsDao?.deleteTopicsNotIn(topicList)
    }

    /**
     * Not suspend and not launched, so the query runs on whatever thread calls it.
     */
    fun getAllTopicIds(): List<String>? {
        return topicsDao?.getTopicIds()
    }


    suspend fun insertNews(newsItemKotlin: NewsItemKotlin) {
        newsDao?.insertNewsItems(newsItemKotlin)
    }

    suspend fun updateNewsContent(headlineId: String, content: String) {
        newsDao?.updateContent(headlineId, content)
    }

    interface OniSMoreThanSpecificNumOfNewsInDatabase {
        fun onResult(numOfRows: Long?)
    }

    suspend fun isMoreThanSpecificNumOfNewsInDatabase(
        onComplete: OniSMoreThanSpecificNumOfNewsInDatabase?
    ) {
        onComplete?.onResult(newsDao?.getNewsItemCount())
    }

    interface OnGetAllTopicsWithALotArticles {
        fun onResult(numOfArticles: Long?)
    }

    suspend fun getAllTopics(
        onComplete: OnGetAllTopics?
    ) {
        onComplete?.onResult(topicsDao?.getTopicIdList())
    }

    suspend fun getAllTopicsWithMoreNumOfArticles(
        onComplete: OnGetAllTopicsWithALotArticles?,
        num: String?
    ) {
        // num!! throws a NullPointerException for a null num before the DAO is reached.
        onComplete?.onResult(newsDao?.getCountByTopicParentId(num!!))
    }

    suspend fun getTopicNewsLimited(topicId: String, limitOrderSQL: Long) {
        newsDao?.deleteOldestByTopic(topicId, limitOrderSQL)

    }


}
