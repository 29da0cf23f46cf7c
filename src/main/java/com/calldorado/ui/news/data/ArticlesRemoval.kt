package com.calldorado.ui.news.data

import android.content.Context
import android.content.SharedPreferences
import com.calldorado.ui.news.db.NewsRepositoryKotlin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Trims stored news in three steps, each a callback from NewsRepositoryKotlin: check the total
 * count, fetch every topic, then cut each topic over its own limit back to that limit.
 */
abstract class ArticlesRemoval {
    companion object {
        private val TAG = ArticlesRemoval::class.java.simpleName

        /**
         * Launches a coroutine in an IO thread that removes news and articles from the database if necessary
         * @param context The Context
         */
        fun launchRemoval(context: Context) {
            // The coroutine is not tied to any caller's lifecycle, so this returns at once and the
            // removal cannot be cancelled from outside.
            CoroutineScope(Dispatchers.IO).launch {
                removeExtraNews(context)
            }
        }


        // Article Removal START -->

        /**
         * Launches a request to get the number of articles in database and starts the removal process if necessary
         *
         * @param context The Context
         */
        private suspend fun removeExtraNews(context: Context) {
            NewsRepositoryKotlin(context = context).apply {
                // Both limits are read from "news_removal_preferences", so they can be changed
                // without touching this code.
                isMoreThanSpecificNumOfNewsInDatabase(TotalNewsCountListener(context.getSharedPreferences("news_removal_preferences", Context.MODE_PRIVATE), context, this))

            }
         }

        /**
         * Launches  request to get a list of all the topics, used if the database reached the maximum number of articles
         * @param context
         * @param newsRepository
         */
        private suspend fun removeAllTopics(context: Context, newsRepository: NewsRepositoryKotlin) {
            newsRepository.getAllTopics(TopicsFetchedListener(context, newsRepository))

        }

        /**
         * Called when all topics are fetched, requests the number of articles of each topic
         *
         * @param topics A list of all the topics
         * @param context The Context
         * @param newsRepository Instance to the NewsRepository
         */
        private suspend fun removeTopicArticles(topics: List<String?>?, context: Context, newsRepository: NewsRepositoryKotlin) {
            // Every topic reads its limit from the same preferences instance, passed on as the
            // listener's preferences.
            context.getSharedPreferences("news_removal_preferences", Context.MODE_PRIVATE)?.apply {
                topics?.forEach {
                    if(it != null) {
                        // Null topics are skipped, and each remaining topic gets its own count
                        // query and its own callback.
                        newsRepository.getAllTopicsWithALotArticles(TopicArticleCountListener(this, newsRepository, it), it)
                    }
                }
            }
        }


        /**
         * Called when the total number of articles in the database is fetched
         * Checks if the total num of articles is more than the the allowed and launches a coroutine to remove all extra articles per topic
         * @param preferences Instance to the sharedPrefs
         * @param context The Context
         * @param newsRepository Instance to the NewsRepository
         */
        class TotalNewsCountListener(private val preferences: SharedPreferences, private val context: Context, private val newsRepository: NewsRepositoryKotlin) : NewsRepositoryKotlin.OniSMoreThanSpecificNumOfNewsInDatabase {
            override fun onNewsCount(numOfRows: Long?) {

                // Defaults to 200 when the key was never written.
                val maxNumAllowed = preferences.getLong("total-num-news", 200)
                // A null count or one exactly at the limit starts no removal, since the check is
                // strictly greater-than.
                if (numOfRows != null && numOfRows  > maxNumAllowed) {
                    CoroutineScope(Dispatchers.IO).launch { removeAllTopics(context, newsRepository) }
                }
            }
        }

        /**
         * Called when all the topics are fetched,
         * launches a coroutine to check if there are extra articles for each topic
         *
         * @property context The Context
         * @property newsRepository Instance of the NewsRepository
         */
        class TopicsFetchedListener(private val context: Context, private val  newsRepository: NewsRepositoryKotlin) : NewsRepositoryKotlin.OnGetAllTopics {
            override fun onTopicsFetched(topics: List<String?>?) {
                CoroutineScope(Dispatchers.IO).launch {
                    removeTopicArticles(topics, context, newsRepository)
                }
            }
        }

        /**
         * Called when the total number of articles per topic is fetched
         * Checks if the total num art per topic is more than the allowed and launches a coroutine to remove the extra articles of the topic
         *
         * @property preferences Instance to the sharedPrefs
         * @property newsRepository Instance of the NewsRepository
         * @property topic The current topic
         */
        class TopicArticleCountListener(private val preferences: SharedPreferences, private val newsRepository: NewsRepositoryKotlin, private val topic: String) : NewsRepositoryKotlin.OnGetAllTopicsWithALotArticles {
            override fun onArticleCount(numOfArticles: Long?) {
                // Defaults to 20 when the key was never written.
                val maxNumAllowed = preferences.getLong("num-topic-news", 20)
                if(numOfArticles != null && numOfArticles > maxNumAllowed) {
                    // Leaves exactly the limit per topic: 35 articles with a limit of 20 removes
                    // 15.
                    val numToRemove = numOfArticles - maxNumAllowed

                    CoroutineScope(Dispatchers.IO).launch {
                        newsRepository.deleteExtraTopicArticles(topic, numToRemove)
                    }
                }
            }
        }

        // <-- ARTICLES REMOVAL END
    }
}
