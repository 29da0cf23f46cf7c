/*
 * In onDraw, paints a filled circle, then the image clipped to that circle, then an optional
 * stroked ring. The setters only store a value and invalidate, so the next draw picks it up. The
 * circle fits the smaller side of the view and is centred, so a non-square view shows a centred
 * round image.
 */
package com.calldorado.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that shows its picture clipped to a circle, on a filled circle, with an optional
 * ring drawn around it (or, with border overlay, over the picture's edge).
 */
public class CircleImageView extends AppCompatImageView {

    /**
     * Reused for every draw and reset each time, rather than allocating a new Path per frame.
     */
    private final Path clip = new Path();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In pixels. Zero means no ring is drawn.
     */
    private int borderWidth = 0;
    private boolean borderOverlay = false;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Both paints start transparent, so until a setter is called only the clipped image shows.
        fillPaint.setColor(Color.TRANSPARENT);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.TRANSPARENT);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setBorderOverlay(boolean borderOverlay) {
        this.borderOverlay = borderOverlay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 100 by 80 view gives the centre (50, 40) and an outer radius of 40. With
        // borderWidth 4 and no overlay, the image circle has radius 36.
        float outer = Math.min(getWidth(), getHeight()) / 2f;
        // Without overlay the picture sits inside the ring; with it the ring covers its edge.
        float inner = borderOverlay ? outer : outer - borderWidth;
        canvas.drawCircle(cx, cy, inner, fillPaint);
        // The save and restore limit the clip to the image, so the ring drawn afterwards is not
        // clipped.
        canvas.save();
        clip.reset();
        clip.addCircle(cx, cy, inner, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so the radius is pulled in by half the width to
            // keep the ring inside outer. With outer 40 and width 4 it is drawn at 38 and covers
            // 36 to 40.
            canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
        }
    }
}
