/*
 * Caps its measured height by swapping in an AT_MOST spec once a positive maximum is set.
 */
package com.calldorado.ui.views.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** A recycler view that grows with its items up to a maximum height (0: no maximum). */
public class MaxHeightRecyclerView extends RecyclerView {

    /**
     * In pixels, unlike BoundedScrollView, which takes dp. The default 0 leaves measuring to the
     * parent's spec.
     */
    private int maxHeight;

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
