/*
 * Shows a short-lived overlay window, anchored to the bottom of the screen, with a localized
 * title; it can appear over the lock screen. onCreate sets the window flags, transitions and
 * placement, hides two views from the layout, and schedules finish after 5 seconds. A touch, a tap
 * on the root, a back press or a touch outside the window also closes it.
 */
package com.calldorado.ui;

import android.os.Bundle;
import android.os.Handler;
import android.transition.Explode;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calldorado.android.R;

import unnamed.LocalizedStrings;

public class OverlayGuideActivity extends AppCompatActivity {
    private Window window;
    private WindowManager.LayoutParams layoutParams;
    private ConstraintLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and transitions are applied before super.onCreate and setContentView.
        // SHOW_WHEN_LOCKED, TURN_SCREEN_ON and DISMISS_KEYGUARD let the window appear over the
        // lock screen. NOT_TOUCH_MODAL passes outside touches to the windows behind, and
        // WATCH_OUTSIDE_TOUCH still reports them here.
        window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Together with WATCH_OUTSIDE_TOUCH, this makes a touch outside the window finish the
        // activity.
        this.setFinishOnTouchOutside(true);
        overridePendingTransition(R.anim.cdo_slide_up, 0);
        window.setEnterTransition(new Explode());
        window.setExitTransition(new Explode());




        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.cdo_slide_up, 0);
        setContentView(R.layout.cdo_activity_overlay_guide);
        findViewById(R.id.activity_overlay_guide_cv).setVisibility(View.GONE);
        findViewById(R.id.activity_overlay_guide_margin_view).setVisibility(View.GONE);

        TextView overlayTitle = findViewById(R.id.text_overlay_title);
        LocalizedStrings.Base localizedStrings = LocalizedStrings.getInstance(OverlayGuideActivity.this);
        overlayTitle.setText(localizedStrings.overlayTitle);


        // With gravity BOTTOM, y is measured up from the bottom edge, so the window sits 80 px
        // above it; x shifts it by 1 px.
        layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.y = 80;
        layoutParams.x = 1;



        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // dimAmount darkens what is behind only when FLAG_DIM_BEHIND is in effect; that flag is
        // not among those added above, so it must come from elsewhere, such as the theme.
        layoutParams.dimAmount = 0.5f;

        window.setAttributes(layoutParams);

        // Closes the overlay 5000 ms after creation; the Handler uses the looper of the thread
        // running onCreate, and any exception from finish at that point is swallowed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    finish();
                } catch (Exception e) {

                }
            }
        },5000);


        rootLayout = findViewById(R.id.overlay_root);
        // Keeps the screen on while the overlay is shown.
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
        overridePendingTransition(0, R.anim.cdo_slide_down);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event calls finish before it is passed on, so the first touch anywhere in
        // the window starts closing the overlay; the event is still dispatched afterwards.
        finish();
        return super.dispatchTouchEvent(ev);
    }
}
