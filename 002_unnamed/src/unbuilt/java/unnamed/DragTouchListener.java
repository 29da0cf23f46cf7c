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

/**
 * Class to allow a ViewGroup to drag its Window around, as well as detect click events.
 * A click starts CallerIdActivity, so only pass views here that you want clickable.
 * To use this class, attach it to any layout view and pass the LayoutParams of the Window,
 * so that it can update the location of the Window being dragged.
 */
public class DragTouchListener implements View.OnTouchListener {

    /**
     * Static fields, so every new listener overwrites them for all instances. They use dragView's
     * size at construction, which is 0 before layout.
     */
    private static int centerX;
    private static int centerY;
    private static int originX;
    private static int originY;
    // Width and height of the screen
    private int screenWidth;
    private int screenHeight;
    private int startParamX;
    private int startParamY;
    private float touchStartX;
    private float touchStartY;
    private long touchDownTime;

    private ViewGroup dragView;
    private Window window;

    private WindowManager.LayoutParams layoutParams;
    private Activity activity;
    private float viewStartX;
    private float viewStartY;
    private int dragCounter;
    private int metricsHeight;
    private int metricsWidth;
    DisplayMetrics metrics = new DisplayMetrics();

    public Configs configs;

    /**
     * Constructor
     *
     * @param activity     The activity this window belongs to
     * @param window       The Window to manipulate params of when dragging groupView
     * @param layoutParams The LayoutParams of the Window, needed to manipulate the location
     * @param dragView     The ViewGroup
     */
    public DragTouchListener(Activity activity, Window window, WindowManager.LayoutParams layoutParams, ViewGroup dragView) {
        this.activity = activity;
        this.window = window;
        this.layoutParams = layoutParams;
        this.dragView = dragView;

        Display display = window.getWindowManager().getDefaultDisplay();
        configs = CalldoradoApplication.getInstance(activity).getConfigs();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();

        centerX = display.getWidth() / 2 - dragView.getWidth() / 2;
        originX = 0;
        originY = 0;
        centerY = display.getHeight() / 2 - dragView.getHeight();

        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metricsHeight = metrics.heightPixels;
        metricsWidth = metrics.widthPixels;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Remember where we started
                startParamX = layoutParams.x;
                startParamY = layoutParams.y;
                touchStartX = ev.getRawX();
                touchStartY = ev.getRawY();

                touchDownTime = Calendar.getInstance().getTimeInMillis();

                viewStartX = v.getX() - ev.getRawX();
                viewStartY = v.getY() - ev.getRawY();

                dragCounter = 0;

                // Returning true on DOWN is what delivers the later MOVE and UP events.
                return true;

            case MotionEvent.ACTION_MOVE:
                // Clamps y between the status bar height + half the view − half the screen and
                // half the screen − half the view. With a 2000 px screen, a 400 px view and an 80
                // px bar, that is -720..800.
                if (startParamY + (int) (ev.getRawY() - touchStartY) < DeviceUtil.getStatusBarHeight(activity) + dragView.getHeight() / 2 - screenHeight / 2) {
                    layoutParams.y = DeviceUtil.getStatusBarHeight(activity) + dragView.getHeight() / 2 - screenHeight / 2;
                } else if (startParamY + (int) (ev.getRawY() - touchStartY) > screenHeight / 2 - dragView.getHeight() / 2) {
                    layoutParams.y = screenHeight / 2 - dragView.getHeight() / 2;
                } else {
                    layoutParams.y = startParamY + (int) (ev.getRawY() - touchStartY);
                }
                // x is not clamped and moves against the finger: dragging 50 px right lowers x by
                // 50.
                layoutParams.x = startParamX - (int) (ev.getRawX() - touchStartX);
                window.setAttributes(layoutParams);
                return true;

            case MotionEvent.ACTION_UP:
                // Under 100 ms from down to up counts as a click, however far the finger moved.
                // REORDER_TO_FRONT brings an existing CallerIdActivity forward instead of stacking
                // a new one.
                if (Calendar.getInstance().getTimeInMillis() - touchDownTime < 100) {
                    // A short touch counts as a click
                    try {
                        Intent intent = new Intent(activity, CallerIdActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        // Launch failures are only printed, so the position below is still saved.
                        e.printStackTrace();
                    }

                }
                // The position is stored on every release, whether it was a click or a drag.
                configs.getWindowConfig().setWindowY(layoutParams.y);
                configs.getWindowConfig().setWindowX(layoutParams.x);
                return true;
        }
        // Other actions, such as cancel, are not consumed.
        return false;
    }
}
