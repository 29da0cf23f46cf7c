/*
 * Positions the card list below a measured layout. On each layout pass it stores the layout's
 * height in adCounter, subtracts tapCount, and uses the difference as the top margin of
 * cardRecycler. tapCount is the toolbar and header height that CallerIdActivity$24 records.
 */
package com.calldorado.android.ui;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.calldorado.android.Logger2;
import com.calldorado.util.ViewUtils;

final class CallerIdActivity$23 implements ViewTreeObserver.OnGlobalLayoutListener {
    final LinearLayout layout;
    final CallerIdActivity callerIdActivity;

    CallerIdActivity$23(CallerIdActivity callerIdActivity, LinearLayout linearLayout) {
        this.callerIdActivity = callerIdActivity;
        this.layout = linearLayout;
    }

    @Override
    public final void onGlobalLayout() {
        this.callerIdActivity.adCounter = this.layout.getMeasuredHeight();
        // For example, 900 px minus 300 px gives a 600 px top margin; if tapCount is larger, the
        // margin is negative.
        int marginTop = this.callerIdActivity.adCounter - this.callerIdActivity.tapCount;
        Logger2.info("hollis", "searchFromWicViewHeight - cardCallerInfoHeight = " + ViewUtils.pxToDp(marginTop, this.callerIdActivity));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.callerIdActivity.cardRecycler.getLayoutParams();
        layoutParams.setMargins(0, marginTop, 0, 0);
        // The listener is never removed, so the margin is recomputed on every layout pass.
        this.callerIdActivity.cardRecycler.setLayoutParams(layoutParams);
    }
}
