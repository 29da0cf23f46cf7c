/*
 * Turns the app bar's scroll offset into a collapse fraction and passes it to two activity
 * helpers.
 */
package com.calldorado.android.ui;

import android.support.design.widget.AppBarLayout;

final class CallerIdActivity$25 implements AppBarLayout.OnOffsetChangedListener {
    final CallerIdActivity callerIdActivity;

    CallerIdActivity$25(CallerIdActivity callerIdActivity) {
        this.callerIdActivity = callerIdActivity;
    }

    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The fraction runs from 0 when expanded to 1 when fully collapsed; an offset of -150 with
        // a 300 px range gives 0.5. A range of 0 yields NaN or infinity.
        float abs = ((float) Math.abs(verticalOffset)) / ((float) appBarLayout.getTotalScrollRange());
        CallerIdActivity.access$4500(this.callerIdActivity, abs);
        CallerIdActivity.access$4600(this.callerIdActivity, abs);
    }
}
