/*
 * Wraps the news and topic DAOs of one database behind a repository for reading and writing topics
 * and their articles. The methods that are not suspend functions, apart from getAllTopicIds, start
 * a new coroutine on the IO dispatcher and report back through one of the nested listener
 * interfaces. The suspend methods run in the caller's coroutine, and several of them also deliver
 * their result through a listener. If a listener is null, the query is skipped entirely. With the
 * no-argument constructor both DAOs stay null, so the lookups hand null to their listeners.
 */
package com.calldorado.ui.news.db

import android.content.Context
import com.calldorado.ui.news.data.NewsItemKotlin
import com.calldorado.ui.news.data.TopicEntity
import com.calldorado.ui.news.data.TopicWithArticles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NewsRepositoryKotlin {

    /**
     * Both DAOs are nullable so that the no-argument constructor can leave them unset.
     */
    private var newsDao: NewsDaoKotlin? = null
    private var topicsDao: TopicsDaoKotlin? = null

    /**
     * Opens the database through getDatabase and takes both DAOs from it. The !! throws here if
     * either DAO comes back null.
     */
    constructor(context: Context) {
        val db = NewsDatabaseKotlin.getDatabase(context)
        this.newsDao = db.newsDao()!!
        this.topicsDao = db.topicsDao()!!
    }

    constructor()

    fun getTopicsDao(): TopicsDaoKotlin? {
        return topicsDao
    }

    suspend fun insertTopic(topicEntity: TopicEntity) {
        topicsDao?.insertTopics(topicEntity)
    }

    /**
     * The listener is invoked on an IO worker thread, not on the caller's thread, so it must
     * switch threads itself before touching any UI.
     */
    fun getTopicWithNews(topicId: String, onComplete: OnGetTopicWithNewsComplete?) {
        CoroutineScope(Dispatchers.IO).launch {
            onComplete?.let {
                val topicsList = topicsDao?.getTopicWithNews(topicId)
                onComplete.onTopicWithNews(topicsList)
            }
        }
    }

    fun fetchTopic(id: String, onComplete: OnGetTopicComplete?) {
        CoroutineScope(Dispatchers.IO).launch {
            onComplete?.let {
                val topic: TopicEntity? = topicsDao?.getTopicById(id)
                onComplete.onTopic(topic)
            }
        }
    }

    fun getAllTopics(onComplete: OnGetAllTopicsCompleteTest?) {
        CoroutineScope(Dispatchers.IO).launch {
            onComplete?.let {
                val topicsList = topicsDao?.getAllTopics() as List<TopicEntity>?
                onComplete.onTopicsFetched(topicsList)
            }
        }
    }

    /**
     * The listener receives the raw topic count, not a boolean, so a value of 0 means the topic
     * table is empty.
     */
    suspend fun checkIfTableEmpty(onComplete: OnIsTableEmptyComplete?) {
        onComplete?.let {
            val topicCount: Long? = topicsDao?.countTopics()
            onComplete.onIsTableEmpty(topicCount)
        }
    }

    suspend fun deleteNonPresentTopic(topicList: List<String>) {
        topicsDao?.deleteTopicsNotIn(topicList)!!
    }

    /**
     * Runs synchronously on the calling thread, unlike the listener-based lookups.
     */
    fun getAllTopicIds(): List<String>? {
        return topicsDao?.getTopicIds()
    }

    suspend fun insertNews(newsItemKotlin: NewsItemKotlin) {
        newsDao?.insertNews(newsItemKotlin)
    }

    suspend fun updateNewsContent(headlineId: String, content: String) {
        newsDao?.updateContent(headlineId, content)
    }

    suspend fun isMoreThanSpecificNumOfNewsInDatabase(onComplete: OniSMoreThanSpecificNumOfNewsInDatabase?) {
        onComplete?.let {
            val rowCount: Long? = newsDao?.countNews()
            onComplete.onNewsCount(rowCount)
        }
    }

    /**
     * This overload of getAllTopics suspends and yields topic ids, while the one above launches
     * its own coroutine and yields whole entities. Because both listener types are nullable, a
     * bare null argument is ambiguous between them, so callers must give it a type.
     */
    suspend fun getAllTopics(onComplete: OnGetAllTopics?) {
        onComplete?.let {
            val topicList: List<String>? = topicsDao?.loadTopicIds()
            onComplete.onTopicsFetched(topicList)
        }
    }

    /**
     * When a listener is supplied, num must be non-null, because it is passed straight to
     * countNewsByTopic.
     */
    suspend fun getAllTopicsWithALotArticles(onComplete: OnGetAllTopicsWithALotArticles?, num: String?){
        onComplete?.let {
            val articleCount: Long? = newsDao?.countNewsByTopic(num!!)
            onComplete.onArticleCount(articleCount)
        }
    }

    suspend fun deleteExtraTopicArticles(topicId: String, limitOrderSQL: Long) {
        newsDao?.deleteOldestByTopic(topicId, limitOrderSQL)
    }

    interface OnGetAllTopics {
        fun onTopicsFetched(topics: List<String?>?)
    }

    interface OnGetAllTopicsWithALotArticles {
        fun onArticleCount(numOfArticles: Long?)
    }

    interface OnGetTopicComplete {
        fun onTopic(topicEntity: TopicEntity?)
    }

    interface OnGetTopicWithNewsComplete {
        fun onTopicWithNews(topicWithArticles: List<TopicWithArticles>?)
    }

    interface OnGetAllTopicsCompleteTest {
        fun onTopicsFetched(topics: List<TopicEntity>?)
    }

    interface OnIsTableEmptyComplete {
        fun onIsTableEmpty(isEmpty: Long?)
    }

    interface OniSMoreThanSpecificNumOfNewsInDatabase {
        fun onNewsCount(numOfRows: Long?)
    }
}
