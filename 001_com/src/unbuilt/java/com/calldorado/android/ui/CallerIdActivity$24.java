/*
 * Runs once the root layout is laid out. It calls two activity helpers, unregisters itself on API
 * above 15, and records the combined measured height of the toolbar and header in tapCount.
 * CallerIdActivity$23 subtracts that value when it places the card list.
 */
package com.calldorado.android.ui;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.calldorado.android.Logger2;
import com.calldorado.util.ViewUtils;

final class CallerIdActivity$24 implements ViewTreeObserver.OnGlobalLayoutListener {
    final CallerIdActivity callerIdActivity;

    CallerIdActivity$24(CallerIdActivity callerIdActivity) {
        this.callerIdActivity = callerIdActivity;
    }

    @Override
    public final void onGlobalLayout() {
        Logger2.debug(CallerIdActivity.TAG, "baseMainLayout  onGlobalLayoutListener()");
        CallerIdActivity.access$3900(this.callerIdActivity);
        CallerIdActivity.access$4000(this.callerIdActivity);
        if (Build.VERSION.SDK_INT > 15) {
            this.callerIdActivity.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // For example, a 56 px toolbar plus a 244 px header gives 300 px; this is measured after
        // the two helpers run.
        this.callerIdActivity.tapCount = this.callerIdActivity.toolbar.getMeasuredHeight() + this.callerIdActivity.headerLayout.getMeasuredHeight();
        Logger2.info(CallerIdActivity.TAG, "cardCallerInfoHeight = " + ViewUtils.pxToDp(this.callerIdActivity.tapCount, this.callerIdActivity));
    }
}
