/*
 * Scrolls the settings scroll view down by the dark mode row's Y position, bringing that row
 * toward the top.
 */
package com.calldorado.ui.settings;

class ScrollRunnable implements Runnable {
    final ScrollOnLayoutListener listener;

    ScrollRunnable(ScrollOnLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        float y = listener.activity.darkModeRow.getY();

        // The cast to int drops any fractional pixels of y.
        listener.activity.binding.scrollview.smoothScrollBy(0, (int) y);
    }
}
