/*
 * Switch that tints its thumb and track with fixed colors each time setChecked runs: when checked
 * both parts share one color, and when unchecked the track gets a second color.
 */
package com.calldorado.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Switch;

import com.calldorado.log.ClogLogger;

public class CustomizedSwitch extends Switch {
    private static final String TAG = "CustomizedSwitch";

    public CustomizedSwitch(Context context) {
        super(context);
    }

    public CustomizedSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizedSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * MULTIPLY filters scale the drawables' own colors by the tint instead of replacing them.
     */
    private void changeColor(boolean isChecked) {
        ClogLogger.logDebug(TAG, "changeColor");
        int thumbColor;
        int trackColor;
        if (isChecked) {
            thumbColor = Color.parseColor("#EAF1BA");
            trackColor = thumbColor;
        } else {
            thumbColor = Color.parseColor("#EAF1BA");
            trackColor = Color.parseColor("#F2CC27");
        }
        try {

            getThumbDrawable().setColorFilter(thumbColor, PorterDuff.Mode.MULTIPLY);
            getTrackDrawable().setColorFilter(trackColor, PorterDuff.Mode.MULTIPLY);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setChecked(boolean checked) {
        // The super call runs first, so the tint always matches the state just set.
        super.setChecked(checked);
        changeColor(checked);
    }
}
