/*
 * Lets the user drag the badge's window and opens the caller id screen on a quick tap. ACTION_DOWN
 * records the window's position, the raw touch point and the time. ACTION_MOVE moves the window by
 * the finger's raw offset from that point, clamping y between a top and a bottom limit. ACTION_UP
 * measures how long the press lasted, starts CallerIdActivity if it was short, and saves the final
 * x and y into the badge config so the position persists.
 */
package com.calldorado.badge;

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

/**
 * Holds the same WindowManager.LayoutParams object that is applied to the window, so each change
 * to x and y is followed by window.setAttributes.
 */
public class BadgeTouchListener implements View.OnTouchListener {
    private int startWindowX;
    private int startWindowY;
    private float downRawX;
    private float downRawY;
    private float touchOffsetX;
    private float touchOffsetY;
    private long downTime;
    private Activity activity;
    private Window window;
    private WindowManager.LayoutParams layoutParams;
    DisplayMetrics displayMetrics = new DisplayMetrics();
    private int displayWidthPixels;
    private int displayHeightPixels;
    private int dragDistance;
    private int screenWidth;
    private int screenHeight;
    /**
     * These values are static, so each new listener overwrites them for all instances.
     */
    private static int centerX;
    private static int centerY;
    private static int bufferY;
    private static int bufferX;
    private ViewGroup container;
    public Configs configs;

    public BadgeTouchListener(Activity activity, Window window, WindowManager.LayoutParams layoutParams,
                              ViewGroup container) {
        this.activity = activity;
        this.window = window;
        this.layoutParams = layoutParams;
        this.container = container;
        Display display = window.getWindowManager().getDefaultDisplay();
        this.configs = CalldoradoApplication.getInstance(activity).getConfigs();
        this.screenHeight = display.getHeight();
        this.screenWidth = display.getWidth();
        // Container width and height are read at construction time, so they reflect the
        // container's size at that moment.
        centerX = (display.getWidth()/2) - (container.getWidth()/2);
        bufferX = 0;
        bufferY = 0;
        centerY = (display.getHeight()/2) - container.getHeight();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        displayHeightPixels = displayMetrics.heightPixels;
        displayWidthPixels = displayMetrics.widthPixels;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Movement is measured against the position at touch-down rather than the previous
                // event, so rounding errors do not build up during a drag.
                startWindowX = layoutParams.x;
                startWindowY = layoutParams.y;

                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTime = Calendar.getInstance().getTimeInMillis();
                touchOffsetX = v.getX() - event.getRawX();
                touchOffsetY = v.getY() - event.getRawY();
                dragDistance = 0;
                return true; // Consume the event
            }

            case MotionEvent.ACTION_UP: {
                long eventDuration = Calendar.getInstance().getTimeInMillis() - downTime;
                // A short press counts as a tap and opens the caller id screen
                if (eventDuration < 100) {
                    try {
                        Intent i = new Intent(activity, CallerIdActivity.class);
                        // REORDER_TO_FRONT brings an existing CallerIdActivity forward instead of
                        // stacking a new copy.
                        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        activity.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The position is saved on every release, tap or drag, so a tap also stores the
                // current coordinates.
                configs.getBadgeConfig().setBadgePositionY((float) layoutParams.y);
                configs.getBadgeConfig().setBadgePositionX(layoutParams.x);


                return true;
            }
            case MotionEvent.ACTION_MOVE: {

                // Keep the badge vertically between the status bar and the bottom of the screen
                if (startWindowY + (int) (event.getRawY() - downRawY)
                        < (DeviceUtil.getStatusBarHeight(activity) + (container.getHeight() / 2)) - (screenHeight / 2)) {
                    layoutParams.y = (DeviceUtil.getStatusBarHeight(activity) + (container.getHeight() / 2)) - (screenHeight / 2);
                } else if (startWindowY + (int) (event.getRawY() - downRawY) > (screenHeight / 2) - (container.getHeight() / 2)) {
                    layoutParams.y = (screenHeight / 2) - (container.getHeight() / 2);
                } else {
                    layoutParams.y = startWindowY + (int) (event.getRawY() - downRawY);
                }
                // The horizontal change is subtracted, so dragging 30 px to the right lowers
                // layoutParams.x by 30; x is not clamped.
                layoutParams.x = startWindowX - (int) (event.getRawX() - downRawX);
                window.setAttributes(layoutParams);

                return true; // Consume the event
            }
            // Other actions, such as ACTION_CANCEL, are not consumed and do not save the position.
            default:
                return false;
        }
    }
}
