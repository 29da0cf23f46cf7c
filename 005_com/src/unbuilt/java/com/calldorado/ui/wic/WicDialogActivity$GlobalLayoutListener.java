/*
 * Runs once, after the WIC activity's root layout is first laid out. It unregisters itself,
 * positions the window from the manager's minimized state and fades in the badge. It then installs
 * touch handling on the root: badge mode gets a BadgeTouchListener. Otherwise a GestureDetector
 * backed by FlingGestureListener feeds a WicTouchListener, and a fling calls back into finishWic.
 */
package com.calldorado.ui.wic;

import android.view.GestureDetector;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calldorado.CalldoradoApplication;
import com.calldorado.badge.BadgeTouchListener;

class WicDialogActivity$GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final WicDialogActivity host;

    WicDialogActivity$GlobalLayoutListener(WicDialogActivity activity) {
        this.host = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Removing itself first stops later relayouts from repositioning the window again and
        // stacking fresh touch listeners on the root.
        host.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        host.setupPosition(
            CalldoradoApplication.getInstance(this.host.getBaseContext()).getWicManager().isMinimized(),
            false);
        host.fadeIn();
        if (this.host.isBadge) {
            // The badge path uses the static getInstance rather than host, which is the same
            // object only while host is the most recently created activity.
            this.host.rootLayout.setOnTouchListener(new BadgeTouchListener(
                    WicDialogActivity.getInstance(),
                    this.host.window,
                    this.host.layoutParams,
                    this.host.wicContainer));
        } else {
            GestureDetector detector = new GestureDetector(this.host,
                    new FlingGestureListener(this.host, this.host.wicContainer,
                            new WicDialogActivity$GlobalLayoutListener$FlingCallback(this)));
            this.host.rootLayout.setOnTouchListener(new WicTouchListener(this.host, false, detector, null,
                    this.host.window, this.host.layoutParams, (ConstraintLayout) this.host.wicContainer) {});
        }
    }
}
