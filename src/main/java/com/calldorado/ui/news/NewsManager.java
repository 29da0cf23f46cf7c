/*
 * A process-wide entry point that loads cached news topics and articles through
 * NewsRepositoryKotlin and hands them to listeners. getInstance creates the single instance under
 * a lock and keeps the first context passed. Each fetch builds a new repository and answers
 * through the callback it was given, turning errors into an empty result.
 */
package com.calldorado.ui.news;

import android.content.Context;

import androidx.annotation.Nullable;

import com.calldorado.ui.news.bottomsheet.LiveNewsAdapter;
import com.calldorado.ui.news.data.NewsItemKotlin;
import com.calldorado.ui.news.data.TopicWithArticles;
import com.calldorado.ui.news.db.NewsRepositoryKotlin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class NewsManager {

    //region Interfaces
    public interface NewsFetchCallback {
        void onTopicFetched(String topicId);

        void onFetchFailed();
    }

    public interface OnTopicsListFetchCompleteListener {
        void onTopicsListFetched(List<NewsItemKotlin> newsItems);
    }

    public interface OnSingleNewsItemFetchListener {
        void onSingleNewsItemFetchComplete(String topicName, @Nullable NewsItemKotlin newsItem);
    }
    //endregion

    private static ReentrantLock lock = new ReentrantLock();

    private static NewsManager instance;
    private Context appContext;

    /**
     * Later calls ignore their context argument and return the instance built with the first one.
     */
    public static NewsManager getInstance(Context context) {

        lock.lock();

        if (instance == null) {
            instance = new NewsManager(context);
        }

        lock.unlock();
        return instance;

    }

    private NewsManager(Context context) {
        this.appContext = context;
    }

    public void fetchTopicItems(String topicId, OnTopicsListFetchCompleteListener fetchDoneListener) {

        NewsRepositoryKotlin repository = new NewsRepositoryKotlin(appContext);

        repository.getTopicWithNews(topicId, (topics) -> {

            try {
                TopicWithArticles topicWithArticles;
                // A null list or a null first entry ends without calling the listener, while an
                // empty list throws in get(0) and is reported as an empty article list.
                if (topics == null || (topicWithArticles = topics.get(0)) == null) return;

                fetchDoneListener.onTopicsListFetched(topicWithArticles.getArticles());
            } catch (Exception e) {
                if (fetchDoneListener != null) {
                    fetchDoneListener.onTopicsListFetched(new ArrayList<>());
                }
            }
        });

    }

    public void fetchNewsItem(String topicId, OnSingleNewsItemFetchListener fetchDoneListener, int index) {

        NewsRepositoryKotlin repository = new NewsRepositoryKotlin(appContext);

        repository.getTopicWithNews(topicId, (topics) -> {

            try {
                TopicWithArticles topicWithArticles;
                if (topics == null || (topicWithArticles = topics.get(0)) == null) return;

                // Sorting happens before indexing, so index refers to a position in the sorted
                // list.
                LiveNewsAdapter.sortNewsByTime(topicWithArticles.getArticles());

                // An index out of range, a null topic or a null article throws and is answered
                // with an empty name and a null item, which NewsCardLayout treats as a failure.
                fetchDoneListener.onSingleNewsItemFetchComplete(Objects.requireNonNull(topicWithArticles.getTopic()).getTopicName(),
                        Objects.requireNonNull(topicWithArticles.getArticles().get(index)));
            } catch (Exception e) {
                if (fetchDoneListener != null) {
                    fetchDoneListener.onSingleNewsItemFetchComplete("", null);
                }
            }
        });

    }

    public void fetchAllTopics(NewsRepositoryKotlin.OnGetAllTopicsCompleteTest onComplete) {

        new NewsRepositoryKotlin(appContext).getAllTopics(onComplete);

    }

}
