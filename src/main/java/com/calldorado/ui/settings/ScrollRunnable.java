/*
 * Scrolls the settings scroll view down by the dark mode row's Y position within its parent,
 * truncated to an int.
 */
package com.calldorado.ui.settings;

class ScrollRunnable implements Runnable {

    final ScrollOnLayoutListener listener;

    ScrollRunnable(ScrollOnLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        float rowY = listener.settingsActivity.darkModeRow.getY();
        listener.settingsActivity.binding.scrollview.smoothScrollBy(0, (int) rowY);
    }
}
