package com.calldorado.ui.wic.handle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class HandleView extends View {

    Paint paint = new Paint();

    private int radius;
    private int centerX;
    private int centerY;

    public HandleView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // paint is created with the view, so it is set before the first draw.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, radius, paint);

    }
}
