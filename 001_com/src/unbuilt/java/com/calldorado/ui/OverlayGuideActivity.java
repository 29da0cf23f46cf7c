/*
 * Shows a short guide panel anchored to the bottom of the screen, which can appear over the lock
 * screen and turns the display on. The panel closes on any touch, a back press, a click on its
 * root, or by itself after five seconds. It slides up on entry and down on exit. A remote config
 * variant id other than 1 hides two of its views, and the title comes from the localized strings.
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

import unnamed.LocalizedStrings;
import unnamed.RemoteConfigManager;

public class OverlayGuideActivity extends AppCompatActivity {

    private ConstraintLayout overlayRoot;

    private WindowManager.LayoutParams layoutParams; private Window window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        window = getWindow();
        // FLAG_NOT_TOUCH_MODAL passes touches outside the panel to the windows behind it.
        // FLAG_WATCH_OUTSIDE_TOUCH still reports those touches here as outside events.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setFinishOnTouchOutside(true);

        overridePendingTransition(R.anim.cdo_slide_up, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setEnterTransition(new Explode());
            window.setExitTransition(new Explode());
        }
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.cdo_slide_up, 0);
        setContentView(R.layout.cdo_activity_overlay_guide);
        if(RemoteConfigManager.getInstance(this).getVariantId() != 1){
            findViewById(R.id.activity_overlay_guide_cv).setVisibility(View.GONE);
            findViewById(R.id.activity_overlay_guide_margin_view).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.text_overlay_title)).setText(LocalizedStrings.getInstance(this).overlayTitle);
        // With gravity BOTTOM, y raises the panel 80 pixels above the bottom edge. The width fills
        // the screen and the height follows the content.
        layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.y = 80;
        layoutParams.x = 1;
        layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        window.setAttributes(layoutParams);
        // The Handler uses the looper of the thread running onCreate, so the five-second finish
        // also runs there if the user never touches the panel.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    finish();
                } catch (Exception e) {
                }
            }
        }, 5000);
        overlayRoot = findViewById(R.id.overlay_root);
        overlayRoot.setKeepScreenOn(true);
        overlayRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // Every touch event finishes the activity, starting with the first down event, yet the
        // event is still dispatched to the views.
        finish();
        return super.dispatchTouchEvent(ev);

    }
}
