/*
 * One-shot layout listener that, once the settings screen is laid out, schedules a scroll to
 * scrollTarget 300 ms later.
 */
package com.calldorado.ui.settings;

import android.view.ViewTreeObserver;

class ScrollToViewListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SettingsActivity activity;

    ScrollToViewListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout()
    {
        // Removed first because global layout fires on every layout pass and would otherwise queue
        // a scroll each time.
        this.activity.binding.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.activity.binding.scrollview.postDelayed(new ScrollToViewRunnable(this), 300);
    }
}
