/*
 * Shows a full-screen waiting overlay while a search runs and closes itself once the shared
 * SearchController reports that the search succeeded or failed. onCreate first registers a
 * listener on that controller, then builds the view tree in code: a progress bar, a localized
 * "searching" label and a dots view, centred on a dark, partly transparent backdrop. Only when the
 * launching intent sets LOCAL_CONTACT to true does the activity start the search itself. Otherwise
 * it waits for a search started elsewhere.
 */
package com.calldorado.search.manual_search;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calldorado.android.R;
import com.calldorado.ui.BaseActivity;
import com.calldorado.ui.wic.dancing_dots.DotsTextView;

import unnamed.DebugLog;
import unnamed.LocalizedStrings;
import unnamed.SearchController;

public class LoadingActivity extends BaseActivity {

    private static final String TAG = "LoadingActivity";
    public static final String LOCAL_CONTACT = "LOCAL_CONTACT";
    /**
     * Stays false unless the launching intent carries LOCAL_CONTACT set to true. It decides
     * whether onCreate starts the search or only waits for one.
     */
    private boolean hasContactLocally = false;
    /**
     * Both the label and the dots view use this size, so they render at the same height side by
     * side.
     */
    private final int SEARCH_TEXT_SIZE_DP = 20;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hasContactLocally = getIntent().getBooleanExtra(LOCAL_CONTACT, false);
        DebugLog.d(TAG, "hasContactLocally = " + hasContactLocally);
        // The listener is registered before the startSearch call at the end of onCreate, so
        // callbacks from a search started here reach this screen. Success and failure both end in
        // finish(), so the overlay never outlives the search.
        SearchController.getInstance(this).setListener(new CDOSearchProcessListener() {
            @Override
            public void onSearchSent() {
                DebugLog.d(TAG, "onSearchSent");
            }

            @Override
            public void onTextChanged(String txt) {

            }

            @Override
            public void onSearchSuccess(boolean searchFromWic) {
                DebugLog.d(TAG, "onSearchSuccess");
                finish();
            }

            @Override
            public void onSearchFailed(String err) {
                // A failure is logged and its stack trace printed, and then the screen closes
                // exactly as it does on success.
                try {
                    DebugLog.e(TAG, "onSearchFailed with " + err);
                    throw new Exception("onSearchFailed with " + err);
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });

        ViewGroup.LayoutParams frame_layout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup frame_layout = new FrameLayout(this);
        // Dark, partly transparent backdrop that fills the whole window behind the centred
        // content.
        frame_layout.setBackgroundColor(Color.parseColor("#88000000"));

        FrameLayout.LayoutParams loading_params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loading_params.gravity = Gravity.CENTER;

        LinearLayout linearLayoutV = new LinearLayout(this);
        linearLayoutV.setOrientation(LinearLayout.VERTICAL);

        ViewGroup loading_view_layout;
        // The layout is inflated without a parent, and the cast assumes its root is a
        // LinearLayout.
        loading_view_layout = (LinearLayout) View.inflate(this, R.layout.cdo_progress_bar, null);
        loading_view_layout.setBackgroundColor(Color.TRANSPARENT);
        linearLayoutV.addView(loading_view_layout);

        LinearLayout linearLayoutV_params = new LinearLayout(this);
        linearLayoutV_params.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linear_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linear_params.gravity = Gravity.CENTER_HORIZONTAL;

        TextView search_txt_view = new TextView(this);
        search_txt_view.setTextColor(this.getResources().getColor(R.color.white_translucid));
        search_txt_view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SEARCH_TEXT_SIZE_DP);
        // Removes a literal "..." so the dots view beside the label supplies the dots, e.g.
        // "Searching..." becomes "Searching".
        search_txt_view.setText(LocalizedStrings.getInstance(this).searchingText.replace("...", ""));
        linearLayoutV_params.addView(search_txt_view);

        View dots_textview;

        // Above API level 10 an animated DotsTextView is used, otherwise a static "..." text. Both
        // branches are then cast to TextView for size and colour.
        if (Build.VERSION.SDK_INT > 10) {
            final DotsTextView dotsTextView = new DotsTextView(this);
            dotsTextView.setPeriod(1000);
            dots_textview = dotsTextView;
        } else {
            TextView textView = new TextView(this);
            textView.setText("...");
            dots_textview = textView;
        }

        ((TextView)dots_textview).setTextSize(TypedValue.COMPLEX_UNIT_DIP, SEARCH_TEXT_SIZE_DP);
        ((TextView)dots_textview).setTextColor(this.getResources().getColor(R.color.white_translucid));
        dots_textview.setLayoutParams(linear_params);
        linearLayoutV_params.addView(dots_textview);

        linearLayoutV.addView(linearLayoutV_params, linear_params);

        frame_layout.addView(linearLayoutV, loading_params);

        setContentView(frame_layout, frame_layout_params);


        DebugLog.d(TAG, "hasContactLocally=" + this.hasContactLocally);

        // The search starts only when the caller flagged a local contact, and the local-search
        // flag is cleared right after the start call.
        if (hasContactLocally) {
            SearchController.getInstance(this).startSearch();
            SearchController.getInstance(this).setLocalSearch(false);
        }
    }
}
