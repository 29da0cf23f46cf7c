/*
 * Draws a filled, anti-aliased triangle pointing down in colorCode, with its base along the top
 * edge and its apex at the bottom centre.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleView extends View {
    /**
     * Public and read on every draw. setColorCode does not invalidate, so a change shows only on
     * the next redraw.
     */
    public int colorCode = Color.GREEN; // default color

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getColorCode() {
        return colorCode;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer halving drops a pixel on odd sizes: a view 101 pixels wide gets its apex at x 50
        // and its right corner at x 100.
        int halfWidth = getWidth() / 2;
        int halfHeight = getHeight() / 2;

        Path path = new Path();
        path.moveTo(0f, 0f);
        path.lineTo(halfWidth, halfHeight * 2);
        path.lineTo(halfWidth * 2, 0f);
        path.lineTo(0f, 0f);
        path.close();

        Paint paint = new Paint();
        paint.setColor(colorCode);
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);
    }
}
