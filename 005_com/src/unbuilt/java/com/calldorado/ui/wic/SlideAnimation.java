/*
 * Slides a view sideways by animating its translationX from its current offset to one full view
 * width off to the left or right, then reports the end through an optional callback. A second
 * helper puts the offset back to zero at once.
 */
package com.calldorado.ui.wic;

import android.view.View;

import com.calldorado.ui.wic.animation.Animator;
import com.calldorado.ui.wic.animation.PropertyAnimator;
import com.calldorado.ui.wic.animation.TranslationUtil;

public abstract class SlideAnimation
{

    public interface SlideCallback
    {
        void onSlideComplete();
    }

    /**
     * Direction only changes the sign of the end point. For a 300-pixel-wide view at offset 0,
     * sliding left runs from 0 to -300 and sliding right runs from 0 to 300. The width is read at
     * call time, so a view that has not been laid out yet (width 0) ends at offset 0.
     */
    public static void slideView(final View view, boolean toLeft, final SlideCallback animationListener)
    {
        float startPos = 0;
        float endPos = 0;
        if (toLeft)
        {
            startPos = TranslationUtil.getTranslationX(view);
            endPos = -view.getWidth();

        } else
        {
            startPos = TranslationUtil.getTranslationX(view);
            endPos = view.getWidth();
        }
        PropertyAnimator propertyAnimator = PropertyAnimator.ofFloat(view, "translationX", new float[]{startPos, endPos});
        propertyAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // A null callback is allowed and is skipped.
                if (animationListener != null)
                {
                    animationListener.onSlideComplete();
                }

            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });

        propertyAnimator.start();
    }

    /**
     * A zero-duration animation to 0 returns the view to its resting position immediately, undoing
     * any slide.
     */
    public static void resetTranslation(View view)
    {
        PropertyAnimator.ofFloat(view, "translationX", new float[]{0})
                .setDuration(0L).start();
    }
}
