/*
 * Wraps an ObjectAnimator and, in the constructor, registers one platform listener. That listener
 * relays each start, end, cancel and repeat to every listener in the inherited list, passing this
 * wrapper rather than the platform animator. setDuration and start forward straight to the
 * ObjectAnimator. The private constructor makes ofFloat the only way to build one.
 */
package com.calldorado.ui.wic.animation;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

/**
 * Animates a named float property of a target (e.g. a view's "translationX") through the
 * platform's ObjectAnimator, and reports to this package's listeners.
 */
public class PropertyAnimator extends Animator {

    private final ObjectAnimator animator;

    private PropertyAnimator(ObjectAnimator animator) {
        this.animator = animator;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                // Iterates over a copy, so a listener that adds another during the callback does
                // not cause a ConcurrentModificationException. A listener added that way is first
                // called at the next event.
                for (AnimatorListener listener : new java.util.ArrayList<>(listeners)) {
                    listener.onAnimationStart(PropertyAnimator.this);
                }
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                for (AnimatorListener listener : new java.util.ArrayList<>(listeners)) {
                    listener.onAnimationEnd(PropertyAnimator.this);
                }
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                for (AnimatorListener listener : new java.util.ArrayList<>(listeners)) {
                    listener.onAnimationCancel(PropertyAnimator.this);
                }
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                for (AnimatorListener listener : new java.util.ArrayList<>(listeners)) {
                    listener.onAnimationRepeat(PropertyAnimator.this);
                }
            }
        });
    }

    /**
     * With one value the animation runs from the property's current value to it.
     */
    public static PropertyAnimator ofFloat(Object target, String propertyName, float... values) {
        // ObjectAnimator finds the setter named after the property, such as setTranslationX for
        // "translationX", on the target.
        return new PropertyAnimator(ObjectAnimator.ofFloat(target, propertyName, values));
    }

    @Override
    public PropertyAnimator setDuration(long duration) {
        // Returns this so calls can be chained before start.
        animator.setDuration(duration);
        return this;
    }

    @Override
    public void start() {
        animator.start();
    }
}
