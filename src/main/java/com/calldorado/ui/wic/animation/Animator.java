/*
 * Abstract animator base: subclasses supply setDuration and start, and notify the shared listener
 * list at each stage of the animation.
 */
package com.calldorado.ui.wic.animation;

import java.util.ArrayList;

/**
 * Base of the WIC's animators: holds the listeners that PropertyAnimator notifies.
 */
public abstract class Animator {

    /**
     * Package-visible so PropertyAnimator can iterate it. No listener is ever removed here, and
     * adding the same one twice keeps both entries.
     */
    final ArrayList<AnimatorListener> listeners = new ArrayList<>();

    public void addListener(AnimatorListener listener) {
        listeners.add(listener);
    }

    public abstract Animator setDuration(long duration);

    public abstract void start();

    public interface AnimatorListener {
        void onAnimationStart(Animator animation);

        void onAnimationEnd(Animator animation);

        void onAnimationCancel(Animator animation);

        void onAnimationRepeat(Animator animation);
    }
}
