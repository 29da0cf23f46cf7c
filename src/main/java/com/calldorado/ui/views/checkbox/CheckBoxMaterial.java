/*
 * Compound button whose button image is a CheckBoxDrawable sized in density-independent units: a
 * 16 dp box inside a 32 dp square, with a 2 dp stroke and a white tick. Each constructor applies
 * this style after the superclass has finished its setup.
 */
package com.calldorado.ui.views.checkbox;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.calldorado.util.CustomizationUtil;

public class CheckBoxMaterial extends CompoundButton {

    public CheckBoxMaterial(Context context) {
        super(context);
        applyStyle(context);
    }

    public CheckBoxMaterial(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context);
    }

    public CheckBoxMaterial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(context);
    }

    protected void applyStyle(Context context) {
        int boxSize = CustomizationUtil.convertDpToPixel(16, context); // px
        int width = boxSize * 2;// Button size
        int strokeSize = CustomizationUtil.convertDpToPixel(2, context); // px
        int tickColor = Color.parseColor("#ffffff");

        CheckBoxDrawable drawable = new CheckBoxDrawable.Builder(context, 0)
                .setTickColor(tickColor)
                .setBoxSize(boxSize)
                .setWidth(width)
                .setHeight(width)
                .setStrokeWidth(strokeSize)
                .build();

        // In the layout editor the drawable never animates. Animation is also turned off while
        // setButtonDrawable applies the current state, so attaching the drawable plays no
        // transition, and is then turned back on for later changes.
        drawable.setSkipAnimation(isInEditMode());
        drawable.setAnimationEnabled(false);
        setButtonDrawable(drawable);
        drawable.setAnimationEnabled(true);
    }
}
