/*
 * ViewPager whose swiping can be turned off and whose height follows one child. With paging on, a
 * gesture detector watches each touch stream, and once a scroll is mostly horizontal it asks the
 * parent to stop intercepting until the finger lifts. With paging off, both touch hooks return
 * false, so the pager neither swipes nor takes touches. onMeasure measures the chosen child with
 * unbounded height and fixes the pager to that height.
 */
package com.calldorado.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    private GestureDetector gestureDetector;
    /**
     * Defaults to false, so swiping stays off until setPagingEnabled(true) is called.
     */
    private boolean pagingEnabled;
    /**
     * Latches true for the rest of a touch stream once a horizontal scroll is seen, and is cleared
     * on ACTION_UP.
     */
    private boolean gestureActive;
    /**
     * Never assigned in this class, so it stays 0 and the first child sets the height.
     */
    private int childIndex;

    public CustomViewPager(Context context) {
        super(context);
        gestureDetector = createGestureDetector(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = createGestureDetector(context);
    }

    private static GestureDetector createGestureDetector(Context context) {
        return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Reports the scroll as handled only when horizontal movement exceeds vertical,
                // e.g. dx 12 and dy 5 returns true, while dx 3 and dy 9 returns false.
                return Math.abs(distanceX) > Math.abs(distanceY);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.pagingEnabled) {

            if (!gestureActive) {
                gestureActive = gestureDetector.onTouchEvent(ev);
            }
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                gestureActive = false;
            }
            // Sent on every event, so the parent may intercept again as soon as the flag clears.
            getParent().requestDisallowInterceptTouchEvent(gestureActive);
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            View view = getChildAt(childIndex);
            if (view != null) {
                // Measuring with an unspecified height lets the child report its full height,
                // which then becomes an exact height for the pager.
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), MeasureSpec.EXACTLY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
