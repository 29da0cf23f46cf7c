/*
 * Waits for the settings layout's first global layout pass, then schedules a smooth scroll toward
 * the anchor view 300 ms later.
 */
package com.calldorado.ui.settings;

import android.view.ViewTreeObserver;

class ScrollOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SettingsActivity activity;

    ScrollOnLayoutListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public void onGlobalLayout() {
        // Removing itself first makes the scroll happen once; otherwise every later layout pass
        // would post another scroll.
        this.activity.binding.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.activity.binding.scrollview.postDelayed(new ScrollRunnable(this), 300L);
    }
}
