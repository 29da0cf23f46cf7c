/*
 * Has no layout resource, so setupComposeView builds a scroll view holding one text view.
 * onLayoutReady fills it once through onPageSelected, and every later selection rebuilds the text
 * from the stats database.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.graphics.Color;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calldorado.stats.StatsDbHelper;
import com.calldorado.ui.debug_dialog_items.EventCount;

import com.calldorado.ui.debug_dialog_items.DebugUtils;

/**
 * Debug page listing the stats events waiting in the stats database, counted by name. The list is
 * read again each time the page is selected.
 */
public class StatsFragment extends BaseDebugFragment {

    private TextView countsText;

    public static StatsFragment newInstance() {
        return new StatsFragment();
    }

    @Override
    protected int getLayoutResId() {
        return -1;
    }

    @Override
    protected View setupComposeView(View view) {
        // The view argument is always null here because getLayoutResId returns -1.
        ScrollView scrollView = DebugUtils.createScrollContainer(getContext());
        countsText = new TextView(getContext());
        countsText.setTextColor(Color.BLACK);
        scrollView.addView(countsText);
        return scrollView;
    }

    @Override
    protected void onLayoutReady(View layout) {
        // Fills the text on first display, because selection alone may not happen before the page
        // is shown.
        onPageSelected();
    }

    @Override
    public void onPageSelected() {
        // Skips the work before the view exists or after the fragment has left its context, when
        // the database cannot be opened.
        if (countsText == null || getContext() == null) {
            return;
        }
        // Every entry is preceded by a newline, so a blank line follows the heading. For example,
        // one event "call" with count 3 gives "Stats events not yet sent:\n\ncall: 3". With no
        // events, only the heading shows.
        StringBuilder text = new StringBuilder("Stats events not yet sent:\n");
        for (EventCount eventCount : StatsDbHelper.getInstance(getContext()).getCountedEvents()) {
            text.append("\n").append(eventCount.getEventName()).append(": ").append(eventCount.getCount());
        }
        countsText.setText(text.toString());
    }

    @Override
    public String getTitle() {
        return "Stats";
    }
}
