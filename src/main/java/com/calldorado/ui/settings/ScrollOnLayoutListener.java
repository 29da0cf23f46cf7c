/*
 * A one-time global layout listener for the settings screen: after the first layout pass it
 * unregisters itself and, 300 ms later, runs a ScrollRunnable that scrolls to the dark mode row.
 */
package com.calldorado.ui.settings;

import android.view.ViewTreeObserver;

class ScrollOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final SettingsActivity settingsActivity;

    ScrollOnLayoutListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so that later layout passes do not schedule the scroll again.
        settingsActivity.binding.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        settingsActivity.binding.scrollview.postDelayed(
                new ScrollRunnable(this), 300);
    }
}
