/*
 * Shows a short popup at the bottom of the screen with a translated title. It can appear over the
 * lock screen, and it closes after five seconds or on any touch, click or back press. Window flags
 * and enter/exit transitions are set before super.onCreate, then the layout is inflated. One
 * config value decides whether two views stay visible, and the window is resized to full width and
 * content height. A handler schedules the timed finish, and slide-up and slide-down animations
 * frame entry and exit.
 */
package com.calldorado.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Explode;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calldorado.android.R;
import com.calldorado.configs.ConfigDefaults;
import com.calldorado.translations.Translations;

public class OverlayGuideActivity extends AppCompatActivity {

    private Window window;
    private WindowManager.LayoutParams layoutParams;
    private ConstraintLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        window = getWindow();
        // These flags let the popup show over the keyguard and wake the screen. NOT_TOUCH_MODAL
        // passes touches outside the window to the windows behind it, while WATCH_OUTSIDE_TOUCH
        // still reports them here as ACTION_OUTSIDE events.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setFinishOnTouchOutside(true);
        overridePendingTransition(R.anim.cdo_slide_up, 0);

        // Explode and window transitions exist only from API 21, so older devices skip this block.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setEnterTransition(new Explode());
            window.setExitTransition(new Explode());
        }

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.cdo_slide_up, 0);

        setContentView(R.layout.cdo_activity_overlay_guide);

        // Only guide variant 1 keeps these two views; any other value, including 0, removes them
        // from the layout.
        if(ConfigDefaults.getInstance(this).getGuideVariant() != 1){
            findViewById(R.id.activity_overlay_guide_cv).setVisibility(View.GONE);
            findViewById(R.id.activity_overlay_guide_margin_view).setVisibility(View.GONE);
        }

        TextView title = findViewById(R.id.text_overlay_title);
        title.setText(Translations.getInstance(this).overlayGuideTitle);

        //Makes the dialog a small notification like popup
        layoutParams = window.getAttributes();
        //Set notification position to bottom of screen
        layoutParams.gravity = Gravity.BOTTOM;
        // With Gravity.BOTTOM, y is a pixel offset up from the bottom edge, so the popup sits 80
        // px above it, and x shifts it 1 px sideways.
        layoutParams.y = 80;
        layoutParams.x = 1;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        window.setAttributes(layoutParams);

        // Handler() binds to the looper of the calling thread, here the UI thread, so the popup
        // ends 5000 ms after creation; any exception from finish is swallowed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    finish();
                }catch (Exception e){}
            }
        }, 5000);

        rootLayout = findViewById(R.id.overlay_root);
        // Keeps the display on while this view is attached, so the popup stays visible for its
        // full five seconds.
        rootLayout.setKeepScreenOn(true);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The 0 means no animation for the activity coming back, and the popup itself slides down
        // as it leaves.
        overridePendingTransition(0, R.anim.cdo_slide_down);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event, starting with the first ACTION_DOWN, finishes the activity, and the
        // event is then still dispatched to the views.
        finish();
        return super.dispatchTouchEvent(ev);
    }
}
