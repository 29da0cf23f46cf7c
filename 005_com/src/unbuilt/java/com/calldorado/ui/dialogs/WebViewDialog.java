/*
 * Shows a URL in a full-size WebView inside a dialog, with a centered spinner over it until
 * loading ends. The views are built in code by createContentLayout, called from onCreate, so
 * loading starts the first time the dialog is shown, not at construction. The WebViewClient keeps
 * navigation inside the same WebView and uses loadFinished so the spinner is hidden by the first
 * page finish after a start.
 */
package com.calldorado.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.calldorado.log.ClogLogger;

@SuppressWarnings("unused")
public class WebViewDialog extends Dialog {
	private String url;
	private Context context;

	/**
	 * Reset by onPageStarted and set once a page finishes or a link is followed, so onPageFinished
	 * hides the spinner only once per load.
	 */
	private boolean loadFinished;

	private static final String TAG = "WLS";
	private ProgressBar progressBar;

	public WebViewDialog(Context context, String url) {
		super(context);
		this.context = context;
		this.url = url;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private FrameLayout createContentLayout(String url) {
		FrameLayout frameLayout = new FrameLayout(context);
		WebView webView = new WebView(context);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		progressBar.setVisibility(View.VISIBLE);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				ClogLogger.logDebug(TAG, "setWebViewClient shouldOverrideUrlLoading");

				// Loads the link in this same WebView and returns true so the system does not hand
				// it to another app.
				view.loadUrl(url);

				loadFinished = true;
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				ClogLogger.logInfo(TAG,
						"setWebViewClient onPageFinished: " + url);
				if (!loadFinished && progressBar != null) {
					progressBar.setVisibility(View.GONE);
					loadFinished = true;
					ClogLogger.logInfo(TAG, "setWebViewClient onPageFinished inside");
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ClogLogger.logError(TAG,
						"setWebViewClient onReceivedError: " + description);
				// The spinner is hidden on error too, leaving whatever the WebView shows.
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loadFinished = false;
				ClogLogger.logDebug(TAG, "setWebViewClient onPageStarted ");
			}
		});

		webView.loadUrl(url);

		frameLayout.addView(webView);
		// Added after the WebView so it is drawn on top, centered by params.
		frameLayout.addView(progressBar, params);

		return frameLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		// hide navigation bar
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		// The frame fills the dialog window in both directions.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout contentView = createContentLayout(url);
		setContentView(contentView, layoutParams);
	}

}
