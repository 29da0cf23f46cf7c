/*
 * Shows a full-screen dimmed overlay with a progress bar and a "searching" line while a manual
 * search runs, and closes itself when the search ends. onCreate first registers a listener on
 * ManualSearchHandler whose success and failure callbacks call finish(), then builds the whole
 * view tree in code. When the starting intent marks the contact as already local, it reports
 * "sent" and "success" at once through that same handler.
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

import unnamed.ClogLogger;
import unnamed.LocalizedStrings;
import unnamed.ManualSearchHandler;

public class LoadingActivity extends BaseActivity {

	private static final String TAG = "LoadingActivity";

	/**
	 * Read from the LOCAL_CONTACT extra in onCreate; false when the extra is absent.
	 */
	private boolean hasContactLocally;

	/**
	 * Intent extra key checked in onCreate; true makes the activity report a successful search as
	 * soon as its views are built.
	 */
	public static final String LOCAL_CONTACT = "LOCAL_CONTACT";

	private final int SEARCH_TEXT_SIZE_DP = 20;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hasContactLocally = getIntent().getBooleanExtra(LOCAL_CONTACT, false);
		ClogLogger.debug(TAG, "hasContactLocally = " + hasContactLocally);

		// The listener is set before the views are built and before the local-contact
		// notifications at the end of onCreate, so it is already in place when those calls run;
		// both end callbacks close the activity.
		ManualSearchHandler.getInstance(this).setListener(new CDOSearchProcessListener() {
			@Override
			public void onSearchSent() {
				ClogLogger.debug(TAG, "onSearchSent");
			}

			@Override
			public void onSearchSuccess(boolean searchFromWic) {
				ClogLogger.debug(TAG, "onSearchSuccess");
				finish();
			}

			@Override
			public void onSearchFailed(String message) {
				ClogLogger.error(TAG, "onSearchFailed with " + message);
				try {
					throw new Exception("onSearchFailed with " + message);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}

			@Override
			public void onTextChanged(String charSequence) {

			}
		});


		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout f = new FrameLayout(this);

		// ARGB colour with alpha 0x88 over black, which dims the screen behind the overlay to
		// about half opacity.
		f.setBackgroundColor(Color.parseColor("#88000000"));

		LinearLayout vertical;
		LinearLayout horizontal;

		LinearLayout.LayoutParams paramsWrap = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsWrap.gravity = Gravity.CENTER_HORIZONTAL;

		// Centers the wrapped content column inside the full-screen frame.
		FrameLayout.LayoutParams screenWrapped = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		screenWrapped.gravity = Gravity.CENTER;

		vertical = new LinearLayout(this);
		vertical.setOrientation(LinearLayout.VERTICAL);

		LinearLayout bar = (LinearLayout) View.inflate(this, R.layout.cdo_progress_bar, null);
		bar.setBackgroundColor(Color.TRANSPARENT);
		vertical.addView(bar);

		horizontal = new LinearLayout(this);
		horizontal.setOrientation(LinearLayout.HORIZONTAL);

		TextView text = new TextView(this);
		text.setTextColor(getResources().getColor(R.color.white_translucid));
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SEARCH_TEXT_SIZE_DP);
		// The trailing "..." is removed because the dots view below draws the dots itself; a text
		// like "Searching..." becomes "Searching".
		text.setText(LocalizedStrings.getInstance(this).searchingText.replace("...", ""));
		horizontal.addView(text);

		TextView text2;
		// Above API level 10 the dots animate with a 1000 ms period; older devices get a static
		// "..." in a plain TextView.
		if (Build.VERSION.SDK_INT > 10) {
			text2 = new DotsTextView(this);
			((DotsTextView) text2).setPeriod(1000);
		} else {
			text2 = new TextView(this);
			text2.setText("...");
		}
		text2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SEARCH_TEXT_SIZE_DP);
		text2.setTextColor(getResources().getColor(R.color.white_translucid));
		text2.setLayoutParams(paramsWrap);
		horizontal.addView(text2);

		vertical.addView(horizontal, paramsWrap);

		f.addView(vertical, screenWrapped);

		setContentView(f, params);

		ClogLogger.debug(TAG, "hasContactLocally=" + hasContactLocally);

		// These calls reach the listener set at the top of onCreate, and onSearchSuccess there
		// calls finish(), so the overlay closes right after it is shown.
		if(hasContactLocally) {
			ManualSearchHandler.getInstance(this).notifySearchSent();
			ManualSearchHandler.getInstance(this).notifySearchSuccess(false);
		}
	}
}
