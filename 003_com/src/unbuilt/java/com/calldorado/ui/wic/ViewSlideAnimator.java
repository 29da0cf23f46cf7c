/*
 * Slides a view sideways by one full width to the left or right and calls an optional callback
 * when the slide ends, or moves it back to zero horizontal translation with no visible animation.
 */
package com.calldorado.ui.wic;

import android.view.View;

import com.calldorado.ui.wic.animation.Animator;
import com.calldorado.ui.wic.animation.PropertyAnimator;

import unnamed.ViewTranslationCompat;

public abstract class ViewSlideAnimator {
    public interface AnimationEndListener {
        void onFinished();
    }

    public static void slideView(View view, boolean isSwipeLeft, final AnimationEndListener animationListener) {
        float mCurrentPosX;
        // The target is the negative width for a left swipe and the positive width otherwise, so a
        // view of width 0 does not visibly move.
        if (isSwipeLeft) {
            mCurrentPosX = -view.getWidth();
        } else {
            mCurrentPosX = view.getWidth();
        }
        // The start value is read from the view when the call is made rather than assumed to be
        // zero.
        float mCurrentViewPosX = ViewTranslationCompat.getX(view);

        PropertyAnimator t = PropertyAnimator.ofFloat(view, "translationX", new float[]{mCurrentViewPosX, mCurrentPosX});
        t.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A null listener is allowed; completion is reported only from onAnimationEnd,
                // since cancel does nothing here.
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
        t.start();
    }

    public static void resetTranslation(View aboutView) {

        PropertyAnimator t = PropertyAnimator.ofFloat(aboutView, "translationX", new float[]{0});
        // With zero duration, the single target value 0 is applied at once.
        t.setDuration(0L);
        t.start();
    }
}
