/*
 * A process-wide access point to the news repository for the news views. It is created lazily
 * under a lock and keeps the context from its first getInstance call. Each fetch builds a new
 * NewsRepositoryKotlin from that context and uses only the first TopicWithItems in the result. A
 * null result ends the fetch without calling back. Exceptions in a callback are caught and
 * reported as an empty list or as an empty name with a null item.
 */
package com.calldorado.ui.news;

import android.content.Context;

import androidx.annotation.Nullable;

import com.calldorado.ui.news.data.NewsItemKotlin;
import com.calldorado.ui.news.db.NewsRepositoryKotlin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.LiveNewsAdapter;
import unnamed.TopicWithItems;

public class NewsManager {
    /**
     * Holds the instance built with the first caller's context; contexts passed to later
     * getInstance calls are ignored.
     */
    private static NewsManager instance = null;
    private static ReentrantLock lock = new ReentrantLock();

    private Context appContext;

    public static NewsManager getInstance(Context context) {
        // The lock covers both the null check and the creation, so first calls that happen at the
        // same time still build only one instance.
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

    /**
     * Example: an empty result list makes get(0) throw, which is caught and reported as an empty
     * list; a null result list returns without any callback.
     */
    public void fetchTopicArticles(String topicId, OnTopicsListFetchComplete onTopicsListFetchComplete) {

        NewsRepositoryKotlin repository = new NewsRepositoryKotlin(appContext);
        repository.getTopicWithNews(topicId, new NewsRepositoryKotlin.OnGetTopicWithNewsComplete() {
            @Override
            public void onGetTopicWithNewsComplete(@Nullable List<TopicWithItems> topicWithArticles) {
                try {
                    TopicWithItems getFirstTopic = null;
                    if (topicWithArticles != null) {
                        getFirstTopic = topicWithArticles.get(0);
                    }

                    if (getFirstTopic == null) {
                        return;
                    }

                    onTopicsListFetchComplete.onTopicsFetched(getFirstTopic.getItems());
                } catch (Exception e) {
                    if (onTopicsListFetchComplete != null) {
                        onTopicsListFetchComplete.onTopicsFetched(new ArrayList<>());
                    }
                }
            }
        });
    }

    /**
     * Example: a topic with 3 items and index 5 makes get(5) throw; the catch reports ("", null),
     * and NewsCardLayout then hides its card. A null topic or a null item makes requireNonNull
     * throw with the same result.
     */
    public void fetchNewsItem(String topicId, OnSingleNewsItemFetchComplete onComplete, int index) {

        NewsRepositoryKotlin repository = new NewsRepositoryKotlin(appContext);
        repository.getTopicWithNews(topicId, new NewsRepositoryKotlin.OnGetTopicWithNewsComplete() {
            @Override
            public void onGetTopicWithNewsComplete(@Nullable List<TopicWithItems> articles) {
                try {
                    TopicWithItems getFirstTopic = null;
                    if (articles != null) {
                        getFirstTopic = articles.get(0);
                    }

                    if (getFirstTopic == null) {
                        return;
                    }

                    // The topic's item list is sorted in place before indexing, so index counts
                    // positions in date order.
                    LiveNewsAdapter.sortByDate(getFirstTopic.getItems());
                    onComplete.onSingleNewsItemFetchComplete(
                            Objects.requireNonNull(getFirstTopic.getTopic()).getName(),
                            Objects.requireNonNull(getFirstTopic.getItems().get(index)));
                } catch (Exception e) {
                    if (onComplete != null) {
                        onComplete.onSingleNewsItemFetchComplete("", null);
                    }
                }
            }
        });
    }

    public void fetchAllTopics(NewsRepositoryKotlin.OnGetAllTopicsCompleteTest listener) {
        NewsRepositoryKotlin repository = new NewsRepositoryKotlin(appContext);
        repository.getAllTopicItems(listener);
    }

    public interface TopicActionListener {
        void onTopicAction(String topicId);

        void onTopicDone();
    }

    public interface OnTopicsListFetchComplete {
        void onTopicsFetched(List topicItems);
    }

    public interface OnSingleNewsItemFetchComplete {
        void onSingleNewsItemFetchComplete(String title, NewsItemKotlin item);
    }
}
