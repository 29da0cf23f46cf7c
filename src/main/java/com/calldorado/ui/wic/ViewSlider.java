/*
 * Static helpers that move a view sideways through translationX. slideView animates the view one
 * full width off to the left or right and reports when it finishes. resetTranslation snaps it back
 * to zero.
 */
package com.calldorado.ui.wic;

import android.view.View;

import com.calldorado.ui.wic.animation.Animator;
import com.calldorado.ui.wic.animation.PropertyAnimator;

import unnamed.ViewTranslationCompat;

public abstract class ViewSlider {
    public interface OnSlideFinishedListener {
        void onFinished();
    }

    // Animate sliding the layout to the left/right
    public static void slideView(View view, boolean slideLeft, OnSlideFinishedListener animationListener) {
        float currentPosition = ViewTranslationCompat.getX(view);

        float newPos;
        if (slideLeft) {
            // The target is the view's own width, so it slides just out of its bounds. A view not
            // yet laid out has width 0 and does not move.
            newPos = -view.getWidth();
        } else {
            newPos = view.getWidth();
        }

        PropertyAnimator animator = PropertyAnimator.ofFloat(view, "translationX", new float[]{currentPosition, newPos});

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the end event is passed on, and the listener may be null.
                if (animationListener != null) {
                    animationListener.onFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public static void resetTranslation(View view) {
        // A single value with zero duration jumps straight to 0, undoing any earlier slide.
        PropertyAnimator animator = PropertyAnimator.ofFloat(view, "translationX", new float[]{0.0F});

        animator.setDuration(0L).start();

    }
}
