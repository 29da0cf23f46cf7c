/*
 * Detects horizontal flings on a ViewGroup and slides it away. The constructor fixes the distance
 * and speed thresholds. onFling drops flings that move too far vertically, then tests left and
 * right travel and speed. On a match it starts ViewSlideAnimator.slideView and calls the optional
 * FlingListener once the slide finishes.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.util.CustomizationUtil;

public class WicFlingDetector extends GestureDetector.SimpleOnGestureListener {

    private static final String TAG = "d23";
    private ViewGroup view;
    private int maxVerticalDistance;
    private int minHorizontalDistance;
    private int minVelocity;
    private WicFlingDetector.FlingListener listener;

    public WicFlingDetector(Context context, ViewGroup view, WicFlingDetector.FlingListener listener) {
        this.view = view;
        this.listener = listener;
        // The thresholds are computed once here and compared directly against MotionEvent
        // coordinates and fling velocity.
        maxVerticalDistance = CustomizationUtil.dpToPx(context, 250);
        minHorizontalDistance = CustomizationUtil.dpToPx(context, 120);
        minVelocity = CustomizationUtil.dpToPx(context, 150);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            float startX = e1.getX();
            float endX = e2.getX();
            float startY = e1.getY();
            float endY = e2.getY();
            // This vertical check runs before any direction test, so a mostly vertical swipe never
            // slides the view.
            if (Math.abs(startY - endY) > maxVerticalDistance) {
                return false;
            }
            // With a threshold of 120, a leftward fling from x=400 to x=200 passes if |velocityX|
            // also exceeds minVelocity. The sign of the velocity is ignored.
            if (startX - endX > minHorizontalDistance && Math.abs(velocityX) > minVelocity) {
                ALog.INSTANCE.i(TAG, "WIC SCREEN fling left");
                ViewSlideAnimator.slideView(view, true, new ViewSlideAnimator.AnimationEndListener() {
                    @Override
                    public void onFinished() {
                        // onSwipe waits for the animation to end and is skipped when no listener
                        // was supplied.
                        if (listener != null) {
                            listener.onSwipe();
                        }
                    }
                });
                return true;
            }
            if (endX - startX > minHorizontalDistance && Math.abs(velocityX) > minVelocity) {
                ALog.INSTANCE.i(TAG, "WIC SCREEN fling right");
                ViewSlideAnimator.slideView(view, false, new ViewSlideAnimator.AnimationEndListener() {
                    @Override
                    public void onFinished() {
                        if (listener != null) {
                            listener.onSwipe();
                        }
                    }
                });
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public interface FlingListener {
        void onSwipe();
    }

}
