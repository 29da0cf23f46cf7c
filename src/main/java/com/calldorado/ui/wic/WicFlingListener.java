/*
 * Detects a mostly horizontal fling on a view, slides that view out in the fling direction through
 * ViewSlider, and tells a FlingCallback once the slide reports it has finished. All three
 * thresholds are fixed in the constructor.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.util.CustomizationUtil;

public class WicFlingListener extends GestureDetector.SimpleOnGestureListener {

    private static final String TAG = "WicFlingListener";

    private FlingCallback listener;

    private ViewGroup targetView;
    private int maxVerticalDrift;
    private int minHorizontalDistance;
    private int minVelocity;

    public interface FlingCallback {
        void onFlung();
    }


    public WicFlingListener(Context context, ViewGroup targetView, FlingCallback listener) {
        this.targetView = targetView;
        this.listener = listener;
        // The thresholds are CustomizationUtil.dpToPx of 250, 120 and 150 for this context.
        // GestureDetector reports velocity in pixels per second, so minVelocity is compared in
        // that unit.
        maxVerticalDrift = CustomizationUtil.dpToPx(context, 250);
        minHorizontalDistance = CustomizationUtil.dpToPx(context, 120);
        minVelocity = CustomizationUtil.dpToPx(context, 150);
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

        try {
            // Too much vertical travel between the two events rejects the gesture before either
            // horizontal test runs.
            if (Math.abs(event1.getY() - event2.getY()) > maxVerticalDrift) {
                return false;
            }


            // A left fling means start x minus end x is positive. Example with thresholds 120 and
            // 150: x going from 400 to 250 at velocityX -900 gives 150 > 120 and 900 > 150.
            if (event1.getX() - event2.getX() > minHorizontalDistance &&
                    Math.abs(velocityX) > minVelocity) {

                ALog.INSTANCE.i(TAG, "WIC SCREEN fling left");

                ViewSlider.slideView(targetView, true, new ViewSlider.OnSlideFinishedListener() {
                    @Override
                    public void onFinished() {
                        // The callback runs only when ViewSlider calls onFinished, not at the
                        // moment the fling is detected.
                        if (listener != null) {
                            listener.onFlung();
                        }
                    }
                });

                return true;

            } else if (event2.getX() - event1.getX() > minHorizontalDistance &&
                    Math.abs(velocityX) > minVelocity) {

                ALog.INSTANCE.i(TAG, "WIC SCREEN fling right");

                ViewSlider.slideView(targetView, false, new ViewSlider.OnSlideFinishedListener() {
                    @Override
                    public void onFinished() {
                        if (listener != null) {
                            listener.onFlung();
                        }
                    }
                });

                return true;
            }
        } catch (Exception e) {
            // Any exception, such as from a null first event, leaves the gesture unconsumed.
            return false;
        }
        return false;
    }
}
