/*
 * Builds a banner card entirely in code: a fixed-height row with an image on the left, an outlined
 * install button on the right with a small sponsored label above it, and between them a column of
 * title, description and a display-only star rating. A thin light border line sits along the
 * bottom. Every constructor calls init after the FrameLayout super constructor, so all child views
 * exist once the object is built. Callers fill those views through the getters. installButtonShape
 * supplies the button outline, and buildRatingBarDrawables turns three bitmaps into a layered
 * progress drawable.
 */
package com.calldorado.ui.aftercall.card_list;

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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calldorado.android.R;
import com.calldorado.ui.UiConstants;
import com.calldorado.ui.views.CustomRatingBar;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

public class BannerCardView extends FrameLayout
{
	private ImageView bannerImageView;
	private TextView bannerTitleTextView, bannerDescriptionTextView, bannerSponsoredTextView;
	private CustomRatingBar bannerRatingBar;
	private Button bannerInstallButton;
	private Context context;

	public BannerCardView (Context context)
	{
		super(context);
		init(context);
	}

	public BannerCardView (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public BannerCardView (Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * The four-argument FrameLayout constructor exists only from API 21, so this overload is
	 * marked for Lollipop.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BannerCardView (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(final Context context)
	{
		// The width fills the parent and the height wraps the children, which makes this frame as
		// tall as the fixed-height card row.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		final RelativeLayout cardView = new RelativeLayout(context);
		// The row height is UiConstants.getMaxHeight() taken as dp and converted to pixels, so the
		// row does not grow with its text. Padding is 15 dp on the sides only, and children are
		// centred vertically by their own rules.
		cardView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(UiConstants.getMaxHeight(), context)));
		int cardPadding = CustomizationUtil.convertDpToPixel(15, context.getApplicationContext());
		cardView.setPadding(cardPadding, 0, cardPadding, 0);

		bannerImageView = new ImageView(context);
		// RelativeLayout rules below refer to views by id (RIGHT_OF, LEFT_OF, ABOVE), so the image
		// and button must get ids before those rules read getId().
		ViewUtil.setId(bannerImageView);
		RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		viewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		bannerImageView.setLayoutParams(viewParams);
		cardView.addView(bannerImageView);

		bannerInstallButton = new Button(context);
		ViewUtil.setId(bannerInstallButton);
		// Both the View minimums and the TextView minimums are zeroed, so the button can shrink to
		// its 12 dp text plus its 12 dp by 3 dp padding instead of the platform button's default
		// size.
		bannerInstallButton.setMinimumWidth(0);
		bannerInstallButton.setMinimumHeight(0);
		bannerInstallButton.setMinWidth(0);
		bannerInstallButton.setMinHeight(0);
		// setAllCaps is only available from API 14, so older devices keep the platform's caps
		// setting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			bannerInstallButton.setAllCaps(false);
		}
		bannerInstallButton.setGravity(Gravity.CENTER);
		bannerInstallButton.setTextColor(Color.parseColor("#456281"));
		bannerInstallButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		int horizontalPadding = CustomizationUtil.convertDpToPixel(12, getContext());
		int verticalPadding = CustomizationUtil.convertDpToPixel(3, getContext());
		bannerInstallButton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		// The platform button background is replaced by the outlined shape, whose stroke colour
		// equals the button text colour set above.
		bannerInstallButton.setBackground(installButtonShape(context));

		viewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		viewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		bannerInstallButton.setLayoutParams(viewParams);
		cardView.addView(bannerInstallButton);

		bannerSponsoredTextView = new TextView(context);
		bannerSponsoredTextView.setTextColor(Color.parseColor("#858796"));
		bannerSponsoredTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		viewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		viewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The label is right-aligned and placed just above the vertically centred button with a 5
		// dp gap, so the two stack in the right column.
		viewParams.addRule(RelativeLayout.ABOVE, bannerInstallButton.getId());
		viewParams.setMargins(0, 0, 0, CustomizationUtil.convertDpToPixel(5, context));
		bannerSponsoredTextView.setLayoutParams(viewParams);
		cardView.addView(bannerSponsoredTextView);

		LinearLayout textContainer = new LinearLayout(context);
		textContainer.setOrientation(LinearLayout.VERTICAL);
		textContainer.setGravity(Gravity.CENTER_VERTICAL);
		// RIGHT_OF the image and LEFT_OF the button constrain both edges, so the column takes
		// exactly the space between them minus 10 dp margins on each side. CENTER_VERTICAL gravity
		// centres the three rows within the card height.
		viewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewParams.addRule(RelativeLayout.RIGHT_OF, bannerImageView.getId());
		viewParams.addRule(RelativeLayout.LEFT_OF, bannerInstallButton.getId());
		viewParams.setMargins(CustomizationUtil.convertDpToPixel(10, context), 0, CustomizationUtil.convertDpToPixel(10, context), 0);
		textContainer.setLayoutParams(viewParams);

		bannerTitleTextView = new TextView(context);
		bannerTitleTextView.setTextColor(Color.parseColor("#FFFFFFFF"));
		bannerTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.setMargins(0, 0, 0, CustomizationUtil.convertDpToPixel(2, context));
		bannerTitleTextView.setLayoutParams(textParams);
		textContainer.addView(bannerTitleTextView);

		bannerDescriptionTextView = new TextView(context);
		bannerDescriptionTextView.setTextColor(Color.parseColor("#858796"));
		bannerDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		bannerDescriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
		textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bannerDescriptionTextView.setLayoutParams(textParams);
		textContainer.addView(bannerDescriptionTextView);

		bannerRatingBar = new CustomRatingBar(context);
		textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.setMargins(0, CustomizationUtil.convertDpToPixel(3, context), 0, 0);
		bannerRatingBar.setLayoutParams(textParams);
		// A negative left padding of 1 dp shifts the stars left by that amount, and the stars are
		// 1 dp apart.
		bannerRatingBar.setPadding(CustomizationUtil.convertDpToPixel(-1, context), 0, 0, 0);
		bannerRatingBar.setStarPadding(CustomizationUtil.convertDpToPixel(1, context));
		// One SvgFontView is reused. It is rendered to a drawable in blue for the 'on' star, then
		// recoloured to translucent white and rendered again for the 'off' star, so each
		// convertViewToDrawable call must come before the next setColor.
		SvgFontView svgFontView = new SvgFontView(context, R.font.aftercall_rating_empty);
		svgFontView.setColor(Color.parseColor("#3b5998"));
		svgFontView.setSize(12);
		bannerRatingBar.setStarOnResource(ViewUtil.convertViewToDrawable(context, svgFontView));
		svgFontView.setColor(Color.parseColor("#99ffffff"));
		bannerRatingBar.setStarOffResource(ViewUtil.convertViewToDrawable(context, svgFontView));
		// setupStars runs last because it builds the stars from the resources, padding and
		// half-star setting applied above.
		bannerRatingBar.setOnlyForDisplay(true);
		bannerRatingBar.setHalfStars(false);
		bannerRatingBar.setupStars();
		textContainer.addView(bannerRatingBar);

		cardView.addView(textContainer);

		View bottomBorder = new View(getContext());
		// The border height is UiConstants.getMinCount() taken as dp. With Gravity.BOTTOM inside
		// this FrameLayout it overlays the card's bottom edge rather than adding height below it.
		LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(UiConstants.getMinCount(), getContext()));
		bottomParams.gravity = Gravity.BOTTOM;
		bottomBorder.setLayoutParams(bottomParams);
		bottomBorder.setBackgroundColor(Color.parseColor("#f2f3f4"));

		// The card is added before the border, so the border is drawn later and paints on top of
		// the card.
		addView(cardView);
		addView(bottomBorder);
	}

	/**
	 * Returns a new drawable on each call: a transparent rectangle with a 1 dp stroke and 4 dp
	 * corners in the button text colour. Because the method is static, it can be used without a
	 * card instance.
	 */
	static public Drawable installButtonShape (Context context)
	{
		GradientDrawable buttonShape = new GradientDrawable();
		buttonShape.setStroke(CustomizationUtil.convertDpToPixel(1, context), Color.parseColor("#456281"));
		buttonShape.setColor(Color.TRANSPARENT);
		buttonShape.setCornerRadius(CustomizationUtil.convertDpToPixel(4, context));
		return buttonShape;
	}

	/**
	 * Needs at least three bitmaps, in the order background, secondary progress, progress. Fewer
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private Drawable buildRatingBarDrawables (Bitmap[] bitmaps)
	{
		int layerId[] = {android.R.id.background, android.R.id.secondaryProgress, android.R.id.progress};
		Drawable[] drawables = new Drawable[3];

		// The eight values give each of the four corners an x and y radius of 5 pixels. With a
		// null inner rectangle the shape is filled solid.
		float[] radii = {5, 5, 5, 5, 5, 5, 5, 5};

		for (int i = 0; i < 3; i++)
		{
			ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
			// The shader repeats the bitmap horizontally and stretches its edge pixels vertically,
			// so a star image tiles across the shape's width.
			BitmapShader bitmapShader = new BitmapShader(bitmaps[i], Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
			shapeDrawable.getPaint().setShader(bitmapShader);
			// Only the background stays whole. The two progress layers are clipped from the left,
			// so a widget level reveals that share of the width; for example, level 5000 of 10000
			// shows the left half.
			drawables[i] = i == 0 ? shapeDrawable : new ClipDrawable(shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		}

		LayerDrawable ld = new LayerDrawable(drawables);

		// These are the standard android.R layer ids that ProgressBar-based widgets look up to
		// find their layers, so index i here must match the layer order built above.
		for (int i = 0; i < 3; i++)
		{
			ld.setId(i, layerId[i]);
		}

		return ld;
	}

	private ShapeDrawable applyBackground ()
	{
		ShapeDrawable bg = new ShapeDrawable();

		// setup the default style
		bg.getPaint().setStyle(Paint.Style.FILL);
		bg.getPaint().setColor(Color.TRANSPARENT);

		// apply a border
		bg.getPaint().setStyle(Paint.Style.STROKE);
		bg.getPaint().setStrokeWidth(1f);
		bg.getPaint().setColor(Color.RED);

		return null;
	}

	/**
	 * The getters return the live child views, so callers set image, texts, rating and click
	 * handling on them directly.
	 */
	public ImageView getBannerImageView ()
	{
		return bannerImageView;
	}

	public TextView getBannerTitleTextView ()
	{
		return bannerTitleTextView;
	}

	public TextView getBannerDescriptionTextView ()
	{
		return bannerDescriptionTextView;
	}

	public CustomRatingBar getBannerRatingBar ()
	{
		return bannerRatingBar;
	}

	public Button getBannerInstallButton ()
	{
		return bannerInstallButton;
	}

	public TextView getBannerSponsoredTextView ()
	{
		return bannerSponsoredTextView;
	}

}
