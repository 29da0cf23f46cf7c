/*
 * Shows a full-screen translucent overlay with a progress bar and a localized searching label
 * while a manual search runs, and closes itself when the shared ManualSearchController reports how
 * the search ended. onCreate first registers itself as the controller's only listener, so the
 * success and failure callbacks reach it and call finish(). When the starting intent marks the
 * contact as found locally, the activity reports sent and success itself at the end of onCreate.
 * That closes the overlay at once and may open the caller ID screen through the controller.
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
import com.calldorado.log.ClogLogger;
import unnamed.LocalizedStrings;
import com.calldorado.ui.BaseActivity;
import com.calldorado.ui.wic.dancing_dots.DotsTextView;

public class LoadingActivity extends BaseActivity {

    private static final String TAG = "LoadingActivity";
    /**
     * Intent extra key for a boolean; when the extra is absent it reads as false, so the activity
     * waits for the controller's callbacks instead.
     */
    public static final String LOCAL_CONTACT = "LOCAL_CONTACT";

    /**
     * Shared by the label and the dots so both pieces of text on the row have the same size.
     */
    private final int SEARCH_TEXT_SIZE_DP = 20;

    private boolean hasContactLocally;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hasContactLocally = getIntent().getBooleanExtra(LOCAL_CONTACT, false);
        ClogLogger.logDebug(TAG, "hasContactLocally = " + hasContactLocally);

        // Registered before the view is built and before the local-contact check below, because
        // the notify calls made there reach only the listener set at that moment; this also
        // replaces any listener set earlier.
        ManualSearchController.getInstance(LoadingActivity.this)
                .setSearchProcessListener(new CDOSearchProcessListener() {
                    @Override
                    public void onSearchSent() {
                        ClogLogger.logDebug(TAG, "onSearchSent");
                    }

                    @Override
                    public void onSearchSuccess(boolean searchFromWic) {
                        ClogLogger.logDebug(TAG, "onSearchSuccess");
                        // Only closes the overlay; the controller decides on its own whether to
                        // open the caller ID screen after this callback returns.
                        finish();
                    }

                    @Override
                    public void onSearchFailed(String errorMessage) {
                        ClogLogger.logError(TAG, "onSearchFailed with " + errorMessage);
                        try {
                            throw new Exception("onSearchFailed with " + errorMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failure also closes the overlay, so the activity is dismissed
                            // whether the search succeeds or fails.
                            finish();
                        }
                    }

                    @Override
                    public void onTextChanged(String searchedText) {

                    }
                });

        ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        ViewGroup root;
        root = new FrameLayout(this);
        root.setBackgroundColor(Color.parseColor("#88000000"));

        FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayoutParams.gravity = Gravity.CENTER;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Reused for the dots and for the text row, so the row is centered horizontally under the
        // progress bar.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout progressBar = (LinearLayout) View.inflate(this, R.layout.cdo_progress_bar, null);
        progressBar.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(progressBar);

        LinearLayout textRow = new LinearLayout(this);
        textRow.setOrientation(LinearLayout.HORIZONTAL);

        TextView searchingText = new TextView(this);
        searchingText.setTextColor(getResources().getColor(R.color.white_translucid));
        searchingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SEARCH_TEXT_SIZE_DP);
        // Every "..." is removed from the translated text because dotsText draws the dots separately.
        searchingText.setText(LocalizedStrings.getInstance(this).searching.replace("...", ""));
        textRow.addView(searchingText);

        TextView dotsText;
        // Above API level GINGERBREAD_MR1 the dots are animated by DotsTextView; on older devices
        // a plain TextView shows a static "..." instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            dotsText = new DotsTextView(this);
            ((DotsTextView) dotsText).setPeriod(1000);
        } else {
            dotsText = new TextView(this);
            dotsText.setText("...");
        }

        dotsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SEARCH_TEXT_SIZE_DP);
        dotsText.setTextColor(getResources().getColor(R.color.white_translucid));
        dotsText.setLayoutParams(layoutParams);

        textRow.addView(dotsText);

        layout.addView(textRow, layoutParams);
        root.addView(layout, rootLayoutParams);
        // The root fills the window, so the translucent background covers everything behind the
        // centered progress bar and text.
        setContentView(root, rootParams);

        ClogLogger.logDebug(TAG, "hasContactLocally=" + hasContactLocally);
        // Contact found locally: report the search as sent and successful right away
        if (hasContactLocally) {
            // Success goes through the listener registered above, which finishes this activity,
            // and the controller may then start the caller ID screen with whatever phone number it
            // currently holds.
            ManualSearchController.getInstance(LoadingActivity.this).notifySearchSent();
            ManualSearchController.getInstance(LoadingActivity.this).notifySearchSuccess(false);
        }
    }
}
