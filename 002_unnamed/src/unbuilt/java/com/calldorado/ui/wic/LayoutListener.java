/*
 * Runs once, after the first global layout of the activity's root layout, to position the window,
 * fade it in and attach touch handling. A badge gets a drag listener. Otherwise a gesture detector
 * feeds fling detection into a touch listener, and a fling ends the activity through
 * FlingFinishCallback.
 */
package com.calldorado.ui.wic;

import android.view.GestureDetector;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calldorado.CalldoradoApplication;

import unnamed.DragTouchListener;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final WicDialogActivity dialogActivity;

    LayoutListener(WicDialogActivity dialogActivity) {
        this.dialogActivity = dialogActivity;
    }

    @Override
    public void onGlobalLayout() {
        // Removing itself first keeps later layout passes, such as the one caused by setupPosition
        // re-adding the container, from running this setup again.
        dialogActivity.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        dialogActivity.setupPosition(CalldoradoApplication.getInstance(dialogActivity.getBaseContext()).getWicController().isMinimized(), false);

        dialogActivity.fadeInWindow();

        if (dialogActivity.isBadge) {
            //Makes the badge draggable
            dialogActivity.rootLayout.setOnTouchListener(new DragTouchListener(WicDialogActivity.instance, dialogActivity.window, dialogActivity.windowParams, dialogActivity.wicContainer));
        } else {
            GestureDetector myGestureDetector = new GestureDetector(dialogActivity, new WicFlingGestureListener(dialogActivity, dialogActivity.wicContainer, new FlingFinishCallback(this)));

            dialogActivity.rootLayout.setOnTouchListener(new WicTouchListener(dialogActivity, false, myGestureDetector, null, dialogActivity.window, dialogActivity.windowParams, (ConstraintLayout) dialogActivity.wicContainer) {

            });
        }

    }
}
