/*
 * Measures the page given to setCurrentView with unbounded height, then measures itself at exactly
 * that height. The pager therefore takes the height of the current page.
 */
package com.calldorado.ui.views.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/** A view pager as tall as its current page (set by the adapter as the page changes). */
public class WrapContentViewPager extends ViewPager {

    private final int from;
    private View currentView;

    public WrapContentViewPager(Context context, int from) {
        super(context);
        this.from = from;
    }

    public void setCurrentView(ViewGroup view) {
        currentView = view;
        // Requests a new layout so the pager's height follows the new page.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (currentView != null) {
            // UNSPECIFIED lets the page report its full content height. The width spec is passed
            // through unchanged.
            currentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(currentView.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
