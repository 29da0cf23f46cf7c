/*
 * Draws a rectangle-based shape filled with a color, with centered text and an optional darker
 * border. A staged builder collects size, text color, text size and case. Its text(text, color)
 * call forces a rectangle shape and constructs the drawable, which copies the builder's values
 * into final fields and prepares two paints. At draw time ShapeDrawable paints the fill, the
 * border is stroked inside the bounds, and the text is centered in either the fixed size or the
 * bounds.
 */
package com.calldorado.ui.wic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

public class TextShapeDrawable extends ShapeDrawable {
    /**
     * The text paint; setAlpha and setColorFilter affect only this paint, not the shape fill.
     */
    private final Paint fillPaint;
    private final Paint strokePaint;
    /**
     * Kept so that drawBorder can match its stroke to the shape type.
     */
    private final RectShape shape;
    private final String text;
    private final int width;
    private final int height;
    private final float cornerRadius;
    private final int borderWidth;
    private final int backgroundColor;
    private final int textSize;

    private TextShapeDrawable(TextShapeBuilder builder) {

        super(builder.shape);

        // shape properties
        this.shape = builder.shape;
        this.height = builder.height;
        this.width = builder.width;
        this.cornerRadius = builder.cornerRadius;

        // text and color
        this.text = (builder.uppercase) ? builder.text.toUpperCase() : builder.text;
        this.backgroundColor = builder.color;
        textSize = builder.textSize;
        // text paint settings
        fillPaint = new Paint();
        fillPaint.setColor(builder.textColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setFakeBoldText(builder.bold);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTypeface(builder.typeface);
        fillPaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setStrokeWidth(builder.borderWidth);

        // border paint settings
        this.borderWidth = builder.borderWidth;
        strokePaint = new Paint();
        // The border uses a 10% darker shade of the background.
        strokePaint.setColor(darken(backgroundColor));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(borderWidth);


        // drawable paint color
        Paint paint = getPaint();
        // getPaint is ShapeDrawable's own fill paint, so the shape draws in backgroundColor.
        paint.setColor(backgroundColor);
    }

    private int darken(int color) {
        // Each channel is scaled by 0.9 and truncated, e.g. 200 becomes 180. Color.rgb sets full
        // alpha, so the border is opaque.
        return Color.rgb((int) (Color.red(color) * 0.9f), (int) (Color.green(color) * 0.9f),
                (int) (Color.blue(color) * 0.9f));
    }

    private void drawBorder(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        // The stroke straddles its path, so insetting by half the width keeps it inside the
        // bounds. Integer division means a width of 5 insets by 2.
        rect.inset(borderWidth / 2, borderWidth / 2);

        if (shape instanceof OvalShape) {
            canvas.drawOval(rect, strokePaint);
        } else if (shape instanceof RoundRectShape) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint);
        } else {
            canvas.drawRect(rect, strokePaint);
        }
    }

    /**
     * Returns the builder through its TextStep view, so callers start at the text stage.
     */
    public static TextStep builder() {
        return new TextShapeBuilder();
    }

    public interface SizeStep {
        SizeStep setWidth(int width);

        SizeStep setHeight(int height);

        SizeStep setTextColor(int textColor);

        SizeStep setTextSize(int textSize);

        SizeStep setUppercase();

        TextStep toTextStep();
    }

    public interface TextStep {
        SizeStep toSizeStep();

        TextShapeDrawable text(String text, int color);
    }

    public interface ShapeStep {
    }

    /**
     * One object implements every step interface and each step returns this, so toSizeStep and
     * toTextStep only change which methods the caller sees.
     */
    public static class TextShapeBuilder implements SizeStep, TextStep, ShapeStep {

        private int width;
        private int height;
        private String text;
        private int color;
        private int borderWidth;
        public int textColor = Color.WHITE;
        private int textSize;
        private boolean bold;
        private boolean uppercase;
        private Typeface typeface;
        public float cornerRadius;
        private RectShape shape;

        private TextShapeBuilder() {
            text = "";
            color = Color.GRAY;
            borderWidth = 0;
            // A value of -1 for width, height or text size means the value is derived from the
            // bounds at draw time.
            width = -1;
            height = -1;
            shape = new RectShape();
            typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
            textSize = -1;
            bold = false;
            uppercase = false;
        }

        @Override
        public SizeStep setWidth(int width) {
            this.width = width;
            return this;
        }

        @Override
        public SizeStep setHeight(int height) {
            this.height = height;
            return this;
        }

        @Override
        public SizeStep setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        @Override
        public SizeStep setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        @Override
        public SizeStep setUppercase() {
            this.uppercase = true;
            return this;
        }

        @Override
        public SizeStep toSizeStep() {

            return this;
        }

        @Override
        public TextStep toTextStep() {
            return this;
        }

        public ShapeStep useRectShape() {

            shape = new RectShape();
            return this;
        }

        @Override
        public TextShapeDrawable text(String text,
                                      int color) {
            // text always resets the shape to a plain rectangle before building.
            this.useRectShape();
            return build(text, color);
        }


        public TextShapeDrawable build(String text, int color) {
            this.color = color;
            this.text = text;
            // The drawable copies the builder's fields in its constructor, so later builder calls
            // do not change it.
            return new TextShapeDrawable(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The filled shape is drawn first so that the border and text go on top.
        super.draw(canvas);
        Rect r = getBounds();

        // draw border
        if (borderWidth > 0) {
            drawBorder(canvas);
        }

        // save and restoreToCount undo the translation, leaving the caller's canvas state
        // unchanged.
        int count = canvas.save();
        canvas.translate(r.left, r.top);


        int drawWidth = width < 0 ? r.width() : width;
        int drawHeight = height < 0 ? r.height() : height;
        // The automatic size is half the shorter side; e.g. 48 by 40 gives 20.
        int fontSize = textSize >= 0 ? textSize : (Math.min(drawWidth, drawHeight) / 2);
        fillPaint.setTextSize(fontSize);
        // Ascent is negative, so subtracting the mean of descent and ascent centers the glyphs
        // vertically on drawHeight / 2.
        canvas.drawText(text, drawWidth / 2, drawHeight / 2 - ((fillPaint.descent() + fillPaint.ascent()) / 2), fillPaint);

        canvas.restoreToCount(count);
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        fillPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the colors are.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // Returns -1 when no width was set, which Android treats as having no intrinsic size.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
