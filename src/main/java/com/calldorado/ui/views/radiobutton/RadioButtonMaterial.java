/*
 * Radio-style toggle button that draws itself with a RadioDrawable sized in dp. Every constructor
 * funnels into applyStyle, which builds and installs the drawable, and the drawable animates later
 * checked changes unless setCheckedImmediately is used.
 */
package com.calldorado.ui.views.radiobutton;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.calldorado.util.CustomizationUtil;

public class RadioButtonMaterial extends CompoundButton {

    public RadioButtonMaterial(Context context) {
        super(context);
        applyStyle(context);
    }

    public RadioButtonMaterial(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context);
    }

    public RadioButtonMaterial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(context);
    }

    @TargetApi(21)
    public RadioButtonMaterial(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyStyle(context);
    }


    /**
     * Sizes are in dp (a 24dp box, 9dp ring radius, 5dp dot and 2dp stroke), so the look scales
     * with density, and builder resource 0 keeps the drawable's default two-color list.
     */
    protected void applyStyle(Context context) {
        int size = CustomizationUtil.convertDpToPixel(24, context);


        int strokeWidth = CustomizationUtil.convertDpToPixel(2, context);
        int radius = CustomizationUtil.convertDpToPixel(9, context);
        int innerRadius = CustomizationUtil.convertDpToPixel(5, context);

        RadioDrawable buttonDrawable = (new RadioDrawable.Builder(context, 0))
                .setRadius(radius)
                .setInnerRadius(innerRadius)
                .setWidth(size)
                .setHeight(size)
                .setStrokeSize(strokeWidth)
                .build();


        buttonDrawable.setInEditMode(isInEditMode());
        // Animation is off while the drawable is installed, so the state applied on install is
        // drawn at once, then it is turned back on for later changes.
        buttonDrawable.setAnimationEnabled(false);
        setButtonDrawable(buttonDrawable);
        buttonDrawable.setAnimationEnabled(true);
    }

    @Override
    public void toggle() {
        // Once checked, a click leaves it checked, as for a radio button, and unchecking has to go
        // through setChecked.
        if (!isChecked()) {
            super.toggle();
        }
    }

    /**
     * Change the checked state of the view immediately without animating.
     *
     * @param checked The checked state.
     */
    public void setCheckedImmediately(boolean checked) {

        // getButtonDrawable exists only from API 23. On older versions the checked state is set
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setChecked(checked);
            return;
        }
        

        if (getButtonDrawable() instanceof RadioDrawable) {
            RadioDrawable buttonDrawable = (RadioDrawable) getButtonDrawable();
            // With animation off, the drawable's onStateChange skips start(), so it jumps straight
            // to the final picture.
            buttonDrawable.setAnimationEnabled(false);
            setChecked(checked);
            buttonDrawable.setAnimationEnabled(true);
        } else {
            setChecked(checked);
        }
    }

}
