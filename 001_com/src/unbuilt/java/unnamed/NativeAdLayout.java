/*
 * Builds a Google native ad view in code and fills it from a NativeAd. The view is a light grey
 * container with three parts: a top bar holding an "Ad" label and a bold one-line headline, a
 * white bottom bar holding a full-width call-to-action button, and a media area stretched between
 * the two bars. initViews creates these views and keeps the headline, button and media view in
 * fields. populateAd registers those same views with the NativeAdView and binds the ad, so it
 * relies on initViews having run first. The ad view's height comes from the adSize string given to
 * the constructor, with 250 dp as the fallback.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calldorado.ad.providers.dfp.SingleLineTextView;
import com.calldorado.android.R;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdLayout extends BaseNativeAdHolder
{
	private static final String TAG = "Byk";

	private Button ctaButton;
	private SingleLineTextView headlineView;
	private MediaView mediaView;

	/**
	 * Size string kept from the constructor; initViews turns it into the ad view's height, and
	 * null or empty means the 250 dp default.
	 */
	private String adSize;

	public NativeAdLayout(Context context, String adSize)
	{
		super(context);
		this.adSize = adSize;
		ClogLogger.debug(TAG, "adSize = " + adSize);
	}

	@Override
	protected void initViews()
	{
		ClogLogger.debug(TAG, "initViews()");

		RelativeLayout rlAdContainer = new RelativeLayout(context);
		RelativeLayout.LayoutParams rlAdParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlAdParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlAdContainer.setLayoutParams(rlAdParams);
		rlAdContainer.setBackgroundColor(Color.parseColor("#F5F4F4"));

		adView = new NativeAdView(context);
		// This local shadows the field, so this.adSize below still reads the constructor's string.
		// Example: null or "" keeps 250 dp, while any other string is replaced by what
		// AdSizeParser.toHeightDp returns for it.
		int adSize = 250;
		if(this.adSize != null && !this.adSize.isEmpty()) {
			adSize = AdSizeParser.toHeightDp(this.adSize);
		}
		// The layout height must be in pixels, so the dp value is converted here; the width
		// follows the parent.
		adView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				CustomizationUtil.convertDpToPixel(adSize, context)));

		RelativeLayout.LayoutParams rlTopBarParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		rlTopBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		RelativeLayout rlTopBar = new RelativeLayout(context);
		rlTopBar.setLayoutParams(rlTopBarParams);
		rlTopBar.setPadding(CustomizationUtil
				.dpToPx(context, 8), 0, CustomizationUtil.dpToPx(context, 8), 0);
		// The top bar needs an id because the media container is placed BELOW it by id further
		// down.
		ViewUtil.setId(rlTopBar);

		TextView adIndText = new TextView(context);
		ViewUtil.setId(adIndText);
		RelativeLayout.LayoutParams adIndParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		adIndParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		adIndText.setLayoutParams(adIndParams);
		adIndText.setText("Ad");
		adIndText.setTextColor(Color.parseColor("#44444f"));

		adIndText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		rlTopBar.addView(adIndText);

		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// The headline is centred across the top bar, while the "Ad" label is pinned to the bar's
		// left edge in the same RelativeLayout.
		rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		headlineView = new SingleLineTextView(context);
		ViewUtil.setId(headlineView);
		if (headlineView != null) {
			headlineView.setGravity(RelativeLayout.CENTER_HORIZONTAL);
			headlineView.setLayoutParams(rlParams);
			headlineView.setTextColor(Color.parseColor("#44444f"));
			headlineView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			headlineView.setTypeface(null, Typeface.BOLD);
			headlineView.setSingleLine(true);
			rlTopBar.addView(headlineView);
		}

		rlAdContainer.addView(rlTopBar);

		LinearLayout llBottomBar = new LinearLayout(context);

		RelativeLayout.LayoutParams rlBottomBarParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		rlBottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		llBottomBar.setLayoutParams(rlBottomBarParams);
		// The bottom bar needs an id because the media container is placed ABOVE it by id.
		ViewUtil.setId(llBottomBar);
		llBottomBar.setGravity(Gravity.CENTER_VERTICAL);
		llBottomBar.setPadding(CustomizationUtil
				.dpToPx(context, 34), CustomizationUtil
				                       .convertDpToPixel(4, context), CustomizationUtil
				                                                           .dpToPx(context, 34), CustomizationUtil
				                                                                                           .convertDpToPixel(4, context));
		llBottomBar.setOrientation(LinearLayout.HORIZONTAL);
		llBottomBar.setBackgroundColor(Color.WHITE);

		// The call-to-action button spans the bottom bar's width inside its 34 dp side padding, at
		// a fixed height of 28 dp.
		RelativeLayout.LayoutParams llbbCtaButtonParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				CustomizationUtil.dpToPx(context, 28));
		ctaButton = new Button(context);
		ctaButton.setGravity(Gravity.CENTER);
		ctaButton.setTextSize(12);
		ctaButton.setTypeface(null, Typeface.BOLD);

		ctaButton.setPadding(CustomizationUtil
				.dpToPx(context, 5), CustomizationUtil
				                             .dpToPx(context, 5), CustomizationUtil
				                                                          .dpToPx(context, 5), CustomizationUtil
				                                                                                       .dpToPx(context, 5));

		ctaButton.setBackgroundResource(R.drawable.cdo_button_round);

		ctaButton.setTextColor(Color.WHITE);
		// The button label comes from the localized strings for this context, not from the ad; the
		// NativeAdView only learns that this button is the call to action in populateAd.
		ctaButton.setText(LocalizedStrings.getInstance(context).adCallToAction);
		ctaButton.setLines(1);

		llBottomBar.addView(ctaButton, llbbCtaButtonParams);
		rlAdContainer.addView(llBottomBar);

		// Together with the BELOW and ABOVE rules, MATCH_PARENT makes the media container fill the
		// space between the two bars.
		RelativeLayout.LayoutParams rlMediaParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rlMediaParams.addRule(RelativeLayout.BELOW, rlTopBar.getId());
		rlMediaParams.addRule(RelativeLayout.ABOVE, llBottomBar.getId());

		LinearLayout mediaContainer = new LinearLayout(context);
		mediaContainer.setGravity(Gravity.CENTER);
		mediaContainer.setBackgroundColor(Color.parseColor("#F5F4F4"));

		mediaContainer.setLayoutParams(rlMediaParams);
		mediaView = new MediaView(context);
		LinearLayout.LayoutParams mediaParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mediaParams.gravity = Gravity.CENTER;
		mediaView.setLayoutParams(mediaParams);
		mediaView.setBackgroundColor(Color.parseColor("#F5F4F4"));
		mediaContainer.addView(mediaView);
		// This id is assigned after the media view is added to its container; nothing in this file
		// looks it up by id.
		ViewUtil.setId(mediaView);

		rlAdContainer.addView(mediaContainer);

		// Only rlAdContainer is added to the NativeAdView, so every view built above reaches the
		// screen through it.
		adView.addView(rlAdContainer);
	}

	@Override
	protected void populateAd(NativeAd ad)
	{
		ClogLogger.debug(TAG, "populateAd  headline = " + ad.getHeadline() + ",    " + "body = " + ad.getBody());

		// These setters tell the NativeAdView which views show the headline, call to action and
		// media; they must come before setNativeAd so the ad binds to them.
		adView.setHeadlineView(headlineView);
		adView.setCallToActionView(ctaButton);
		adView.setMediaView(mediaView);

		String headLine = ad.getHeadline();
		// Long headlines are cut to 30 characters plus "..". Example: a 42-character headline
		// becomes 32 characters, while one of 30 or fewer is shown unchanged. A null headline is
		// passed to setText as is.
		if(headLine != null && headLine.length() > 30)
			headLine = headLine.substring(0, 30) + "..";
		((TextView) adView.getHeadlineView()).setText(headLine);

		// Binding comes last, after the views are registered and the shortened headline is set;
		// invalidate then requests a redraw.
		adView.setNativeAd(ad);
		adView.invalidate();
	}
}
