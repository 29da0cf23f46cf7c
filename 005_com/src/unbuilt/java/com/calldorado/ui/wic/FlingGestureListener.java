/*
 * Turns a horizontal fling on a container into a slide-out animation followed by a dismissal
 * callback. The constructor converts three dp thresholds to pixels once. onFling measures the drag
 * between the down and up events against those thresholds, picks a slide direction, and passes the
 * container to SlideAnimation, whose completion callback notifies the FlingListener. A fling is
 * consumed only when it travels far enough horizontally and is also fast enough.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.calldorado.log.ClogLogger;
import com.calldorado.util.CustomizationUtil;

public class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final String TAG = "EUh";
    /**
     * The thresholds are stored in pixels, converted from dp once in the constructor so that they
     * scale with screen density.
     */
    private int minSwipeDistance;
    private int maxVerticalDistance;
    private int minSwipeVelocity;
    private ViewGroup container;
    private FlingListener listener;

    public FlingGestureListener(Context context, ViewGroup container, FlingListener flingListener) {
        this.container = container;
        this.listener = flingListener;
        this.maxVerticalDistance = CustomizationUtil.dpToPx(context, 250);
        this.minSwipeDistance = CustomizationUtil.dpToPx(context, 120);
        this.minSwipeVelocity = CustomizationUtil.dpToPx(context, 150);

    }

    public boolean onFling(MotionEvent mEvent, MotionEvent mEvent2, float velocityX, float velocityY) {

        try {
            // A vertical drift of more than 250 dp rejects the fling outright, so mostly vertical
            // gestures fall through.
            if (Math.abs(mEvent.getY() - mEvent2.getY()) > maxVerticalDistance) {
                return false;
            } else if (mEvent.getX() - mEvent2.getX() > minSwipeDistance && Math.abs(velocityX) > minSwipeVelocity) {
                //right to left slide
                ClogLogger.i(TAG, "WIC SCREEN fling left");
                // Passing true slides the container leftward. This matches a drag whose first X
                // exceeds the second by more than 120 dp, e.g. from 500 to 300 px at density 1.
                SlideAnimation.slideView(container, true, new SlideAnimation.SlideCallback() {
                    @Override
                    public void onSlideComplete() {
                        // The listener may be null; the slide still runs, but no dismissal is
                        // reported.
                        if (listener != null) {
                            listener.onDismissed();
                        }
                    }
                });

                return true;

            } else if (mEvent2.getX() - mEvent.getX() > minSwipeDistance) {
                //left to right slide
                if (Math.abs(velocityX) > minSwipeVelocity) {
                    ClogLogger.i(TAG, "WIC SCREEN fling right");
                    SlideAnimation.slideView(container, false, new SlideAnimation.SlideCallback() {
                        @Override
                        public void onSlideComplete() {
                            if (listener != null) {
                                listener.onDismissed();
                            }
                        }
                    });

                    return true;
                }
            }
        } catch (Exception e) {
            // any failure counts as an unhandled fling
        }
        // Reached for large vertical drift, short drags, slow right flings and any exception.
        return false;
    }

    public interface FlingListener {
        void onDismissed();
    }


}
