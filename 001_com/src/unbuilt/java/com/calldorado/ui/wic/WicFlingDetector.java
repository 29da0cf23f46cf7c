/*
 * Recognizes a mostly horizontal fling on a container view, slides the container off screen in the
 * fling's direction, and then calls the listener's onDismiss when the animation ends. The distance
 * and speed thresholds are converted from dp to pixels once in the constructor, so they scale with
 * screen density.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.calldorado.util.CustomizationUtil;

import unnamed.ClogLogger;

public class WicFlingDetector extends GestureDetector.SimpleOnGestureListener {
	private static final String TAG = "obX";
	private int maxYOffset;
	private int minDistance;
	private int minVelocity;

	private ViewGroup container;
	private FlingListener listener;

	public WicFlingDetector(Context context, ViewGroup container, FlingListener listener) {
		this.container = container;
		this.listener = listener;

		// A fling is ignored if it travels more than 250dp vertically. Otherwise it needs more
		// than 120dp of horizontal travel and a horizontal speed above the 150dp-derived value.
		maxYOffset = CustomizationUtil.dpToPx(context, 250);
		minDistance = CustomizationUtil.dpToPx(context, 120);
		minVelocity = CustomizationUtil.dpToPx(context, 150);
	}

	@Override
	public boolean onFling(final MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		try {
			// Returning false leaves a diagonal or vertical drag to other handlers, such as the
			// touch listener that moves the overlay.
			if (Math.abs(event1.getY() - event2.getY()) > maxYOffset) {
				return false;
			}
			// A left fling means the start x is larger than the end x. For example, going from 400
			// to 200 gives 200 px, which passes the 120 px threshold at density 1.
			if (event1.getX() - event2.getX() > minDistance && Math.abs(velocityX) >
					minVelocity) {
				ClogLogger.info(TAG, "WIC SCREEN fling left");
				WicAnimationHelper.animateOffScreen(container, true, new WicAnimationHelper.AnimationEndListener() {
					@Override
					public void onAnimationEnd() {
						if (listener != null) {
							listener.onDismiss();
						}
					}
				});
				return true;
			} else if (event2.getX() - event1.getX() > minDistance && Math.abs
					(velocityX) > minVelocity) {
				ClogLogger.info(TAG, "WIC SCREEN fling right");
				WicAnimationHelper.animateOffScreen(container, false, new WicAnimationHelper.AnimationEndListener() {
					@Override
					public void onAnimationEnd() {
						if (listener != null) {
							listener.onDismiss();
						}
					}
				});
				return true;
			}
		} catch (Exception e) {

		}

		return false;
	}

	public interface FlingListener {
		void onDismiss();
	}
}
