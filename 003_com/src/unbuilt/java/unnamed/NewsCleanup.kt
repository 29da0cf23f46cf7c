/*
 * Trims stored news in the background through a chain of repository callbacks, each of which
 * starts a new IO coroutine for the next step. First the total row count is checked, then all
 * topics are loaded, then each topic's article count is checked, and then the surplus is passed on
 * for removal. Both limits come from the same private preferences file, with defaults of 200 in
 * total and 20 per topic.
 */
package unnamed

import android.content.Context
import com.calldorado.ui.news.db.NewsRepositoryKotlin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class NewsCleanup {

    companion object {
        private val TAG = NewsCleanup::class.java.simpleName
        /**
         * Fire-and-forget: the scope is not kept, so the caller can neither cancel the cleanup nor
         * learn when it finishes.
         */
        fun scheduleCleanup(context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                clearNews(context)
            }
        }

        // Starts trimming only once the stored news exceed the configured total limit
        private suspend fun clearNews(context: Context) {
            val newsRepository = NewsRepositoryKotlin(context)
            val preferences = context.getSharedPreferences(
                "news_removal_preferences",
                Context.MODE_PRIVATE
            )
            newsRepository.isMoreThanSpecificNumOfNewsInDatabase(object: NewsRepositoryKotlin.OniSMoreThanSpecificNumOfNewsInDatabase{
                override fun onNewsRowCountLoaded(numOfRows: Long?) {
                    if (numOfRows != null) {
                        // With no stored limit, 201 rows passes this check and 200 does not, so
                        // nothing is trimmed at exactly the limit.
                        if (numOfRows > preferences.getLong("total-num-news", 200L)) {
                            CoroutineScope(Dispatchers.IO).launch {
                                fetchAllTopics(context, newsRepository)
                            }
                        }
                    }
                }
            })
        }

        private suspend fun fetchAllTopics(context: Context, newsRepository: NewsRepositoryKotlin) {
            newsRepository.getAllTopics(object : NewsRepositoryKotlin.OnGetAllTopics {
                override fun onTopicsLoaded(topics: List<String>?) {
                    // A null topic list is passed through as is, and trimTopicNews returns early
                    // on it.
                    CoroutineScope(Dispatchers.IO).launch {
                        trimTopicNews(topics, context, newsRepository)
                    }
                }
            })
        }

        // For every topic above the per-topic limit, removes the surplus articles
        private suspend fun trimTopicNews(topics: List<String>?, context: Context, newsRepository: NewsRepositoryKotlin) {
            val preferences = context.getSharedPreferences(
                "news_removal_preferences",
                Context.MODE_PRIVATE
            )

            if (topics == null) {
                return
            }

            for (s in topics) {
                s?.let {
                    // The count callback is started separately for each topic, so trims for
                    // different topics can run in any order.
                    newsRepository.getAllTopicsWithMoreNumOfArticles(object : NewsRepositoryKotlin.OnGetAllTopicsWithALotArticles {
                        override fun onArticleCountLoaded(numOfArticles: Long?) {
                            if (numOfArticles != null) {
                                if (numOfArticles > preferences.getLong("num-topic-news", 20L)) {
                                    // With the default of 20, a topic holding 27 articles gives 7
                                    // here, and that count is passed with the topic name.
                                    val numOfNewsToBeRemoved = numOfArticles - preferences.getLong("num-topic-news", 20L)
                                    CoroutineScope(Dispatchers.IO).launch {
                                        newsRepository.keepNewsLimitForTopic(s, numOfNewsToBeRemoved)
                                    }
                                }
                            }
                        }
                    }, s)
                }
            }
        }
    }
}
