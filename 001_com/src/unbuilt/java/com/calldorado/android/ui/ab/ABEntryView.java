/*
 * Builds a clickable, full-width list row entirely in code, with no layout XML. The row has a
 * round-backed image frame on the left, a call glyph on the right, and a vertical stack of title,
 * description and display-only star rating between them, plus a divider line along the bottom.
 * Every constructor funnels into init, which builds and nests all child views in one pass and
 * takes colours and divider size from the XMLAttributes singleton. Callers fill the row through
 * the getters. buildRatingBarDrawables is a separate helper that turns three bitmaps into a
 * progress-style layered drawable.
 */
package com.calldorado.android.ui.ab;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.views.CircleImageView;
import com.calldorado.android.ui.views.CircleRelativeViewgroup;
import com.calldorado.android.ui.views.CustomRatingBar;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.util.ViewUtils;

/**
 * GUI class for ABEntryViews
 */
public class ABEntryView extends FrameLayout
{
	/**
	 * Gets a generated id in init so the text column can be anchored RIGHT_OF it.
	 */
	private FrameLayout abImageFrame;
	private CircleImageView abImageView;
	private TextView abTitleView;
	private TextView abDescriptionView;
	private CustomRatingBar abRatingBar;
	private SvgFontView svgCallBtn;
	/**
	 * Never assigned in this class; init works from its parameter and getContext() instead.
	 */
	private Context context;
	/**
	 * Holds the 55dp image container that wraps abImageView; exposed through getCrv.
	 */
	private CircleRelativeViewgroup crv;

	public ABEntryView(Context context) {
		super(context);
		init(context);
	}

	public ABEntryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ABEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ABEntryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * Steps run in dependency order: abImageFrame and svgCallBtn get their ids before the text
	 * column's RIGHT_OF/LEFT_OF rules read them, and abRoot is added before the divider.
	 */
	private void init(Context context)
	{
		// Requests match-width, wrap-height for the row itself; a parent that adds the view with
		// its own params replaces these.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setClickable(true);
		ViewUtils.applySelectableBackground(context, this);

		RelativeLayout abRoot = new RelativeLayout(context);
		abRoot.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// 10dp of padding on all four sides of the content, converted once to pixels, e.g. 20px at
		// density 2.0.
		int px = ViewUtils.dpToPx(10, context.getApplicationContext());
		abRoot.setPadding(px, px, px, px);
		// Shape to overlap SVGView with
		abImageFrame = new FrameLayout(context);
		ViewUtils.assignId(abImageFrame);
		// View.setBackground exists only from API 16, so older devices take the deprecated
		// setBackgroundDrawable path; ovalBg builds a fresh drawable on either branch.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			abImageFrame.setBackground(ovalBg());
		}else {
			abImageFrame.setBackgroundDrawable(ovalBg());
		}

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		abImageFrame.setLayoutParams(params1);

		///////// NEW CIRCLE IMAGE VIEW (MORE VISUALS) ///////////////
		crv = new CircleRelativeViewgroup(context);
		// The radius is 22dp rounded up to whole pixels, e.g. 33px at density 1.5 or 44px at 2.0,
		// and falls back to 0 when getContext() is null.
		int radius;
		if (getContext() != null) {
			radius = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getContext().getResources().getDisplayMetrics()));
			crv.setmDrawableRadius(radius);
		}else
		{
			radius = 0;
			crv.setmDrawableRadius(radius);
		}
		abImageView = new CircleImageView(context);
		// FrameLayout params, because crv is placed inside abImageFrame, a FrameLayout; the result
		// is a 55dp square, e.g. 110px at density 2.0.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewUtils.dpToPx(55, context), ViewUtils.dpToPx(55, context));
		crv.setLayoutParams(params);
		abImageView.setcXY(2.8f);
		abImageView.setBorderWidth(0);
		crv.addView(abImageView);
		abImageFrame.addView(crv);
		abRoot.addView(abImageFrame);



		// Call button
		RelativeLayout.LayoutParams paramsRight =
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the call glyph to the right edge and centres it vertically, so it is the right-hand
		// anchor for the text column.
		paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsRight.addRule(RelativeLayout.CENTER_VERTICAL);

		svgCallBtn = new SvgFontView(context, "\ue91e");
		ViewUtils.assignId(svgCallBtn);
		svgCallBtn.setColor(XMLAttributes.getInstance(context.getApplicationContext()).getCallButtonColor());
		ViewUtils.applySelectableBackground(context, svgCallBtn);

		// Right padding only, 5dp rounded up, e.g. 8px at density 1.5; it stays 0 if getContext()
		// is null.
		int dp5=0;
		if (getContext() != null) {
			dp5 = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics()));
		}
		svgCallBtn.setPadding(0, 0, dp5, 0);
		svgCallBtn.setLayoutParams(paramsRight);

		abRoot.addView(svgCallBtn);

		/*
		 * This element stacks the title, description and rating bar
		 * vertically between the image and the call button
		 */
		LinearLayout L = new LinearLayout(context);
		L.setOrientation(LinearLayout.VERTICAL);
		L.setGravity(Gravity.CENTER_VERTICAL); // VERTICAL
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// These rules rely on the ids given by ViewUtils.assignId earlier; without those ids the
		// column would have nothing to anchor to.
		params2.addRule(RelativeLayout.RIGHT_OF, abImageFrame.getId());
		params2.addRule(RelativeLayout.LEFT_OF, svgCallBtn.getId());
		params2.setMargins(ViewUtils.dpToPx(10, context), 0, ViewUtils.dpToPx(10, context), 0);
		L.setLayoutParams(params2);

		// Title text
		abTitleView = new TextView(context);
		abTitleView.setTextColor(XMLAttributes.getInstance(context).getTitleTextColor());

		abTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params3.setMargins(0, 0, 0, ViewUtils.dpToPx(2, context));
		abTitleView.setLayoutParams(params3);
		L.addView(abTitleView);

		// Description text
		abDescriptionView = new TextView(context);
		abDescriptionView.setTextColor(XMLAttributes.getInstance(context).getDescriptionTextColor());
		abDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		// A trailing ellipsis marks any text that gets cut off.
		abDescriptionView.setEllipsize(TextUtils.TruncateAt.END);
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		abDescriptionView.setLayoutParams(params4);
		L.addView(abDescriptionView);

		// Rating view
		abRatingBar = new CustomRatingBar(context);
		final LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params5.setMargins(0, ViewUtils.dpToPx(3, context), 0, 0);
		abRatingBar.setLayoutParams(params5);
		// A slight negative left inset of about 1dp pulls the first star toward the column's left
		// edge so it lines up with the text above.
		abRatingBar.setPadding(ViewUtils.dpToPx(-1, context), 0, 0, 0);
		abRatingBar.setStarPadding(ViewUtils.dpToPx(1, context));

		// One glyph view supplies both star images. It is recoloured between the two renderSvg
		// calls, so each render has to follow its own setColor.
		SvgFontView svg = new SvgFontView(context, "\ue907");
		svg.setColor(XMLAttributes.getInstance(context).getStarOnColor());
		svg.setSize(12);
		abRatingBar.setStarOnResource(ViewUtils.renderSvg(context, svg));
		svg.setColor(XMLAttributes.getInstance(context).getStarOffColor());
		abRatingBar.setStarOffResource(ViewUtils.renderSvg(context, svg));
		abRatingBar.setOnlyForDisplay(true);
		abRatingBar.setHalfStars(false);
		abRatingBar.setupStars();

		L.addView(abRatingBar);
		abRoot.addView(L);

		View divider = new View(getContext());
		// Divider thickness is a dp value from XMLAttributes, converted to pixels. Gravity.BOTTOM
		// places it over the bottom edge of the row.
		FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				ViewUtils.dpToPx(XMLAttributes.getInstance(context).getDividerHeight(), getContext()));
		dividerParams.gravity = Gravity.BOTTOM;
		divider.setLayoutParams(dividerParams);
		divider.setBackgroundColor(XMLAttributes.getInstance(context).getDividerColor());
		// The FrameLayout draws later children on top, so adding the divider after abRoot keeps it
		// visible over the content.
		addView(abRoot);
		addView(divider);
	}

	/**
	 * The getters hand out the live child views. Callers set the image, texts, rating and click
	 * handling on them directly.
	 */
	public FrameLayout getAbImageFrame() {
		return abImageFrame;
	}

	public CircleImageView getAbImageView() {
		return abImageView;
	}

	public TextView getAbTitleView() {
		return abTitleView;
	}

	public TextView getAbDescriptionView() {
		return abDescriptionView;
	}

	public CustomRatingBar getAbRatingBar() {
		return abRatingBar;
	}

	public SvgFontView getSvgCallBtn() {
		return svgCallBtn;
	}

	/**
	 * Expects at least three bitmaps, for background, secondary progress and progress in that
	 * order; fewer throws ArrayIndexOutOfBoundsException. Each bitmap shades a rounded rectangle
	 * with radius 5, repeating horizontally and clamped vertically.
	 */
	private Drawable buildRatingBarDrawables(Bitmap[] bitmaps)
	{
		int[] ids = new int[] {
				android.R.id.background,
				android.R.id.secondaryProgress,
				android.R.id.progress
		};
		float outerR_progress[] = new float[]{5,5,5,5,5,5,5,5};
		Drawable [] progressDrawable = new Drawable[3];
		for (int n = 0; n < 3; n++)
		{
			ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outerR_progress, null, null));
			BitmapShader bitmapShader = new BitmapShader(bitmaps[n], Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
			shapeDrawable.getPaint().setShader(bitmapShader);
			ClipDrawable clipDrawable = new ClipDrawable(shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			// Layer 0 stays unclipped as the full background. Layers 1 and 2 are wrapped in
			// left-anchored horizontal ClipDrawables, so their drawable level sets how much of
			// each shows from the left.
			if(n == 0)
			{
				progressDrawable[0] = shapeDrawable;
			}else
			{
				progressDrawable[n] = clipDrawable;
			}
		}
		LayerDrawable layerDrawable = new LayerDrawable(progressDrawable);
		int i = 0;
		// Maps layer index to id in array order: 0 to background, 1 to secondaryProgress, 2 to
		// progress. Those are the ids a ProgressBar looks up in a layered progress drawable.
		for(int id : ids)
		{
			layerDrawable.setId(i, id);
			i++;
		}
		return layerDrawable;
	}

	private ShapeDrawable applyBackground()
	{
		ShapeDrawable shapeDrawable = new ShapeDrawable();
		shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
		shapeDrawable.getPaint().setColor(Color.TRANSPARENT);
		shapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
		shapeDrawable.getPaint().setStrokeWidth(1);
		shapeDrawable.getPaint().setColor(Color.RED);
		return null;
	}

	/**
	 * Returns a new oval with no colour or stroke set; callers that want a visible fill must set
	 * one.
	 */
	public static GradientDrawable ovalBg()
	{
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.OVAL);
		return gradientDrawable;
	}

	/**
	 * Exposes the image container so callers can adjust it after init.
	 */
	public CircleRelativeViewgroup getCrv() {
		return crv;
	}
}
