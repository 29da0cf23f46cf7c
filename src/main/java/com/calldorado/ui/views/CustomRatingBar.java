/*
 * Lays out five ImageViews in a row. Each star has a touch listener that turns a finger lift into
 * a score, stores it through setScore and reports it to the callback. refreshStars then swaps the
 * on and off drawables. Drawables and padding must be set before setupStars, which rebuilds every
 * child. The padding is read only there, while the two flags are read at each touch.
 */
package com.calldorado.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of star images for the rating dialog: a tap on a star sets the score to that star's number
 * (or a half star less, when half stars are on and the left half was tapped).
 */
public class CustomRatingBar extends LinearLayout {

    public interface IRatingBarCallbacks {
        void onScoreChanged(float score);
    }

    private static final int MAX_STARS = 5;
    private Drawable starOn;
    private Drawable starOff;
    private int starPadding;
    private boolean halfStars;
    private boolean onlyForDisplay;
    private float score;
    /**
     * Optional. When null, touches still change the score but nobody is notified.
     */
    private IRatingBarCallbacks callbacks;

    public CustomRatingBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setStarOnResource(Drawable drawable) {
        starOn = drawable;
    }

    public void setStarOffResource(Drawable drawable) {
        starOff = drawable;
    }

    public void setStarPadding(int padding) {
        starPadding = padding;
    }

    /** A display-only bar ignores touches. */
    public void setOnlyForDisplay(boolean onlyForDisplay) {
        this.onlyForDisplay = onlyForDisplay;
    }

    public void setHalfStars(boolean halfStars) {
        this.halfStars = halfStars;
    }

    public void setOnScoreChanged(IRatingBarCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Builds the star views from the drawables and padding set before. */
    public void setupStars() {
        removeAllViews();
        for (int i = 0; i < MAX_STARS; i++) {
            final int starNumber = i + 1;
            ImageView star = new ImageView(getContext());
            star.setPadding(starPadding, 0, starPadding, 0);
            star.setOnTouchListener((v, event) -> {
                if (onlyForDisplay) {
                    // Returning false leaves the touch unconsumed, so the event passes on to other
                    // handlers.
                    return false;
                }
                // Acts only on the lift. Other actions are still consumed below, so the star keeps
                // receiving the rest of the gesture after the down event.
                if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                    float newScore = starNumber;
                    // Example: a tap in the left half of the third star gives 2.5 with half stars
                    // on, and 3 with them off.
                    if (halfStars && event.getX() < v.getWidth() / 2f) {
                        newScore -= 0.5f;
                    }
                    setScore(newScore);
                    if (callbacks != null) {
                        callbacks.onScoreChanged(score);
                    }
                }
                return true;
            });
            addView(star);
        }
        refreshStars();
    }

    /**
     * Does not fire the callback; only a touch does. A score set before setupStars is applied when
     * the stars are built.
     */
    public void setScore(float score) {
        this.score = score;
        refreshStars();
    }

    public float getScore() {
        return score;
    }

    private void refreshStars() {
        // A star is lit when its index is below the score rounded up, so a half score lights the
        // whole last star. For example, 2.5 rounds to 3 and lights the first three stars, while 0
        // lights none.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(i < Math.ceil(score) ? starOn : starOff);
        }
    }
}
