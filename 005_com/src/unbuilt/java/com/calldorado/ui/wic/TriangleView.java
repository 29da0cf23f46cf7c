/*
 * Draws a solid triangle filling the view, its base along the top edge and its apex at the bottom
 * centre, painted in colorCode.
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
     * Starts green; the public field and the setter both change it, but neither invalidates the
     * view, so a new colour shows only on the next redraw.
     */
    public int colorCode = Color.GREEN;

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

        // Integer halving can leave the last column uncovered: width 101 gives x = 50, so the
        // right corner sits at 100.
        int x = getWidth() / 2;
        int y = getHeight() / 2;

        Path path = new Path();
        path.moveTo(0 , 0);
        path.lineTo(x, y * 2);  // Three lines intersecting forming triangle
        path.lineTo(x * 2, 0);
        path.lineTo(0 , 0);
        path.close();

        Paint paint = new Paint();
        paint.setColor(colorCode); // The color in which you want to draw your pointer
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);
    }
}
