/*
 * A NestedScrollView whose addListener forwards each new vertical scroll offset to a pager scroll
 * listener.
 */
package com.calldorado.ui.views.custom;

import android.content.Context;

import androidx.core.widget.NestedScrollView;

import com.calldorado.ui.shared_wic_aftercall.viewpager.WicAftercallViewPager;

/** The aftercall pager's scroll view: tells its listener the scroll offset. */
public class CustomScrollView extends NestedScrollView {

    public CustomScrollView(Context context) {
        super(context);
    }

    public void addListener(int maxHeight, int minHeight, WicAftercallViewPager.OnScrollListener listener) {
        // NestedScrollView holds a single scroll-change listener, so each call replaces the
        // previous one. Only y is passed on.
        setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, x, y, oldX, oldY) ->
                listener.onScrolled(y));
    }
}
