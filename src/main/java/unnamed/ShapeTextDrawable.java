/*
 * Draws a drawable filled with a solid color, with centered text on top and an optional darker
 * border. Each instance is made through a fluent Builder: builder() returns an IShapeBuilder,
 * beginConfig() moves to IConfigBuilder, and endConfig() returns to IShapeBuilder. All three views
 * are the same Builder object. Width, height and font size left at -1 are worked out from the
 * drawable bounds at draw time, so one instance adapts to whatever size it is given.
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

public class ShapeTextDrawable extends ShapeDrawable {

	private final RectShape shape;

	private final String text;
	private final int color;
	private final int fontSize;
	private final Paint textPaint;
	private final Paint borderPaint;
	private final int borderWidth;

	private final int width;
	private final int height;

	private final float cornerRadius;

	private ShapeTextDrawable(Builder builder) {
		super(builder.shape);
		shape = builder.shape;
		height = builder.height;
		width = builder.width;
		cornerRadius = builder.cornerRadius;
		// The upper-case conversion happens once here, so draw always paints the stored text as
		// is.
		text = builder.upperCase ? builder.text.toUpperCase() : builder.text;
		color = builder.color;
		fontSize = builder.fontSize;
		final Paint textPaint = new Paint();
		this.textPaint = textPaint;
		textPaint.setColor(builder.textColor);
		textPaint.setAntiAlias(true);
		textPaint.setFakeBoldText(builder.bold);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTypeface(builder.typeface);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setStrokeWidth(builder.borderWidth);
		
		borderWidth = builder.borderWidth;

        final Paint borderPaint = new Paint();
        this.borderPaint = borderPaint;
        // The border uses a slightly darker shade of the fill color, set once at construction.
        borderPaint.setColor(darken(color));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
		
		// The inherited ShapeDrawable paint fills the shape in super.draw.
		getPaint().setColor(color);
	}

    /**
     * Each RGB channel is scaled by 0.9 and truncated, and alpha is dropped, so the result is
     * opaque. For example, (200, 100, 50) becomes (180, 90, 45).
     */
    private int darken(int color) {
        return Color.rgb((int)(Color.red(color)*0.9f), (int)(Color.green(color)*0.9f), (int)(Color.blue(color)*0.9f));
    }

    private void drawShape(Canvas canvas) {
        final RectF r = new RectF(getBounds());

        // A stroke is centered on its path, so insetting by half the width keeps the border inside
        // the bounds. Integer division means a width of 5 insets by 2.
        r.inset(borderWidth / 2, borderWidth / 2);
        if (shape instanceof OvalShape) {
            canvas.drawOval(r, borderPaint);
        } else if (shape instanceof RoundRectShape) {
            canvas.drawRoundRect(r, cornerRadius, cornerRadius, borderPaint);
        } else {
            canvas.drawRect(r, borderPaint);
        }
    }


    /**
	 *
	 *
	 * @return new instance
	 *
	 */
	public static IShapeBuilder builder() {
		return new Builder();
	}

	@Override
	public void draw(Canvas canvas) {
		// The order matters: fill first, then the border over it, then the text on top.
		super.draw(canvas);
		final Rect r = getBounds();

		if (borderWidth > 0) {
		    drawShape(canvas);
		}

		// The translate is undone by restoreToCount, so later drawing on the canvas is not offset.
		final int count = canvas.save();
		canvas.translate(r.left, r.top);

		// draw text
		int width = this.width < 0 ? r.width() : this.width;
		int height = this.height < 0 ? r.height() : this.height;
		// For example, bounds of 80x100 with no font size give min(80, 100) / 2 = 40.
		int fontSize = this.fontSize < 0 ? (Math.min(width, height) / 2)
				: this.fontSize;
		textPaint.setTextSize(fontSize);
		// Ascent is negative, so this drops the baseline until the glyphs are centered vertically.
		// For example, a height of 100, ascent -30 and descent 10 give 50 - (-20 / 2) = 60.
		canvas.drawText(text, width / 2, height / 2 - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);


		canvas.restoreToCount(count);
	}

	@Override
	public void setAlpha(int alpha) {
		// Only the text paint takes the alpha. The fill and border paints are not changed.
		textPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		textPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		// The default of -1 tells the framework there is no intrinsic size. The same holds for the
		// height.
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	public interface IBuilder {

	}

    public interface IShapeBuilder {

        IConfigBuilder beginConfig();

        ShapeTextDrawable createDrawable(String text, int color);

    }

	public interface IConfigBuilder {

		IConfigBuilder width(int width);

		IConfigBuilder height(int height);

		IConfigBuilder textColor(int color);

		IConfigBuilder fontSize(int size);

		IConfigBuilder toUpperCase();

		IShapeBuilder endConfig();

	}

	public static class Builder implements IConfigBuilder, IBuilder, IShapeBuilder {

		private RectShape shape;
		public int textColor;
		private int borderWidth;

		private String text;
		private int color;
		private int width;
		private int height;
        public float cornerRadius;

        private int fontSize;
		private Typeface typeface;
		private boolean bold;
		private boolean upperCase;

		/**
		 * These defaults give a gray rectangle with white light sans-serif text, no border, and
		 * size and font size derived from the bounds.
		 */
		private Builder() {
			text = "";
			color = Color.GRAY;
			textColor = Color.WHITE;
			borderWidth = 0;
			width = -1;
			height = -1;
			shape = new RectShape();
			typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
			fontSize = -1;
			bold = false;
			upperCase = false;
		}

		public IConfigBuilder width(int width) {
			this.width = width;
			return this;
		}

		public IConfigBuilder height(int height) {
			this.height = height;
			return this;
		}

		public IConfigBuilder textColor(int color) {
			this.textColor = color;
			return this;
		}

		public IConfigBuilder fontSize(int size) {
			this.fontSize = size;
			return this;
		}

		public IConfigBuilder toUpperCase() {
			this.upperCase = true;
			return this;
		}

		public IShapeBuilder endConfig() {
			return this;
		}

		public IConfigBuilder beginConfig() {
			return this;
		}

		public IBuilder useRectShape() {
			this.shape = new RectShape();
			return this;
		}

		public ShapeTextDrawable createDrawable(String text, int color) {
			// The shape is reset to a rectangle on every call, before the drawable is built.
			useRectShape();
			return build( text, color);
		}

		public ShapeTextDrawable build(String text, int color) {
			this.color = color;
            this.text = text;

			return new ShapeTextDrawable(this);
		}

	}
}
