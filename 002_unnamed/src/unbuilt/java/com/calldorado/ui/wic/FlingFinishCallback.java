/*
 * Forwards a fling-dismiss gesture to the owning activity, which finishes the Wic window with the
 * reason "fling".
 */
package com.calldorado.ui.wic;

class FlingFinishCallback implements WicFlingGestureListener.FlingCallback {

    final LayoutListener layoutListener;

    FlingFinishCallback(LayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public void onFlingDismissed() {
        layoutListener.dialogActivity.finishWic("fling");
    }
}
