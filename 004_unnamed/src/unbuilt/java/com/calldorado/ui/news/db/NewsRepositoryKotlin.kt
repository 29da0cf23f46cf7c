package com.calldorado.ui.news.db

import android.content.Context
import com.calldorado.ui.news.data.NewsItemKotlin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.NewsTopic
import unnamed.TopicWithArticles

class NewsRepositoryKotlin {

    private var newsDao: NewsDaoKotlin? = null
    private var topicsDao: TopicsDaoKotlin? = null

    constructor(context: Context) {
        val db = NewsDatabaseKotlin.getInstance(context)
        // Construction fails here if the database returns no DAO, rather than leaving a half-built
        // repository.
        this.newsDao = db.newsDao()!!
        this.topicsDao = db.topicsDao()!!
    }

    /**
     * With this constructor both DAOs stay null, so most methods skip the query and callbacks
     * receive null.
     */
    constructor()

    fun getTopicsDao(): TopicsDaoKotlin? {
        return topicsDao
    }

    suspend fun insertTopic(topicItemKotlin: NewsTopic) {
        topicsDao?.insert(topicItemKotlin)
    }

    fun getTopicWithNews(topicId: String, onComplete: OnGetTopicWithNewsComplete?) {
        // Each call starts its own scope on the IO dispatcher, so the callback runs on a
        // background thread, not the caller's.
        val corout = CoroutineScope(Dispatchers.IO)
        corout.launch {
            // A null callback skips the query entirely, since nobody would receive its result.
            onComplete?.let {
                val topicsList = topicsDao?.getTopicWithNews(topicId)
                onComplete.onTopicWithNews(topicsList)
            }
        }
    }

    fun getTopic(id: String, onComplete: OnGetTopicComplete?) {
        val corout = CoroutineScope(Dispatchers.IO)
        corout.launch {
            onComplete?.let {
                val topic: NewsTopic? = topicsDao?.getTopic(id)
                onComplete.onTopic(topic)
            }
        }
    }

    fun getAllTopics(onComplete: OnGetAllTopicsCompleteTest?) {
        val corout = CoroutineScope(Dispatchers.IO)
        corout.launch {
            onComplete?.let {
                val topicsList = topicsDao?.getAllTopicItems() as List<NewsTopic>
                onComplete.onTopicsLoaded(topicsList)
            }
        }
    }

    /**
     * The callback receives the raw row count, not a flag; zero means the topics table is empty.
     */
    suspend fun isTableEmpty(onComplete: OnIsTableEmptyComplete?) {
        onComplete?.let {
            val isTopicsTableEmpty: Long? = topicsDao?.getTopicCount()
            onComplete.onResult(isTopicsTableEmpty)
        }
    }

    suspend fun deleteNonPresentTopic(topicList: List<String>) {
        topicsDao?.deleteNonPresentTopics(topicList)!!
    }

    /**
     * Unlike the launch-based readers, this queries on the calling thread.
     */
    fun getAllTopicIds(): List<String>? {
        return topicsDao?.getAllTopicIds()
    }

    suspend fun insertNews(newsItemKotlin: NewsItemKotlin) {
        newsDao?.insert(newsItemKotlin)
    }

    suspend fun updateNewsContent(headlineId: String, content: String) {
        newsDao?.updateContent(headlineId, content)
    }

    suspend fun isMoreThanSpecificNumOfNewsInDatabase(onComplete: OniSMoreThanSpecificNumOfNewsInDatabase?) {
        onComplete?.let {
            val rowCount: Long? = newsDao?.getNewsCount()
            onComplete.onRowCount(rowCount)
        }
    }

    suspend fun getAllTopics(onComplete: OnGetAllTopics?) {
        onComplete?.let {
            val topicList: List<String>? = topicsDao?.getTopicIds()
            onComplete.onTopicsLoaded(topicList)
        }
    }

    /**
     * num is read only when a callback is given, and it must then be non-null.
     */
    suspend fun getAllTopicsWithMoreNumOfArticles(onComplete: OnGetAllTopicsWithALotArticles?, num: String?){
        onComplete?.let {
            val articleCount: Long? = newsDao?.getArticleCount(num!!)
            onComplete.onArticleCount(articleCount)
        }
    }

    suspend fun getNewsByTopic(topicId: String, limitOrderSQL: Long) {
        newsDao?.limitTopicNews(topicId, limitOrderSQL)
    }

    interface OnGetAllTopics {
        fun onTopicsLoaded(topics: List<String>?)
    }

    interface OnGetAllTopicsWithALotArticles {
        fun onArticleCount(numOfArticles: Long?)
    }

    interface OnGetTopicComplete {
        fun onTopic(topicItemKotlin: NewsTopic?)
    }

    interface OnGetTopicWithNewsComplete {
        fun onTopicWithNews(topicWithArticles: List<TopicWithArticles>?)
    }

    interface OnGetAllTopicsCompleteTest {
        fun onTopicsLoaded(topics: List<NewsTopic>)
    }

    interface OnIsTableEmptyComplete {
        fun onResult(isEmpty: Long?)
    }

    interface OniSMoreThanSpecificNumOfNewsInDatabase {
        fun onRowCount(numOfRows: Long?)
    }
}
