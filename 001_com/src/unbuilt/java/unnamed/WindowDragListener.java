/*
 * Handles touches on a floating window: a drag moves the window through its layout params, and a
 * press shorter than 100 ms opens the caller id screen. ACTION_DOWN stores the window's start
 * position and the raw touch point, and ACTION_MOVE places the window relative to those values.
 * Vertical movement is clamped so the window stays between the status bar and the bottom of the
 * screen. Each ACTION_UP saves the window's final x and y to the wic config so the position can be
 * restored later.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.util.DeviceUtil;

import java.util.Calendar;

public class WindowDragListener implements View.OnTouchListener {

	public Configs configs;
	private WindowManager.LayoutParams layoutParams;
	private float touchStartX;
	private float touchStartY;
	private Activity activity;
	private int startX;
	private int startY;
	private int screenHeight;
	private int screenWidth;
	private Window window;
	private ViewGroup draggedView;
	private long touchDownTime;
	private float viewOffsetX;
	private float viewOffsetY;
	private int moved;
	private int displayWidthPx;
	private int displayHeightPx;
	DisplayMetrics displayMetrics = new DisplayMetrics();
	/**
	 * These static fields are shared by every instance, and each constructor overwrites them.
	 */
	private static int centerX;
	private static int dragOffsetX;
	private static int dragOffsetY;
	private static int centerY;

	public WindowDragListener(Activity activity, Window window, WindowManager.LayoutParams layoutParams, ViewGroup dragView) {
		this.activity = activity;
		this.window = window;
		this.layoutParams = layoutParams;
		this.draggedView = dragView;
		final Display display = window.getWindowManager().getDefaultDisplay();

		configs = CalldoradoApplication.getInstance(activity).getConfigs();

		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		centerX = display.getWidth()/2 - dragView.getWidth()/2;
		dragOffsetX = 0;
		dragOffsetY = 0;
		centerY = display.getHeight()/2 - dragView.getHeight();

		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		displayHeightPx = displayMetrics.heightPixels;
		displayWidthPx = displayMetrics.widthPixels;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = layoutParams.x;
				startY = layoutParams.y;

				touchStartX = event.getRawX();
				touchStartY = event.getRawY();
				touchDownTime = Calendar.getInstance().getTimeInMillis();

				// Offset between the view's position and the raw touch point, captured at press
				// time.
				viewOffsetX = v.getX() - event.getRawX();
				viewOffsetY = v.getY() - event.getRawY();

				moved = 0;

				return true;
			case MotionEvent.ACTION_UP:
				// A short tap opens the caller id screen
				if (Calendar.getInstance().getTimeInMillis() - touchDownTime < 100) {
					try {
						Intent i = new Intent(activity, CallerIdActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						activity.startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Saved after every release, including taps, so the stored position always matches
				// the window.
				configs.getWicConfig().setPositionY((float) layoutParams.y);
				configs.getWicConfig().setPositionX(layoutParams.x);
				return true;

			case MotionEvent.ACTION_MOVE:
                // Vertical bounds are centred on the screen: with screenHeight 2000, view height
                // 200 and a 60 px status bar, y stays between 60+100-1000 = -840 and 1000-100 =
                // 900.
                if ((startY + (int) (event.getRawY() - touchStartY)) < (DeviceUtil.getStatusBarHeight(activity) + (draggedView.getHeight() / 2) - (screenHeight / 2))) {
                    layoutParams.y = (DeviceUtil.getStatusBarHeight(activity) + (draggedView.getHeight() / 2) - (screenHeight / 2));
                }
                else if ((startY + (int) (event.getRawY() - touchStartY))  > ((screenHeight / 2) - (draggedView.getHeight() / 2))){
				    layoutParams.y = ((screenHeight / 2) - (draggedView.getHeight() / 2));
                } else {
                    layoutParams.y = startY +(int) (event.getRawY() - touchStartY);
                }
                // Horizontal movement is inverted: with startX 50, a finger moving 30 px to the
                // right sets x to 20.
                layoutParams.x = startX - (int) (event.getRawX() - touchStartX);
                window.setAttributes(layoutParams);
				return true;
		}
		// Other actions, such as cancel, are not consumed and leave the window where it is.
		return false;
	}
}
