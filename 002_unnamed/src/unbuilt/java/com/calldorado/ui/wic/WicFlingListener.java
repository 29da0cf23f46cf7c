/*
 * Detects a sideways fling on the WIC container. When the fling passes the distance and speed
 * limits, the container slides out toward the fling's side and the callback is told afterwards.
 * The limits are set in dp at construction and converted to pixels for the device.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.calldorado.util.CustomizationUtil;

import unnamed.DebugLog;

public class WicFlingListener extends GestureDetector.SimpleOnGestureListener {
	/**
	 * These are pixel limits for a fling: vertical travel must stay within the first, while
	 * horizontal travel and horizontal speed must exceed the other two. At density 2 they are 500,
	 * 240 and 300.
	 */
	private int maxVerticalDrift, minSwipeDistance, minVelocity;

	private static final String TAG = "ptk";
	private ViewGroup container;
	private FlingCallback listener;

	public WicFlingListener(Context context, ViewGroup container, FlingCallback listener) {
		this.container = container;
		this.listener = listener;
		this.maxVerticalDrift = CustomizationUtil.dpToPx(context, 250);
		this.minSwipeDistance = CustomizationUtil.dpToPx(context, 120);
		this.minVelocity = CustomizationUtil.dpToPx(context, 150);
	}

	public interface FlingCallback {
		void onFlingDismissed();
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// Too much vertical travel means the gesture is not a sideways fling, so false is
			// returned and nothing slides.
			if (Math.abs(e1.getY() - e2.getY()) > maxVerticalDrift) return false;
			// A left fling needs the start x to exceed the end x by more than the distance limit.
			// For example, 700 to 400 is 300, which passes a limit of 240.
			if(e1.getX() - e2.getX() > minSwipeDistance && Math.abs(velocityX) > minVelocity) {
				DebugLog.logInfo(TAG, "WIC SCREEN fling left");
				WicSlideAnimator.slideOut(container, true, new WicSlideAnimator.SlideCallback() {
					@Override
					public void onSlideComplete() {
						if (listener != null) {
							listener.onFlingDismissed();
						}					}
				});
				return true;
			}
			if(e2.getX() - e1.getX() > minSwipeDistance && Math.abs(velocityX) > minVelocity) {
				DebugLog.logInfo(TAG, "WIC SCREEN fling right");
				WicSlideAnimator.slideOut(container, false, new WicSlideAnimator.SlideCallback() {
					@Override
					public void onSlideComplete() {
						if (listener != null) {
							listener.onFlingDismissed();
						}
					}
				});
				return true;
			}
		} catch (Exception e) {
			// Any failure is treated as no fling
		}
		return false;
	}

}
