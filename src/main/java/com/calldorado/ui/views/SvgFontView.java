/*
 * Icon view that draws one glyph from a font resource as text, so the icon's size and color follow
 * the text size and text color. The font-based constructor and both setIcon overloads take the
 * same path: load the typeface through setSafeTypeFace, set the same glyph text, then set the size
 * in dp. If the font fails to load, the failure is logged and the previous typeface stays. The
 * background helpers either build an oval filled with a color or tint the existing background, and
 * both default to the current text color.
 */
package com.calldorado.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.FontRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.appvestor.logging.sdk.ALog;

public class SvgFontView extends AppCompatTextView {

    private boolean drawAsCircle = false;

    public SvgFontView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SvgFontView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SvgFontView(Context context) {
        super(context);
        // Only this code-only constructor applies the 30dp default; the inflation constructors
        // keep whatever text size the attributes give.
        setSize(30);
    }

    public SvgFontView(Context context, @FontRes int resId) {
        super(context);
        setSafeTypeFace(context, resId);
        this.setText("\uE928");
        setSize(30);
    }

    /**
     * Catches every failure and logs it instead of throwing, so a missing or bad font leaves the
     * current typeface in place while callers still set the text and size.
     */
    private void setSafeTypeFace(Context context, int resId) {
        try {
            Typeface tf = ResourcesCompat.getFont(context, resId);
            if (tf != null) {
                this.setTypeface(tf);
            } else {
                ALog.INSTANCE.e("SvgFontView", "Font loading failed: Typeface is null");
            }
        } catch (Resources.NotFoundException e) {
            ALog.INSTANCE.e("SvgFontView", "Font resource not found: " + resId, e);
        } catch (Exception e) {
            ALog.INSTANCE.e("SvgFontView", "Error loading font: " + resId, e);
        }
    }

    public void setIcon(Context context, @FontRes int resId) {
        setSafeTypeFace(context, resId);
        this.setText("\uE928");
        setSize(30);
    }

    public void setIcon(Context context, @FontRes int resId, int size) {
        setSafeTypeFace(context ,resId);
        this.setText("\uE928");
        setSize(size);
    }

    public void setBackgroundCircle(int backgroundColor) {

        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(backgroundColor);
        // A 1px stroke in the fill color makes the outline match the fill.
        circle.setStroke(1, backgroundColor);

        this.setBackground(circle);
    }

    public void setBackgroundCircle() {
        setBackgroundCircle(this.getCurrentTextColor());
    }

    public void setBackgroudDrawableColour(int color) {
        // Expects a background to be set already, for example by setBackgroundCircle. mutate()
        // keeps the SRC_IN filter from reaching other views that share this drawable's state.
        Drawable bg = this.getBackground();
        bg.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        this.setBackground(bg);
    }

    public void setBackgroudDrawableColourDefault() {
        Drawable bg = this.getBackground();
        bg.mutate().setColorFilter(this.getCurrentTextColor(), PorterDuff.Mode.SRC_IN);
        this.setBackground(bg);
    }

    /**
     * Uses dp rather than TextView's default scaled-pixel unit, so setSize(30) gives the same
     * physical size on any screen density.
     */
    public void setSize(int dpSize) {

        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);
    }

    public void setColor(int color) {

        this.setTextColor(color);
    }

    public void setDrawAsCircle(boolean circle) {
        this.drawAsCircle = circle;
    }
}
