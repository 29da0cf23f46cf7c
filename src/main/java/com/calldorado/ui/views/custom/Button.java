/*
 * Button is an AppCompatButton that styles itself once, at construction, from the shared color
 * customization and optional XML attributes. init reads the fill flag, an optional icon and a
 * corner radius, then picks the accent color or white as the fill and sets the text color. It
 * wraps a mutated bordered shape drawable in a ripple whose mask is a rounded rectangle of that
 * radius. setIcon and setIconColor put a tinted drawable before the text, and both read
 * colorCustomization, which init assigns in every constructor.
 */
package com.calldorado.ui.views.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

public class Button extends AppCompatButton {

    /**
     * Stroke width in pixels, used only by setStrokeColor.
     */
    private int strokeSize = 3;
    /**
     * Shared color scheme fetched at the start of init; setIcon and setIconColor read it.
     */
    private ColorCustomization colorCustomization;

    public Button(Context context) {
        super(context);
        // With no attributes the defaults hold: accent fill, no icon and a corner radius of 16.
        init(null);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet set) {
        int bgColor;
        // Corner radius used for all eight RoundRectShape radii; falls back to the attribute's default
        int corners = 16;
        boolean usePrimaryColorFill = true;
        Drawable icon = null;

        // Must be assigned before the setIcon call below, which reads it.
        colorCustomization = CalldoradoApplication.getInstance(getContext()).getColorCustomization();
        if (set != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(set, R.styleable.Button, 0, 0);
            try {
                usePrimaryColorFill = typedArray.getBoolean(R.styleable.Button_usePrimaryAccentFill, true);
                icon = typedArray.getDrawable(R.styleable.Button_setIcon);
                // Used directly as pixel radii below, so 16 gives every corner a 16px radius.
                corners = typedArray.getInteger(R.styleable.Button_setCorners, 16);
            }
            finally {
                // Recycled in finally so the typed array is released even if a read throws.
                typedArray.recycle();
            }
        }
        // true (the default) fills with the accent color; false fills with white.
        if (usePrimaryColorFill) {
            bgColor = colorCustomization.getAccentColor(getContext());
        } else {
            bgColor = Color.parseColor("#ffffff");
        }
        this.setTextColor(colorCustomization.getTextColor());
        if (icon != null) {
            this.setIcon(icon);
        }

        // mutate() keeps the setColor below from changing other views that share this drawable's
        // constant state.
        GradientDrawable buttonDrawable = (GradientDrawable) AppCompatResources.getDrawable(getContext(),
                R.drawable.cdo_button_with_border).mutate();
        // RoundRectShape needs 8 radii; each one takes the corners value.
        float[] outerRadii = new float[8];
        Arrays.fill(outerRadii, corners);
        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
        // The mask confines the ripple to a rounded rectangle with the same corners radius.
        ShapeDrawable mask = new ShapeDrawable(roundRectShape);
        // The ripple colors come from the fill color paired with a light grey for the pressed
        // look.
        ColorStateList colorStateList = ViewUtil.getPressedColorSelector(bgColor, Color.parseColor("#D4D4D4"));
        buttonDrawable.setColor(bgColor);
        this.setBackground(new RippleDrawable(colorStateList, buttonDrawable, mask));
    }

    public void setIcon(Drawable drawable) {
        if (drawable != null) {
            // LightingColorFilter multiplies RGB by the first color and adds the second; an opaque
            // black multiplier zeroes every channel, so the icon becomes a flat silhouette in the
            // info-circle color, with its alpha kept.
            LightingColorFilter lightingColorFilter = new LightingColorFilter(Color.parseColor("#FF000000"), colorCustomization.getInfoCircleImage(false));
            drawable.setColorFilter(lightingColorFilter);
            setCompoundDrawablesWithIntrinsicBounds(drawable,
                    null,
                    null,
                    null);
            // 15dp gap between the start icon and the text.
            setCompoundDrawablePadding(CustomizationUtil.convertDpToPixel(15, getContext()));
        }
    }

    public void setIconColor(Drawable drawable) {
        if (drawable != null) {
            int bgColor;
            int color = colorCustomization.getInfoCircleImage(false);
            // A white info-circle color gives a white multiplier, which keeps the icon's own RGB
            // with the text color added on top; any other color gives a black multiplier, so the
            // icon becomes a flat text-colored shape.
            if (color == Color.parseColor("#FFFFFF")) {
                bgColor = Color.parseColor("#ffffff");
            } else {
                bgColor = Color.parseColor("#FF000000");
            }
            LightingColorFilter lightingColorFilter = new LightingColorFilter(bgColor, colorCustomization.getTextColor());
            // Insets the icon 15dp on its left side only.
            InsetDrawable insetDrawable = new InsetDrawable(drawable, CustomizationUtil.convertDpToPixel(15, getContext()), 0, 0, 0);
            insetDrawable.setBounds(CustomizationUtil.convertDpToPixel(10, getContext()), 0, CustomizationUtil.convertDpToPixel(10, getContext()), 0);
            insetDrawable.setColorFilter(lightingColorFilter);
            setCompoundDrawablesWithIntrinsicBounds(insetDrawable,
                    null,
                    null,
                    null);
            setCompoundDrawablePadding(CustomizationUtil.convertDpToPixel(15, getContext()));
        }
    }

    public void setStrokeColor(int colorOfStroke) {
        // Acts only when the current background is a plain GradientDrawable; mutate() confines the
        // new stroke to this view.
        if (getBackground() instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) getBackground().mutate();
            drawable.setStroke(strokeSize, colorOfStroke);
        }
    }

}
