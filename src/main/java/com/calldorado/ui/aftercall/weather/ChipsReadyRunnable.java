/*
 * Takes its fragment from the given ChipInflateThread. When run, it swaps the given chips into
 * that fragment's chipGroup in list order, then passes control to ChipSelectRunnable.
 */
package com.calldorado.ui.aftercall.weather;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

/**
 * Runs on the main thread: puts the topic chips in place of the blank ones, checks the selected
 * topic's chip and loads that topic's articles.
 */
class ChipsReadyRunnable implements Runnable {

    private final LiveNewsFragment fragment;
    private final ArrayList<Chip> chips;

    ChipsReadyRunnable(ChipInflateThread thread, ArrayList<Chip> chips) {
        this.fragment = thread.fragment;
        this.chips = chips;
    }

    @Override
    public void run() {
        // Clearing first drops the blank chips, and it stops a second run from stacking a
        // duplicate set.
        fragment.chipGroup.removeAllViews();
        for (Chip chip : chips) {
            fragment.chipGroup.addView(chip);
        }
        // An empty list leaves the group empty and skips selection, since there is no chip to
        // check.
        if (!chips.isEmpty()) {
            // selectedTopicIndex is used directly as a list index, so it must fall within the
            // chips just added.
            chips.get(fragment.selectedTopicIndex).setChecked(true);
            // Called inline rather than posted, so the articles load in this same main-thread
            // pass, right after the chip is checked.
            new ChipSelectRunnable(fragment).run();
        }
    }
}
