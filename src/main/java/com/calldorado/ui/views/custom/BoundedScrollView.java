/*
 * Converts a dp limit to pixels in setMaxHeight. In onMeasure it replaces the parent's height spec
 * with an AT_MOST spec of that size.
 */
package com.calldorado.ui.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that grows with its content up to a maximum height (in dp), then scrolls.
 */
public class BoundedScrollView extends ScrollView {

    /**
     * -1 means no limit, and measuring then uses the parent's spec unchanged.
     */
    private int maxHeight = -1;

    public BoundedScrollView(Context context) {
        super(context);
    }

    public BoundedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeightDp) {
        // Example: 200 dp at density 2.0 gives 400 px. The cast drops any fraction.
        this.maxHeight = (int) (maxHeightDp * getResources().getDisplayMetrics().density);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight >= 0) {
            // The parent's own height spec is replaced rather than combined with the limit.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
