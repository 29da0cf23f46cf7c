package com.calldorado.ui.settings;

import android.view.ViewTreeObserver;

class ScrollOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SettingsActivity activity;

    ScrollOnLayoutListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Removed on the first call so the scroll is scheduled once and not on every later layout
        // pass.
        activity.binding.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Scroll to the target row shortly after the first layout pass
        activity.binding.scrollview.postDelayed(new ScrollRunnable(this), 300);
    }
}
