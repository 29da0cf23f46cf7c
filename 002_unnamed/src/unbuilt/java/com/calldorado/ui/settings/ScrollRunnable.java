/*
 * Scrolls the settings scroll view down by the anchor view's Y position, truncated to whole
 * pixels.
 */
package com.calldorado.ui.settings;

class ScrollRunnable implements Runnable {
    final ScrollOnLayoutListener listener;

    ScrollRunnable(ScrollOnLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // smoothScrollBy is relative, so this moves by getY from the current offset rather than to
        // an absolute position.
        this.listener.activity.binding.scrollview.smoothScrollBy(0, (int) this.listener.activity.anchorView.getY());
    }
}
