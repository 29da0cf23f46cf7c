/*
 * Extends the AppBarLayout behaviour so that a fling-driven nested scroll (TYPE_NON_TOUCH) stops
 * once the app bar has reached either end of its range. Both scroll callbacks first let the base
 * behaviour move the bar. They then pass a vertical delta to stopNestedScrollAtEdge, which reads
 * the bar's current offset and ends the non-touch scroll on the target view when the bar cannot
 * move further.
 */
package com.calldorado.ui.aftercall.card_list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {
    private boolean edgeHandled = false;

    public FixAppBarLayoutBehavior() {
    }

    /**
     * This constructor lets CoordinatorLayout create the behaviour when it is named in a layout
     * XML attribute.
     */
    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void stopNestedScrollAtEdge(int dyUnconsumed, AppBarLayout child, View target, int type) {
        // Touch-driven scrolls are left alone; only fling (non-touch) scrolls are cut off.
        if (type != ViewCompat.TYPE_NON_TOUCH) return;
        int currentOverScroll = getTopAndBottomOffset();
        // The offset runs from 0 when fully expanded to minus the total scroll range when fully
        // collapsed. With a 200 px range, a downward delta (below 0) at offset 0, or an upward
        // delta (above 0) at offset -200, cannot move the bar, so the fling is stopped.
        if ((dyUnconsumed < 0 && currentOverScroll == 0) || (dyUnconsumed > 0 && currentOverScroll == -child.getTotalScrollRange())) {
            ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
        }
    }

    /**
     * The unconsumed delta is the part of the scroll that the scrolling view could not use after
     * the base behaviour ran.
     */
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        stopNestedScrollAtEdge(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // Here the raw requested delta is checked, so a fling is also stopped before the scrolling
        // view consumes anything.
        stopNestedScrollAtEdge(dy, child, target, type);
    }
}
