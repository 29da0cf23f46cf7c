/*
 * Serves news data to cards and lists from one shared instance, building a fresh repository for
 * each request and handing results to caller callbacks asynchronously. The single-item and list
 * fetches read only the first topic of the repository result. Failures inside those callbacks
 * become an empty list or a null item rather than propagating.
 */
package com.calldorado.ui.news;

import android.content.Context;

import com.calldorado.ui.news.data.NewsItemKotlin;
import com.calldorado.ui.news.db.NewsRepositoryKotlin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.LiveNewsAdapter;
import unnamed.TopicWithNews;

public class NewsFetcher {

	private static NewsFetcher instance;
	private static ReentrantLock lock = new ReentrantLock();

	/**
	 * Only the first caller's context is kept; later contexts are ignored once the instance
	 * exists.
	 */
	public static NewsFetcher getInstance(Context context) {
		lock.lock();
		if (instance == null) {
			instance = new NewsFetcher(context);
		}
		lock.unlock();
		return instance;
	}

	private Context context;

	private NewsFetcher(Context context) {
		this.context = context;
	}

	public interface TopicsListListener {
		void onTopicsListFetched(List<NewsItemKotlin> newsItems);
	}

	public void fetchTopic(String topic, TopicsListListener onTopicsListFetchComplete) {
		new NewsRepositoryKotlin(context).getTopicWithNews(
			topic, topicWithNews -> {
				try {
					TopicWithNews firstTopic = null;
					// An empty result makes get(0) throw, which lands in the catch and yields an
					// empty list.
					if (topicWithNews != null) {
						firstTopic = topicWithNews.get(0);
					}
					if (firstTopic == null) {
						return;
					}
					onTopicsListFetchComplete.onTopicsListFetched(firstTopic.getNews());
				} catch (Exception e) {
					if (onTopicsListFetchComplete != null) {
						onTopicsListFetchComplete.onTopicsListFetched(new ArrayList<>());
					}
				}
			});
	}

	public interface NewsItemListener {
		void onSingleNewsItemFetchComplete(String topicName, NewsItemKotlin newsItem);
	}

	public void fetchNewsItem(
		String topic, NewsItemListener fetchDoneListener, int index) {
		new NewsRepositoryKotlin(context).getTopicWithNews(topic,
			topicWithNews -> {
				// A null result returns without calling the listener, so a waiting card keeps its
				// placeholder.
				if (topicWithNews == null) {
					return;
				}
				try {
					TopicWithNews firstTopic = topicWithNews.get(0);
					if (firstTopic == null) {
						return;
					}
					// The news list goes through sortByDate before indexing, so index counts in
					// that order; an index past the end throws and becomes the empty-name,
					// null-item callback.
					LiveNewsAdapter.sortByDate(firstTopic.getNews());
					fetchDoneListener.onSingleNewsItemFetchComplete(
						Objects.requireNonNull(firstTopic.getTopic()).getName(),
						Objects.requireNonNull(firstTopic.getNews().get(index)));
				} catch (Exception e) {
					if (fetchDoneListener != null) {
						fetchDoneListener.onSingleNewsItemFetchComplete("", null);
					}
				}
			});
	}

	public interface ContentListener {
		void onContentFetched(String content);
		void onError();
	}

	public void fetchAllTopics(NewsRepositoryKotlin.OnGetAllTopicsCompleteTest onGetAllTopicsCompleteTest) {
		new NewsRepositoryKotlin(context).getAllTopicItems(onGetAllTopicsCompleteTest);
	}
}
