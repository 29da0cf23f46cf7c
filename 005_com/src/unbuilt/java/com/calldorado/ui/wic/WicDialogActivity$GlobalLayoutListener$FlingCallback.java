/*
 * Forwards a fling-dismiss from FlingGestureListener to the hosting WicDialogActivity, which
 * closes it through finishWic with the source tag "fling".
 */
package com.calldorado.ui.wic;

class WicDialogActivity$GlobalLayoutListener$FlingCallback implements com.calldorado.ui.wic.FlingGestureListener.FlingListener {
    final WicDialogActivity$GlobalLayoutListener listener;

    WicDialogActivity$GlobalLayoutListener$FlingCallback(WicDialogActivity$GlobalLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismissed() {
        listener.host.finishWic("fling");
    }
}
