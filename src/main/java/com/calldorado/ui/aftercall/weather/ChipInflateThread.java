/*
 * Builds one Chip per topic of the fragment on a worker thread, then posts the finished list to
 * the fragment's main-thread handler, wrapped in ChipsReadyRunnable. The thread reads the
 * fragment's topics, color customization, context and chip click listener, so topics must already
 * be set when it starts; setupChips is only reached after that.
 */
package com.calldorado.ui.aftercall.weather;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;

import com.calldorado.android.R;
import com.calldorado.ui.news.data.TopicEntity;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.List;

class ChipInflateThread extends Thread {

    private final LayoutInflater inflater;
    final LiveNewsFragment fragment;

    ChipInflateThread(LiveNewsFragment liveNewsFragment, LayoutInflater layoutInflater) {
        fragment = liveNewsFragment;
        this.inflater = layoutInflater;
    }

    @Override
    public void run() {
        super.run();

        ArrayList<Chip> chips = new ArrayList<>();
        // The raw topics list is cast to TopicEntity items, and its order sets the chip order that
        // the click handler maps back to topics.
        for (TopicEntity topic : (List<TopicEntity>) fragment.topics) {
            Chip chip = (Chip) inflater.inflate(R.layout.cdo_livenews_chip_layout, null);

            chip.setText(topic.getTopicName());

            // ColorStateList takes the first state that matches, so unchecked chips get the
            // background color and the checked chip gets the accent color.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked},
            };

            int[] colors = new int[]{
                    fragment.colorCustomization.getBackgroundColor(),
                    fragment.colorCustomization.getAccentColor(fragment.context)
            };

            chip.setChipBackgroundColor(new ColorStateList(states, colors));
            chip.setTextColor(fragment.colorCustomization.getTextColor());
            chip.setOnClickListener(fragment.chipClickListener);

            chips.add(chip);
        }

        fragment.mainHandler.post(new ChipsReadyRunnable(this, chips));
    }
}
