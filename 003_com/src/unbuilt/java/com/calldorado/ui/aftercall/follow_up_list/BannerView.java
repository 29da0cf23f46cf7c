/*
 * Builds, in code, a fixed-height ad banner row with an icon on the left and an outlined install
 * button on the right, with a small label above the button. Between the icon and the button sits a
 * vertical stack of title, description and a display-only rating bar, and a light divider runs
 * along the bottom. Each constructor funnels into init, which creates the children and positions
 * them through RelativeLayout rules keyed on generated ids. The view sets no text, images or
 * rating itself; callers reach each child through the getters and fill them. installButtonShape is
 * public and static, so the same outlined background can be made elsewhere.
 */
package com.calldorado.ui.aftercall.follow_up_list;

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
import com.calldorado.ui.views.CustomRatingBar;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

import unnamed.UiConstants;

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

    /**
     * This constructor exists only from API 21, hence the target annotation; older devices use the
     * other three.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    private void init(Context context) {
        // Full width and content height within a FrameLayout parent. A parent that adds this view
        // with its own params replaces these.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        final RelativeLayout wrapper = new RelativeLayout(context);
        // The row height is fixed from the extra-large spacing constant in dp, with 15dp side
        // padding, and the children are centered vertically inside that band.
        wrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(UiConstants.getXLargeSpacing(), context)));
        wrapper.setPadding(CustomizationUtil.convertDpToPixel(15, context.getApplicationContext()), 0, CustomizationUtil.convertDpToPixel(15, context.getApplicationContext()), 0);

        bannerImageView = new ImageView(context);
        // An id is needed before any sibling rule refers to this view, as the text wrapper's
        // RIGHT_OF rule does below.
        ViewUtil.setId(bannerImageView);
        RelativeLayout.LayoutParams bannerImageViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bannerImageView.setLayoutParams(bannerImageViewLayoutParams);
        wrapper.addView(bannerImageView);

        bannerInstallButton = new Button(context);
        ViewUtil.setId(bannerInstallButton);
        // Zeroing both pairs of minimum sizes lets the 12dp by 3dp padding and the text size
        // decide the button's size instead of the theme's default minimums.
        bannerInstallButton.setMinimumWidth(0);
        bannerInstallButton.setMinimumHeight(0);
        bannerInstallButton.setMinWidth(0);
        bannerInstallButton.setMinHeight(0);
        bannerInstallButton.setAllCaps(false);
        bannerInstallButton.setGravity(Gravity.CENTER);
        bannerInstallButton.setTextColor(Color.parseColor("#456281"));
        bannerInstallButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        int paddingHorizontal = CustomizationUtil.convertDpToPixel(12, this.getContext());
        int paddingVertical = CustomizationUtil.convertDpToPixel(3, this.getContext());
        bannerInstallButton.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        bannerInstallButton.setBackground(installButtonShape(context));
        RelativeLayout.LayoutParams bannerInstallButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerInstallButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bannerInstallButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bannerInstallButton.setLayoutParams(bannerInstallButtonLayoutParams);
        wrapper.addView(bannerInstallButton);

        bannerSponsoredTextView = new TextView(context);
        bannerSponsoredTextView.setTextColor(Color.parseColor("#858796"));
        bannerSponsoredTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        RelativeLayout.LayoutParams bannerSponsoredTextViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerSponsoredTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Right-aligned directly above the install button with a 5dp gap, which needs the button's
        // id set earlier.
        bannerSponsoredTextViewLayoutParams.addRule(RelativeLayout.ABOVE, bannerInstallButton.getId());
        bannerSponsoredTextViewLayoutParams.setMargins(0, 0, 0, CustomizationUtil.convertDpToPixel(5, context));
        bannerSponsoredTextView.setLayoutParams(bannerSponsoredTextViewLayoutParams);
        wrapper.addView(bannerSponsoredTextView);

        final LinearLayout adTextWrapper = new LinearLayout(context);
        adTextWrapper.setOrientation(LinearLayout.VERTICAL);
        adTextWrapper.setGravity(Gravity.CENTER_VERTICAL);
        // Full size is then narrowed by RIGHT_OF the image and LEFT_OF the button, so the text
        // column takes the space between them, with 10dp margins on each side.
        RelativeLayout.LayoutParams adTextWrapperLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        adTextWrapperLayoutParams.addRule(RelativeLayout.RIGHT_OF, bannerImageView.getId());
        adTextWrapperLayoutParams.addRule(RelativeLayout.LEFT_OF, bannerInstallButton.getId());
        adTextWrapperLayoutParams.setMargins(CustomizationUtil.convertDpToPixel(10, context), 0, CustomizationUtil.convertDpToPixel(10, context), 0);
        adTextWrapper.setLayoutParams(adTextWrapperLayoutParams);

        bannerTitleTextView = new TextView(context);
        bannerTitleTextView.setTextColor(Color.parseColor("#FFFFFFFF"));
        bannerTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        LinearLayout.LayoutParams bannerTitleTextViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bannerTitleTextViewLayoutParams.setMargins(0, 0, 0, CustomizationUtil.convertDpToPixel(2, context));
        bannerTitleTextView.setLayoutParams(bannerTitleTextViewLayoutParams);
        adTextWrapper.addView(bannerTitleTextView);

        bannerDescriptionTextView = new TextView(context);
        bannerDescriptionTextView.setTextColor(Color.parseColor("#858796"));
        bannerDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // Long descriptions end with an ellipsis; no line limit is set here.
        bannerDescriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams bannerDescriptionTextViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bannerDescriptionTextView.setLayoutParams(bannerDescriptionTextViewLayoutParams);
        adTextWrapper.addView(bannerDescriptionTextView);

        bannerRatingBar = new CustomRatingBar(context);
        LinearLayout.LayoutParams bannerRatingBarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bannerRatingBarLayoutParams.setMargins(0, CustomizationUtil.convertDpToPixel(3, context), 0, 0);
        bannerRatingBar.setLayoutParams(bannerRatingBarLayoutParams);
        // A -1dp left padding shifts the stars one dp to the left, with 1dp between stars.
        bannerRatingBar.setPadding(CustomizationUtil.convertDpToPixel(-1, context), 0, 0, 0);
        bannerRatingBar.setStarPadding(CustomizationUtil.convertDpToPixel(1, context));

        // One icon view is rendered twice: once while #3b5998 for the filled star, then recolored
        // to translucent white for the empty star. The two color calls must stay in this order
        // around their conversions.
        final SvgFontView assetView = new SvgFontView(context, R.font.aftercall_rating_empty);
        assetView.setColor(Color.parseColor("#3b5998"));
        assetView.setSize(12);
        bannerRatingBar.setStarOnResource(ViewUtil.convertViewToDrawable(context, assetView));
        assetView.setColor(Color.parseColor("#99ffffff"));
        bannerRatingBar.setStarOffResource(ViewUtil.convertViewToDrawable(context, assetView));
        // The bar is display-only with whole stars. setupStars is called last, after the star
        // drawables and these flags are set.
        bannerRatingBar.setOnlyForDisplay(true);
        bannerRatingBar.setHalfStars(false);
        bannerRatingBar.setupStars();

        adTextWrapper.addView(bannerRatingBar);

        wrapper.addView(adTextWrapper);
        View dividerView = new View(this.getContext());
        // The divider height comes from the minimum-value constant in dp. With bottom gravity it
        // sits over the lower edge of the wrapper rather than below it, because both children
        // share this FrameLayout.
        LayoutParams dividerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(UiConstants.getMinimumValue(), this.getContext()));
        dividerLayoutParams.gravity = Gravity.BOTTOM;
        dividerView.setLayoutParams(dividerLayoutParams);
        dividerView.setBackgroundColor(Color.parseColor("#f2f3f4"));

        // Wrapper first and divider second, so the divider draws on top.
        this.addView(wrapper);
        this.addView(dividerView);
    }

    /**
     * Outline only: a 1dp stroke in the button's text color, a transparent fill and 4dp corners. A
     * new drawable is made on each call, so each caller can change its own copy.
     */
    public static Drawable installButtonShape(Context context) {
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(CustomizationUtil.convertDpToPixel(1, context), Color.parseColor("#456281"));
        gd.setColor(Color.TRANSPARENT);
        gd.setCornerRadius(CustomizationUtil.convertDpToPixel(4, context));
        return gd;
    }


    /**
     * Builds a three-layer progress drawable from source bitmaps 0 to 2, so source needs at least
     * three entries. Layer 0 is drawn whole as the background. Layers 1 and 2 are wrapped in
     * left-anchored horizontal clips, so a progress level reveals them from the left.
     */
    private Drawable buildRatingBarDrawables(Bitmap[] source) {
        int[] ids = {android.R.id.background, android.R.id.secondaryProgress, android.R.id.progress};

        float cornerWidth = 5;
        float cornerHeight = 5;
        // Eight values: an x and a y radius for each of the four corners, 5px each.
        float[] radius = new float[]{
                cornerWidth,
                cornerHeight,
                cornerWidth,
                cornerHeight,
                cornerWidth,
                cornerHeight,
                cornerWidth,
                cornerHeight};
        Drawable[] layers = new Drawable[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(radius, null, null));


            BitmapShader bp;
            // REPEAT tiles the bitmap across the width, while CLAMP stretches its edge pixels
            // vertically.
            bp = new BitmapShader(source[i], Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);

            shape.getPaint().setShader(bp);

            ClipDrawable clip = new ClipDrawable(shape, Gravity.LEFT,
                    ClipDrawable.HORIZONTAL);

            // Copy the base (background) mask to first layer
            if (i == 0) {
                layers[i] = shape;
            } else {
                layers[i] = clip;
            }
        }

        LayerDrawable ld = new LayerDrawable(layers);

        // Set the ID of each item in the LayerDrawable
        for (int i = 0; i < ids.length; i++) {
            ld.setId(i, ids[i]);
        }
        return ld;

    }


    private ShapeDrawable applyBackground() {
        ShapeDrawable sd = new ShapeDrawable();
        sd.getPaint().setStyle(Paint.Style.FILL);
        sd.getPaint().setColor(Color.TRANSPARENT);

        sd.getPaint().setStyle(Paint.Style.STROKE);
        sd.getPaint().setStrokeWidth(1);
        sd.getPaint().setColor(Color.RED);
        return null;
    }

    //region Getters
    public ImageView getBannerImageView() {
        return bannerImageView;
    }

    /**
     * The getters hand out the live child views so a binder can fill them; this class sets no
     * text, image or rating on any of them.
     */
    public TextView getBannerTitleTextView() {
        return bannerTitleTextView;
    }

    public TextView getBannerDescriptionTextView() {
        return bannerDescriptionTextView;
    }

    public CustomRatingBar getBannerRatingBar() {
        return bannerRatingBar;
    }

    /**
     * The button's label is not set here; only its text color, size, padding and outlined
     * background are.
     */
    public Button getBannerInstallButton() {
        return bannerInstallButton;
    }

    /**
     * Empty until a caller sets it; it is laid out right-aligned above the install button.
     */
    public TextView getBannerSponsoredTextView() {
        return bannerSponsoredTextView;
    }

    //endregion

}
