/*
 * Scrolls the settings scroll view down by scrollTarget's Y within its parent. For example, a
 * target at y = 840 px scrolls 840 px further from the current offset.
 */
package com.calldorado.ui.settings;

class ScrollToViewRunnable implements Runnable {
    final ScrollToViewListener listener;

    ScrollToViewRunnable(ScrollToViewListener listener)
    {
        this.listener = listener;
    }

    public void run()
    {
        float scrollDiff = this.listener.activity.scrollTarget.getY();
        this.listener.activity.binding.scrollview.smoothScrollBy(0, (int) scrollDiff);
    }
}
