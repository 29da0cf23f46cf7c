/*
 * An oval ShapeDrawable filled with the builder's colour, with the text centred over it by draw.
 * The Builder holds the defaults: grey fill, white text, and -1 for each size, meaning the size is
 * taken from the bounds. buildRound copies the builder's values into a drawable whose fields
 * cannot change afterwards, while beginConfig and endConfig return the builder unchanged. setAlpha
 * and setColorFilter are forwarded to the text paint too, so the oval and the text fade and tint
 * together.
 */
package com.calldorado.ui.wic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A round avatar with a caller's initials drawn in its centre. Built as
 * {@code builder().beginConfig()...endConfig().buildRound(text, color)}.
 */
public class InitialsDrawable extends ShapeDrawable {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int width;
    private final int height;
    private final int fontSize;

    private InitialsDrawable(Builder builder) {
        super(new OvalShape());
        getPaint().setColor(builder.color);
        // Upper-casing is done once, at build time, using the default locale.
        text = builder.toUpperCase ? builder.text.toUpperCase() : builder.text;
        width = builder.width;
        height = builder.height;
        fontSize = builder.fontSize;
        textPaint.setColor(builder.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        // -1 means: take the size from the bounds.
        int w = width < 0 ? r.width() : width;
        int h = height < 0 ? r.height() : height;
        // With no font size set, the text is half the shorter side, so a 96 by 96 area gives 48 px
        // text.
        textPaint.setTextSize(fontSize < 0 ? Math.min(w, h) / 2f : fontSize);
        // Paint's ascent is negative and its descent positive, so subtracting their half-sum moves
        // the baseline down until the glyphs sit centred vertically, instead of resting on the
        // middle line.
        float y = r.top + h / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, r.left + w / 2f, y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        super.setColorFilter(cf);
        textPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as TRANSLUCENT because the corners outside the oval are left unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // Returns -1 when no width was set, which the platform reads as having no intrinsic size.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public static class Builder {
        private String text = "";
        private int color = Color.GRAY;
        private int textColor = Color.WHITE;
        private int width = -1;
        private int height = -1;
        private int fontSize = -1;
        private boolean toUpperCase;

        private Builder() {
        }

        public Builder beginConfig() {
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder fontSize(int fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        public Builder toUpperCase() {
            this.toUpperCase = true;
            return this;
        }

        /**
         * Text and colour are passed here rather than through setters. Each call builds a new
         * drawable from the builder's current values, so the builder can be reused.
         */
        public InitialsDrawable buildRound(String text, int color) {
            this.text = text;
            this.color = color;
            return new InitialsDrawable(this);
        }
    }
}
