/*
 * Round checkbox built from two stacked ovals, an outer ring and a smaller filled inner dot. The
 * children are created on the first global layout, once the layout height is known, and a click
 * runs the matching transition before flipping the checked flag. In normal mode, checking grows
 * the dot in and recolors the ring, and unchecking reverses this; in inverted mode only the ring's
 * visibility toggles. Setters that touch the ring, the dot or their views need that first layout
 * to have run, because those objects are created there.
 */
package com.calldorado.ui.views.checkbox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;

public class RoundedCheckBox extends FrameLayout {

    private static final String TAG = "RoundedCheckBox";
    private static final int DEFAULT_SIZE_DP = 32;
    /**
     * Duration in milliseconds of each scale animation.
     */
    private static final int ANIMATION_TIME = 60;

    private ImageView outerCircleIv;
    private ImageView innerCircleIv;
    private GradientDrawable outerCircle;
    private GradientDrawable innerCircle;

    private ViewGroup.LayoutParams layoutParams;
    /**
     * outerSize is taken from the layout height at the first layout; strokeWidth is the ring
     * stroke in pixels.
     */
    private int outerSize, strokeWidth = 5;
    /**
     * Example: an outerSize of 96 px gives an inner dot of (int)(96 * 0.6) = 57 px.
     */
    private float innerSize = 0.6f; // fraction of outerSize
    /**
     * strokeColor records the ring color that setStrokeWidth reapplies; checkedColor is filled in
     * from the app accent color in init.
     */
    private int strokeColor, checkedColor, uncheckedColor = Color.parseColor("#c7c7c7");
    private boolean isChecked = false;
    private boolean isInverted = false;

    private ScaleAnimation showScaleAnimation, hideScaleAnimation;

    private Context context;

    public RoundedCheckBox(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RoundedCheckBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public RoundedCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Reads the accent color, registers a one-shot layout listener that builds the children,
     * installs the toggle click handler, and prepares the two scale animations, which are used
     * only after the children exist.
     */
    private void init() {
        checkedColor = CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first, so the children are added only once even though
                // adding them triggers another layout.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutParams = getLayoutParams();
                outerSize = layoutParams.height;
                setClickable(true);
                if (layoutParams != null) {
                    // Width is set equal to height so the view is square.
                    layoutParams.height = outerSize;
                    layoutParams.width = outerSize;
                }

                outerCircle = new GradientDrawable();
                outerCircle.setShape(GradientDrawable.OVAL);
                outerCircle.setColor(Color.TRANSPARENT);
                outerCircle.setSize(outerSize, outerSize);
                outerCircle.setStroke(strokeWidth, uncheckedColor);
                strokeColor = uncheckedColor;

                innerCircle = new GradientDrawable();
                innerCircle.setShape(GradientDrawable.OVAL);
                innerCircle.setSize((int) (outerSize* innerSize), (int) (outerSize * innerSize));
                innerCircle.setColor(checkedColor);

                outerCircleIv = new ImageView(context);
                LayoutParams outerParams = new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                outerCircleIv.setImageDrawable(outerCircle);

                innerCircleIv = new ImageView(context);
                LayoutParams innerParams = new LayoutParams(
                        (int) (outerSize * innerSize), (int)(outerSize * innerSize));
                innerParams.gravity = Gravity.CENTER;

                innerCircleIv.setImageDrawable(innerCircle);

                // The inner dot at index 0 is drawn beneath the ring at index 1, so the ring stays
                // on top; the dot is centered and the ring fills the view.
                addView(innerCircleIv, 0, innerParams);
                addView(outerCircleIv, 1, outerParams);

                // The view starts unchecked: normal mode hides the dot, and inverted mode hides
                // the ring.
                if(isInverted) {
                    ALog.INSTANCE.d(TAG, "Show inverted layout");
                    outerCircleIv.setVisibility(GONE);
                } else {
                    ALog.INSTANCE.d(TAG, "Show non-inverted layout");
                    innerCircleIv.setVisibility(GONE);
                }

                if (layoutParams != null) {
                    setLayoutParams(layoutParams);
                }
                invalidate();
            }
        });


        // The transition is chosen from the flag before it flips, so a checked box runs the
        // uncheck transition.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ALog.INSTANCE.d(TAG, "onClick: isChecked = "+isChecked);
                if(isChecked) {
                    startUnCheckedAnimation();
                } else {
                    startCheckedAnimation();
                }
                isChecked = !isChecked;
            }
        });

        // Shrinks from full size to zero about the center, and the uncheck transition runs it on
        // the dot; setFillAfter keeps the end scale after it finishes.
        showScaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f,
                0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        showScaleAnimation.setDuration(ANIMATION_TIME);
        showScaleAnimation.setInterpolator(new AccelerateInterpolator());
        showScaleAnimation.setFillAfter(true);

        // Grows from zero to full size about the center; the check transition runs it on the dot.
        hideScaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f,
                1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        hideScaleAnimation.setDuration(ANIMATION_TIME);
        hideScaleAnimation.setInterpolator(new AccelerateInterpolator());
        hideScaleAnimation.setFillAfter(true);
    }

    /**
     * Inverted mode only hides the ring and leaves the dot as it is. Normal mode hides the dot,
     * runs the shrink on it and restores the unchecked ring color.
     */
    private void startUnCheckedAnimation() {
        if(isInverted) {
            outerCircleIv.setVisibility(GONE);
            return;
        }

        innerCircleIv.setVisibility(GONE);
        innerCircleIv.startAnimation(showScaleAnimation);
        outerCircle.setStroke(strokeWidth, uncheckedColor);
    }

    /**
     * Inverted mode only shows the ring. Normal mode shows the dot, grows it in and strokes the
     * ring with checkedColor.
     */
    private void startCheckedAnimation() {
        if(isInverted) {
            outerCircleIv.setVisibility(VISIBLE);
            return;
        }

        innerCircleIv.setVisibility(VISIBLE);
        innerCircleIv.startAnimation(hideScaleAnimation);
        outerCircle.setStroke(strokeWidth, checkedColor);
    }

    /**
     * Switches at once to the inverted unchecked look, with the dot shown and the ring hidden.
     */
    public void setInverted(boolean isInverted) {
        ALog.INSTANCE.d(TAG, "setInverted "+toString());
        this.isInverted = isInverted;
        innerCircleIv.setVisibility(VISIBLE);
        outerCircleIv.setVisibility(GONE);
    }

    /**
     * Runs the matching transition even when the state is unchanged, then stores the flag; unlike
     * a click, it does not depend on the previous value.
     */
    public void setChecked(boolean checked) {
        ALog.INSTANCE.d(TAG, "setChecked: isChecked: "+this.isChecked+", checked: "+checked);
        if(checked) {
            startCheckedAnimation();
        } else {
            startUnCheckedAnimation();
        }
        this.isChecked = checked;
    }

    public boolean isChecked() {
        return this.isChecked;
    }

    /**
     * Reapplies the ring stroke with strokeColor, which is the color last set through
     * setStrokeColor or the unchecked color assigned at the first layout.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        outerCircle.setStroke(strokeWidth, strokeColor);
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
        outerCircle.setStroke(strokeWidth, color);
    }

    public void setInnerColor(int color) {
        innerCircle.setColor(color);
    }

    /**
     * Resizes only the dot drawable; for example, factor 0.5 on a 96 px view gives 48 px.
     */
    public void setInnerSizeFactor(float factor) {
        this.innerSize = factor;
        innerCircle.setSize((int) (outerSize* factor), (int) (outerSize * factor));
    }

    /**
     * Only stored: the ring uses it at the next check transition, and the dot picks it up only if
     * the first layout has not run yet.
     */
    public void setColorChecked(int colorChecked) {
    	this.checkedColor = colorChecked;
    }

    /**
     * Only stored; it is used at the first layout and by the next uncheck transition.
     */
    public void setUncheckedColor(int uncheckedColor) {
        this.uncheckedColor = uncheckedColor;
    }
}
