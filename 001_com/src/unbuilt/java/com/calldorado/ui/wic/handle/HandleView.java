/*
 * Draws a single filled circle whose center and radius come from its integer fields, using the
 * shared paint with its style forced to fill on every draw.
 */
package com.calldorado.ui.wic.handle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class HandleView extends View {
    private int centerX;
    private int centerY;
    private int radius;
    Paint paint;

    public HandleView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
