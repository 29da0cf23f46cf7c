/*
 * A View that, on each draw pass, sets its Paint to fill style and draws one solid circle centred
 * at circleX, circleY with the stored radius.
 */
package com.calldorado.android.ui.wic.handle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class HandleView extends View
{

	private int radius;
	private int circleX;
	private int circleY;
	Paint paint = new Paint();

	public HandleView(Context context)
	{
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		paint.setStyle(Paint.Style.FILL);

		canvas.drawCircle(circleX, circleY, radius, paint);
	}
	
}
