/*
 * Builds a banner row entirely in code. A RelativeLayout of configured height holds an icon at the
 * left and an install button at the right with a small sponsored label above it. Between them sits
 * a vertical column of title, description and a display-only star rating. A divider runs along the
 * bottom of the outer FrameLayout. Every constructor runs the same init, colors and the banner and
 * divider heights come from XMLAttributes, and the getters expose the subviews so callers can fill
 * them.
 */
package com.calldorado.android.ui.FollowUpList;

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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.views.CustomRatingBar;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.util.ViewUtils;

public class BannerView extends FrameLayout {

    private ImageView bannerImageView;
    private TextView bannerTitleTextView;
    private TextView bannerDescriptionTextView;
    private CustomRatingBar bannerRatingBar;
    private Button bannerInstallButton;
    private TextView bannerSponsoredTextView;
    private Context context;

    public BannerView(Context context) {
        super(context);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Full width and height wrapping the content. A parent that adds the view with its own
        // params replaces these.
        this.setLayoutParams(frameParams);

        RelativeLayout rLayout = new RelativeLayout(context);

        // The configured banner height is in dp and is converted to pixels.
        FrameLayout.LayoutParams rParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(XMLAttributes.getInstance(context).getBannerHeight(), context));

        rLayout.setLayoutParams(rParams);

        int sidePadding = ViewUtils.dpToPx(15, context.getApplicationContext());
        rLayout.setPadding(sidePadding, 0, sidePadding, 0);

        bannerImageView = new ImageView(context);
        // A framework id is set so the RelativeLayout rules below can name this view. Those rules
        // read getId when they are created, so the ids must be set first.
        bannerImageView.setId(android.R.id.icon);
        ViewUtils.setTouchEffect(bannerImageView);
        RelativeLayout.LayoutParams imageParams = new
                RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bannerImageView.setLayoutParams(imageParams);

        rLayout.addView(bannerImageView);

        bannerInstallButton = new Button(context);
        bannerInstallButton.setId(android.R.id.button1);
        ViewUtils.setTouchEffect(bannerInstallButton);
        // With all minimums at zero, the button sizes to its text plus the 12 dp by 3 dp padding
        // instead of the platform's default minimum.
        bannerInstallButton.setMinimumWidth(0);
        bannerInstallButton.setMinimumHeight(0);
        bannerInstallButton.setMinWidth(0);
        bannerInstallButton.setMinHeight(0);

        // setAllCaps is only available from API 14.
        if (Build.VERSION.SDK_INT >= 14) {
            bannerInstallButton.setAllCaps(false);
        }

        bannerInstallButton.setGravity(Gravity.CENTER);
        bannerInstallButton.setTextColor(XMLAttributes.getInstance(context.getApplicationContext()).getInstallButtonTextColor());
        bannerInstallButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        int buttonHorizontalPadding = ViewUtils.dpToPx(12, this.getContext());
        int buttonVerticalPadding = ViewUtils.dpToPx(3, this.getContext());
        bannerInstallButton.setPadding(buttonHorizontalPadding, buttonVerticalPadding, buttonHorizontalPadding, buttonVerticalPadding);

        // setBackground exists from API 16, and older levels use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            bannerInstallButton.setBackground(installButtonShape(context));
        } else {
            bannerInstallButton.setBackgroundDrawable(installButtonShape(context));
        }
        RelativeLayout.LayoutParams buttonParams = new
                RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bannerInstallButton.setLayoutParams(buttonParams);

        rLayout.addView(bannerInstallButton);

        bannerSponsoredTextView = new TextView(context);
        bannerSponsoredTextView.setTextColor(XMLAttributes.getInstance(context).getSponsoredTextColor());
        bannerSponsoredTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

        RelativeLayout.LayoutParams sponsoredParams = new
                RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sponsoredParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Places the label at the right edge, directly above the install button with a 5 dp gap.
        sponsoredParams.addRule(RelativeLayout.ABOVE, bannerInstallButton.getId());
        sponsoredParams.setMargins(0, 0, 0, ViewUtils.dpToPx(5, context));
        bannerSponsoredTextView.setLayoutParams(sponsoredParams);
        rLayout.addView(bannerSponsoredTextView);

        LinearLayout vLayout = new LinearLayout(context);
        vLayout.setOrientation(LinearLayout.VERTICAL);
        vLayout.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams vlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The text column fills the space between icon and button, with 10 dp on each side. It
        // depends on both ids set above.
        vlParams.addRule(RelativeLayout.RIGHT_OF, bannerImageView.getId());
        vlParams.addRule(RelativeLayout.LEFT_OF, bannerInstallButton.getId());
        vlParams.setMargins(ViewUtils.dpToPx(10, context),
                0,
                ViewUtils.dpToPx(10, context),
                0);

        vLayout.setLayoutParams(vlParams);

        bannerTitleTextView = new TextView(context);
        bannerTitleTextView.setTextColor(XMLAttributes.getInstance(context).getTitleColor());
        bannerTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        LinearLayout.LayoutParams titleParams = new
                LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        titleParams.setMargins(0, 0, 0, ViewUtils.dpToPx(2, context));
        bannerTitleTextView.setLayoutParams(titleParams);

        vLayout.addView(bannerTitleTextView);

        bannerDescriptionTextView = new TextView(context);
        bannerDescriptionTextView.setTextColor(XMLAttributes.getInstance(context).getDescriptionTextColor());
        bannerDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);


        bannerDescriptionTextView.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout.LayoutParams descriptionParams = new
                LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bannerDescriptionTextView.setLayoutParams(descriptionParams);
        vLayout.addView(bannerDescriptionTextView);

        bannerRatingBar = new CustomRatingBar(context);
        LinearLayout.LayoutParams ratingParams = new
                LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        ratingParams.setMargins(0, ViewUtils.dpToPx(3, context), 0, 0);
        bannerRatingBar.setLayoutParams(ratingParams);
        // A negative left padding of 1 dp shifts the stars 1 dp to the left.
        bannerRatingBar.setPadding(ViewUtils.dpToPx(-1,context), 0, 0, 0);
        bannerRatingBar.setStarPadding(ViewUtils.dpToPx(1, context));

        // One glyph view serves both states. It is converted with the on color, then recolored and
        // converted again, so each resource captures the color current at its conversion.
        SvgFontView starShape = new SvgFontView(context, "\ue907");
        starShape.setColor(XMLAttributes.getInstance(context).getStarOnColor());
        starShape.setSize(12);

        bannerRatingBar.setStarOnResource(ViewUtils.toDrawableResource(context, starShape));
        starShape.setColor(XMLAttributes.getInstance(context).getStarOffColor());
        bannerRatingBar.setStarOffResource(ViewUtils.toDrawableResource(context, starShape));
        bannerRatingBar.setOnlyForDisplay(true);
        bannerRatingBar.setHalfStars(false);
        // Runs after the resources, padding and flags are set, so the stars are built from them.
        bannerRatingBar.setupStars();

        vLayout.addView(bannerRatingBar);

        rLayout.addView(vLayout);
        // The divider sits at bottom gravity inside the FrameLayout. It is added after rLayout, so
        // it is drawn over the banner's bottom edge.
        int dividerHeight = ViewUtils.dpToPx(XMLAttributes.getInstance(context).getDividerHeight(), this.getContext());
        final View divider = new View(this.getContext());
        ViewGroup.LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
        ((LayoutParams) dividerParams).gravity = Gravity.BOTTOM;
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(XMLAttributes.getInstance(context).getDividerColor());

        this.addView(rLayout);
        this.addView(divider);
    }

    public ImageView getBannerImageView() {
        return bannerImageView;
    }

    public TextView getBannerTitleTextView() {
        return bannerTitleTextView;
    }

    public TextView getBannerDescriptionTextView() {
        return bannerDescriptionTextView;
    }

    public CustomRatingBar getBannerRatingBar() {
        return bannerRatingBar;
    }

    public Button getBannerInstallButton() {
        return bannerInstallButton;
    }

    public TextView getBannerSponsoredTextView() {
        return bannerSponsoredTextView;
    }

    /**
     * The result is an outline: a 1 dp stroke in the configured color, a fully transparent fill
     * and 4 dp corners.
     */
    public static Drawable installButtonShape(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(ViewUtils.dpToPx(1, context), XMLAttributes.getInstance(context.getApplicationContext()).getInstallButtonStrokeColor());
        drawable.setColor(0x00000000);
        drawable.setCornerRadius(ViewUtils.dpToPx(4, context));
        return drawable;
    }

    private ShapeDrawable applyBackground() {

        ShapeDrawable sd = new ShapeDrawable();
        sd.getPaint().setStyle(Paint.Style.FILL);
        sd.getPaint().setColor(Color.TRANSPARENT);
        sd.getPaint().setStyle(Paint.Style.STROKE);
        sd.getPaint().setStrokeWidth(1f);
        sd.getPaint().setColor(Color.RED);

        return null;
    }

    /**
     * Builds a three-layer drawable from b[0], b[1] and b[2], so b needs at least three bitmaps.
     * Each bitmap tiles horizontally and clamps vertically inside a rounded shape.
     */
    private Drawable buildRatingBarDrawables(Bitmap[] b) {

        int ids[] = new int[]{
                android.R.id.background,
                android.R.id.secondaryProgress,
                android.R.id.progress};

        // Each of the four corners takes an x and a y radius of 5 px.
        float[] round = {5, 5, 5, 5, 5, 5, 5, 5};

        Drawable[] dl = new Drawable[ids.length];

        for (int p = 0; p < ids.length; p++) {

            ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(round, null, null));

            BitmapShader bs = new BitmapShader(b[p], Shader.TileMode.REPEAT,
                    Shader.TileMode.CLAMP);

            sd.getPaint().setShader(bs);

            ClipDrawable clD = new ClipDrawable(sd, Gravity.LEFT, ClipDrawable.HORIZONTAL);

            // The background layer stays whole. The secondary progress and progress layers are
            // ClipDrawables that reveal a left-anchored share set by their level.
            if (p == 0) {
                dl[0] = sd;
            } else {
                dl[p] = clD;
            }

        }

        LayerDrawable ld = new LayerDrawable(dl);

        // Layer i gets ids[i], so the layers map in order to background, secondaryProgress and
        // progress.
        for (int i = 0; i < ids.length; i++) {
            ld.setId(i, ids[i]);
        }
        return ld;
    }
}
