/*
 * Drawable that fills its shape with a background color, optionally strokes a border in a 10%
 * darker shade, and draws one line of text centered over it. Instances come only from the nested
 * ShapeBuilder, reached through builder(). configure() exposes setters for size, text color, font
 * size and capitals, and buildRect sets a rectangle shape, the text and the fill color, then
 * constructs the drawable. Width, height and font size left at -1 are worked out from the bounds
 * at draw time.
 */
package unnamed;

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
    private final int fontSize;
    private final RectShape shape;
    private final int width;
    private final int height;
    private final float cornerRadius;
    private final String text;
    private final Paint textPaint;
    private final Paint strokePaint;
    private final int backgroundColor;
    private final int borderWidth;

    private TextShapeDrawable(ShapeBuilder builder) {
        super(builder.shape);
        shape = builder.shape;
        height = builder.height;
        width = builder.width;
        cornerRadius = builder.cornerRadius;
        // Capitals are applied once here, so the text must be non-null when allCaps was chosen.
        text = builder.uppercase ? builder.text.toUpperCase() : builder.text;
        backgroundColor = builder.backgroundColor;
        fontSize = builder.fontSize;

        textPaint = new Paint();
        textPaint.setColor(builder.textColor);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(builder.typeface);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(builder.borderWidth);

        borderWidth = builder.borderWidth;

        strokePaint = new Paint();
        // Each channel is scaled by 0.9 and truncated, e.g. 200,100,50 becomes 180,90,45;
        // Color.rgb yields an opaque color, so the background's alpha is dropped.
        strokePaint.setColor(darkenColor(backgroundColor));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(borderWidth);

        // getPaint is the ShapeDrawable fill paint, which super.draw uses for the background.
        getPaint().setColor(backgroundColor);
    }

    private int darkenColor(int color) {
        return Color.rgb((int) (Color.red(color) * 0.9f), (int) (Color.green(color) * 0.9f), (int) (Color.blue(color) * 0.9f));
    }

    private void drawBorder(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        // A stroke is centered on its path, so insetting by half the width keeps it inside the
        // bounds; integer division means a width of 5 insets by 2.
        rect.inset(borderWidth / 2, borderWidth / 2);

        // OvalShape and RoundRectShape both extend RectShape, so they must be tested before the
        // plain rectangle fallback.
        if (shape instanceof OvalShape) {
            canvas.drawOval(rect, strokePaint);
        } else if (shape instanceof RoundRectShape) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint);
        } else {
            canvas.drawRect(rect, strokePaint);
        }
    }

    public static BuilderEntry builder() {
        return new ShapeBuilder();
    }

    @Override
    public void draw(Canvas canvas) {
        // Order gives the layering: fill first, then border, then text on top.
        super.draw(canvas);
        Rect bounds = getBounds();

        if (borderWidth > 0) {
            drawBorder(canvas);
        }

        // Translating to the bounds' top-left lets the text use local coordinates, and
        // restoreToCount undoes the translation for later drawing.
        int count = canvas.save();
        canvas.translate(bounds.left, bounds.top);

        final int width = this.width < 0 ? bounds.width() : this.width;
        final int height = this.height < 0 ? bounds.height() : this.height;

        // With defaults and 100 by 60 bounds, the font size is min(100, 60) / 2 = 30.
        final int fontSize = this.fontSize < 0 ? Math.min(width, height) / 2 : this.fontSize;

        textPaint.setTextSize(fontSize);

        // Ascent is negative, so subtracting the mean of descent and ascent centers the glyphs,
        // e.g. ascent -28 and descent 7 move the baseline 10.5 below center.
        canvas.drawText(text, width / 2, height / 2 - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
        canvas.restoreToCount(count);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter reach only the text paint; the fill and border are unaffected.
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the colors are.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // Stays -1 when unset, which Drawable treats as having no intrinsic size.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /**
     * First builder stage, which either opens configuration or builds a rectangle directly.
     */
    public interface BuilderEntry {
        ShapeConfigurator configure();

        TextShapeDrawable buildRect(String text, int color);
    }

    public interface ShapeConfigurator {
        ShapeConfigurator width(int width);

        ShapeConfigurator height(int height);

        ShapeConfigurator textColor(int color);

        ShapeConfigurator fontSize(int size);

        ShapeConfigurator allCaps();

        BuilderEntry toEntry();
    }

    public interface BuildMarker {
    }

    /**
     * One mutable object serves every stage and returns itself, so each build captures the current
     * state, and a reused builder carries earlier settings forward.
     */
    public static class ShapeBuilder implements TextShapeDrawable.ShapeConfigurator, TextShapeDrawable.BuilderEntry, TextShapeDrawable.BuildMarker {
        public int textColor;
        public float cornerRadius;
        private int borderWidth;
        private int width;
        private int height;
        private Typeface typeface;
        private int fontSize;
        private boolean bold;
        private String text;
        private boolean uppercase;
        private RectShape shape;
        private int backgroundColor;

        /**
         * Defaults: gray fill, white light sans-serif text, no border, and -1 size and font size
         * meaning derive from the bounds.
         */
        private ShapeBuilder() {
            text = "";
            backgroundColor = Color.GRAY;
            borderWidth = 0;
            textColor = Color.WHITE;
            width = -1;
            height = -1;
            shape = new RectShape();
            typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
            fontSize = -1;
            bold = false;
            uppercase = false;
        }

        @Override
        public TextShapeDrawable.ShapeConfigurator width(int width) {
            this.width = width;
            return this;
        }

        @Override
        public TextShapeDrawable.ShapeConfigurator height(int height) {
            this.height = height;
            return this;
        }

        @Override
        public TextShapeDrawable.ShapeConfigurator textColor(int color) {
            textColor = color;
            return this;
        }

        @Override
        public TextShapeDrawable.ShapeConfigurator fontSize(int size) {
            fontSize = size;
            return this;
        }

        @Override
        public TextShapeDrawable.ShapeConfigurator allCaps() {
            uppercase = true;
            return this;
        }

        @Override
        public TextShapeDrawable.ShapeConfigurator configure() {
            return this;
        }

        @Override
        public TextShapeDrawable.BuilderEntry toEntry() {
            return this;
        }

        /**
         * Returns the marker stage, which has no methods, so only the cast-free builder type can
         * continue from here.
         */
        public TextShapeDrawable.BuildMarker useRectShape() {
            shape = new RectShape();
            return this;
        }

        @Override
        public TextShapeDrawable buildRect(String text, int color) {
            useRectShape();
            return build(text, color);
        }

        /**
         * Each call overwrites text and background color before snapshotting the builder into a
         * new drawable.
         */
        public TextShapeDrawable build(String text, int color) {
            backgroundColor = color;
            this.text = text;
            return new TextShapeDrawable(this);
        }
    }
}
