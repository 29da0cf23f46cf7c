/*
 * Shows a full-screen loading overlay, with a progress view and a "loading" label followed by
 * animated dots, while a manual search runs, and closes itself when the search dispatcher reports
 * success or failure. onCreate first registers a listener on the shared SearchDispatcher and then
 * builds the whole view tree in code. Only after that, if the intent marks the contact as already
 * known locally, does it send the sent and success events itself, so the listener closes the
 * overlay straight away.
 */
package com.calldorado.search.manual_search;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.android.R;
import com.calldorado.ui.BaseActivity;
import com.calldorado.ui.wic.dancing_dots.DotsTextView;

import unnamed.LocalizedStrings;
import unnamed.SearchDispatcher;

public class LoadingActivity extends BaseActivity
{
	/**
	 * Text size in dp, used for both the label and the dots so they read as one line of text.
	 */
	private final int SEARCH_TEXT_SIZE_DP = 20;
	/**
	 * Intent extra key for the local-contact flag; when the extra is absent the flag defaults to
	 * false.
	 */
	public static final String LOCAL_CONTACT = "LOCAL_CONTACT";

	private boolean hasContactLocally;


	private static final String TAG = "LoadingActivity";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		hasContactLocally = getIntent().getBooleanExtra(LOCAL_CONTACT, false);
		ALog.INSTANCE.d(TAG,"hasContactLocally = " + hasContactLocally);

		// Registered before the local-contact dispatch at the end of onCreate, so the listener is
		// already attached when those events are sent.
		SearchDispatcher.getInstance(this).addSearchProcessListener(new CDOSearchProcessListener() {
			@Override
			public void onSearchSent()
			{
				ALog.INSTANCE.d(TAG, "onSearchSent");
			}

			@Override
			public void onSearchSuccess(boolean demoSearch)
			{
				ALog.INSTANCE.d(TAG, "onSearchSuccess");
				// Any success closes the overlay, whether demoSearch is true or false.
				finish();
			}

			@Override
			public void onTextChanged(String text)
			{
			}

			@Override
			public void onSearchFailed(String s)
			{
				ALog.INSTANCE.e(TAG, "onSearchFailed with " + s);
				try
				{
					// The exception exists only so a stack trace gets logged; finish() sits in the
					// catch, so a failed search also closes the overlay.
					throw new Exception("onSearchFailed with " + s);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					finish();
				}
			}
		});

		FrameLayout loadingLayout = null;
		ViewGroup.LayoutParams rootLayoutParams =
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);

		// The root fills the window through rootLayoutParams given to setContentView, paints the
		// backdrop colour, and centres the content column through the CENTER gravity.
		FrameLayout rootLayout = new FrameLayout(this);
		rootLayout.setBackgroundColor(Color.parseColor("#88000000"));
		FrameLayout.LayoutParams rootFrameLayoutParams =
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		rootFrameLayoutParams.gravity = Gravity.CENTER;


		LinearLayout rootLinearLayout = new LinearLayout(this);
		rootLinearLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams rootLinearLayoutParams =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		rootLinearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

		View progressLayout =
				(LinearLayout) View.inflate(this, R.layout.cdo_progress_bar, null);
		progressLayout.setBackgroundColor(Color.TRANSPARENT);
		rootLinearLayout.addView(progressLayout);


		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView tv = new TextView(this);
		tv.setTextColor(this.getResources().getColor(R.color.white_translucid));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,SEARCH_TEXT_SIZE_DP);
		// The "..." is removed because DotsTextView draws the animated dots. For example,
		// "Loading..." is shown as "Loading" followed by the dots.
		tv.setText(LocalizedStrings.getInstance(this).loadingText.replace("...",""));
		linearLayout.addView(tv);

		DotsTextView dots = new DotsTextView(this);
		dots.setPeriod(1000);
		dots.setTextSize(TypedValue.COMPLEX_UNIT_DIP,SEARCH_TEXT_SIZE_DP);
		dots.setTextColor(this.getResources().getColor(R.color.white_translucid));
		dots.setLayoutParams(rootLinearLayoutParams);
		linearLayout.addView(dots);

		rootLinearLayout.addView(linearLayout, rootLinearLayoutParams);

		rootLayout.addView(rootLinearLayout, rootFrameLayoutParams);
		loadingLayout = rootLayout;


		setContentView(loadingLayout, rootLayoutParams);

		ALog.INSTANCE.d(TAG, "hasContactLocally=" + hasContactLocally);
		// For a local contact the activity reports sent and success itself instead of waiting for
		// a search result; that success reaches the listener above, which finishes the activity.
		if(hasContactLocally){
			SearchDispatcher.getInstance(this).dispatchSearchSent();
			SearchDispatcher.getInstance(this).dispatchSearchSuccess(false);
		}
	}

}
