/*
 * Cycles its text through zero to three dots using a Runnable that reposts itself. The cycle
 * starts when the view is attached and stops when it is detached.
 */
package com.calldorado.ui.wic.dancing_dots;

import android.content.Context;
import android.widget.TextView;

/**
 * Three dots after a "Searching" text: they appear one by one and start over, one round per
 * period.
 */
public class DotsTextView extends TextView {

    private int period = 1000;
    private int shown = 0;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Shows 1, 2, 3, then 0 dots. With the default 1000 ms period each step lasts 250 ms.
            shown = (shown + 1) % 4;
            setText("...".substring(0, shown));
            // A period change set through setPeriod takes effect from the next step.
            postDelayed(this, period / 4);
        }
    };

    public DotsTextView(Context context) {
        super(context);
    }

    /**
     * Time in milliseconds for one round of the dots.
     */
    public void setPeriod(int period) {
        this.period = period;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing any pending step first prevents a re-attach from running two chains of steps at
        // twice the speed.
        removeCallbacks(step);
        post(step);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
