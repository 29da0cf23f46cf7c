/*
 * When run, asks NewsManager for the articles of the topic at the fragment's current
 * selectedIndex, with the fragment receiving the result.
 */
package unnamed;

import com.calldorado.ui.news.NewsManager;

class TopicSelectedRunnable implements Runnable {
    final LiveNewsFragment fragment;

    TopicSelectedRunnable(LiveNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        NewsManager.getInstance(fragment.context).fetchTopicArticles(((NewsTopic) fragment.topics.get(fragment.selectedIndex)).getId(), fragment);
    }
}
