/*
 * Asks NewsManager for the items of the topic at selectedTopicIndex, with the fragment as
 * listener; the chip click handler posts it with a 100 ms delay.
 */
package com.calldorado.ui.aftercall.weather;

import com.calldorado.ui.news.NewsManager;
import com.calldorado.ui.news.data.TopicEntity;

class ChipSelectRunnable implements Runnable {

    private final LiveNewsFragment fragment;

    ChipSelectRunnable(LiveNewsFragment liveNewsFragment) {
        this.fragment = liveNewsFragment;
    }

    @Override
    public void run() {
        NewsManager.getInstance(fragment.context).fetchTopicItems(((TopicEntity) fragment.topics.get(fragment.selectedTopicIndex)).getTopicId(), fragment);
    }
}
