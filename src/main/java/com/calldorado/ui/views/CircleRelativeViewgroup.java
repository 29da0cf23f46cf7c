/*
 * A RelativeLayout that paints a filled circle with a surrounding ring behind its children. The
 * ring is drawn first, at the fill radius plus a fixed 3dp, and the fill circle is drawn over it,
 * so only a 3dp band of the border color remains. The radii are set in pixels, from dp in the
 * constructor and in setCircleRadius, or directly through setmDrawableRadius. The colors live on
 * the two paints, and the color setters invalidate the view. A static helper renders a sized
 * RelativeLayout into a bitmap.
 */
package com.calldorado.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

public class CircleRelativeViewgroup extends RelativeLayout{
    private static final int DEFAULT_BORDER_COLOR = Color.WHITE;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    private static final int DEFAULT_FILL_COLOR = Color.TRANSPARENT;
    /**
     * These fields hold the defaults, but what is drawn comes from mFillPaint and mBorderPaint,
     * which init sets to black and white.
     */
    private int mBorderColor = DEFAULT_BORDER_COLOR;
    private int mBorderWidth = DEFAULT_BORDER_WIDTH;
    private int mFillColor = DEFAULT_FILL_COLOR;
    private Paint mFillPaint;
    private Paint mBorderPaint;
    /**
     * Radius of the fill circle in pixels; the default is 30dp rounded up.
     */
    private float mDrawableRadius;
    /**
     * Ring thickness in pixels, added to mDrawableRadius for the border circle.
     */
    private float borderRadius = 0f;


    public CircleRelativeViewgroup(Context context) {
        super(context);
        mDrawableRadius = 0;
        if (getContext() != null) mDrawableRadius =
                (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                        getContext().getResources().getDisplayMetrics()));

        if (getContext() != null) borderRadius =
                (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                        getContext().getResources().getDisplayMetrics()));
        init();
    }

    /**
     * Converts dp to pixels and rounds up; for example, 30dp at density 1.5 gives 45px. It does
     * not invalidate, so the change shows on the next redraw.
     */
    public void setCircleRadius(int dp) {
        mDrawableRadius = 0;
        if (getContext() != null) mDrawableRadius =
                (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                        getContext().getResources().getDisplayMetrics()));
    }

    /**
     * The circles are painted before super.dispatchDraw, so the children appear on top of them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawCircle(this.getWidth() / 2f,
                this.getHeight() / 2f, mDrawableRadius + borderRadius,
                mBorderPaint
        );
        canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2,
                mDrawableRadius, mFillPaint);
        super.dispatchDraw(canvas);
    }

    private void init() {
        mFillPaint = new Paint();
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setAntiAlias(true);
        mFillPaint.setColor(Color.BLACK);

        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.FILL);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(Color.WHITE);
    }

    public int getBorderWidth() {
        return mBorderWidth;
    }

    /**
     * Only stores the value; the ring that is drawn uses borderRadius instead.
     */
    public void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
    }


    public void setFillColor(int fillColor) {
        mFillPaint.setColor(fillColor);
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        mBorderPaint.setColor(borderColor);
        invalidate();
    }
    /**
     * Takes pixels directly, unlike setCircleRadius, and also does not invalidate.
     */
    public void setmDrawableRadius(float radius){
        mDrawableRadius = radius;
    }

    /**
     * Masks the children of this view with the fill paint.
     *
     * @param canvas The canvas to draw the masked children on
     */
    private void substractChildren(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        //nwBitmap is a temporary bitmap where the children are drawn
        Bitmap nwBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), config);

        //nwCanvas is here to allow compose the children view on nw bitmap (without affecting the original canvas)
        Canvas nwCanvas = new Canvas(nwBitmap);

        this.draw(nwCanvas);

        Bitmap maskbitmask = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), config);
        Canvas tmpCanvaMask = new Canvas(maskbitmask);
        tmpCanvaMask.drawRect(new Rect(0, 0, width, height), mFillPaint);

        Paint maskpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(maskbitmask, 0, 0, maskpaint);
        maskpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(nwBitmap, 0, 0, maskpaint);
        maskpaint.setXfermode(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, maskpaint);
        }
    }

    /**
     * Renders a detached view off screen. Its layout params must hold positive pixel sizes,
     * because MATCH_PARENT or WRAP_CONTENT would be negative and Bitmap.createBitmap rejects sizes
     * of zero or less.
     */
    public static Bitmap loadBitmapFromView(RelativeLayout view) {
        // Measure and layout the view with the size of its layout params
        view.measure(MeasureSpec.makeMeasureSpec(view.getLayoutParams().width,
                MeasureSpec.EXACTLY), MeasureSpec
                .makeMeasureSpec(view.getLayoutParams().height,
                        MeasureSpec.EXACTLY));
        // Layout must run after measure so that draw has child positions to use.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // After that create the bitmap and draw the view on it.
        Bitmap bmp = Bitmap.createBitmap(view.getLayoutParams().width,
                view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        view.draw(canvas);
        return bmp;
    }

}
