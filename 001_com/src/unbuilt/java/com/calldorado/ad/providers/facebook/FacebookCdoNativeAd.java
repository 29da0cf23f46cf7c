/*
 * Builds the view for one native ad from the ads SDK in code and fills it with that ad's content.
 * A caller first runs initViews, which picks one of five view trees by layout number. It stores
 * the container, the ad-options slot, the text views, the action button and the media view in
 * fields. populateAd then reads those fields, so it must come after initViews or it fails on a
 * null field. It sizes the container to the screen width and 250 dp, writes the advertiser name,
 * body text and call to action, and registers clickable views with the SDK according to the
 * inherited clickZone value. Each initViews call attaches another container to this view.
 */
package com.calldorado.ad.providers.facebook;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calldorado.ad.AbstractNativeAd;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.ViewUtil;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;

import java.util.Arrays;

import unnamed.DebugLogger;

/**
 * All child views are created in code and added with this.addView, so the base class must be a
 * view container. The fields keep the views that populateAd later fills and registers for clicks.
 */
public class FacebookCdoNativeAd extends AbstractNativeAd {

    private static final String TAG = "FacebookCdoNativeAd";
    /**
     * Plain int tags 0 and 1. The constructor accepts any int as contentType and does not check it
     * against these.
     */
    public static final int FACEBOOK_CONTENT_AS_IMAGEVIEW = 0;
    public static final int FACEBOOK_CONTENT_AS_MEDIAVIEW = 1;
    private final int contentType;
    /**
     * Set by populateAd from its argument and null until then. The registerViewForInteraction
     * calls go through this reference.
     */
    private NativeAd nativeAd;
    /**
     * Root of whichever tree an initLayout method built; it is added to this view. populateAd
     * later replaces its layout params with the screen width by a 250 dp height.
     */
    private RelativeLayout imageContainer;
    /**
     * Call-to-action button. Every layout creates it and every click-zone case registers it, so
     * populateAd and onWindowFocusChanged dereference it without a null check.
     */
    private Button installBut;
    /**
     * Fixed "Sponsored" label created by every layout. Only the default click-zone case registers
     * it as clickable.
     */
    private TextView sponsored;
    /**
     * Created only by layouts 1 to 4, so it stays null when layout 0 was built. That is why
     * populateAd checks it before setting text and before choosing the default click list.
     */
    private TextView textSummary;
    private TextView textHead;
    /**
     * The SDK media view. It is passed as the media argument of registerViewForInteraction in
     * every click-zone case.
     */
    private MediaView imageBig;
    /**
     * Holds the number last passed to initViews, even one outside 0 to 4 for which layout 0 was
     * built.
     */
    private int layoutType = 0;
    /**
     * Empty slot that populateAd fills with the SDK's AdOptionsView. In layout 0 it is a direct
     * child at the top of the container; in the other layouts it sits at the right end of the top
     * bar.
     */
    private LinearLayout adChoicesContainer;
    /**
     * Column or bar holding the text and the button. Other views are placed relative to its id,
     * and some click zones register it as clickable.
     */
    private LinearLayout buttonTextArea;
    /**
     * Width in pixels of the ad's cover image, copied in populateAd. It is 0 before that call or
     * when the ad has no cover image.
     */
    private int adWidth;

    /**
     * Builds no child views. initViews and then populateAd must run before the ad shows anything.
     */
    public FacebookCdoNativeAd(Context context, int contentType)
    {
        super(context);
        // Sets the context field that every initLayout method and populateAd read when they create
        // views or query the window manager.
        this.context = context;
        this.contentType = contentType;
    }

    /**
     * Layout 0: the ad-options slot at the top, a white bottom bar with a text column (label and
     * headline) beside a fixed-width button, and the media view in a box between the two. It
     * creates no summary view.
     */
    private void initLayout0()
    {
        imageContainer = new RelativeLayout(context);
        ViewUtil.setId(imageContainer);

        // Wrap-content height only lasts until populateAd swaps in fixed screen-width by 250 dp
        // params.
        RelativeLayout.LayoutParams imageContainerParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        imageContainer.setLayoutParams(imageContainerParams);


        RelativeLayout.LayoutParams adChoiceTextLayoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the top-left of the container. The image box below uses this view's id as its
        // upper anchor.
        adChoiceTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adChoicesContainer = new LinearLayout(context);
        adChoicesContainer.setLayoutParams(adChoiceTextLayoutParams);
        ViewUtil.setId(adChoicesContainer);

        imageContainer.addView(adChoicesContainer);


        // #1 lower text and button area
        buttonTextArea = new LinearLayout(context);
        // The bar spans the full width and is pinned to the bottom. The image box is placed above
        // it by id.
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        buttonTextArea.setLayoutParams(mainLayoutParams);
        buttonTextArea.setBackgroundColor(Color.WHITE);
        buttonTextArea.setOrientation(LinearLayout.HORIZONTAL);
        // Only bottom padding, so the button and the text sit flush against the image above them.
        buttonTextArea.setPadding(0, 0, 0, CustomizationUtil.convertDpToPixel(8, context));
        ViewUtil.setId(buttonTextArea);

        LinearLayout lrTextLayout = new LinearLayout(context);
        ViewUtil.setId(lrTextLayout);
        // Weight 1 lets the text column take all width left after the fixed-width button. Its 10
        // dp right margin keeps the headline off the button.
        LinearLayout.LayoutParams iconTextLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f);
        iconTextLayoutParams.topMargin = CustomizationUtil.convertDpToPixel(5, context);
        iconTextLayoutParams.rightMargin = CustomizationUtil.convertDpToPixel(10, context);

        lrTextLayout.setLayoutParams(iconTextLayoutParams);
        lrTextLayout.setOrientation(LinearLayout.VERTICAL);
        lrTextLayout.setGravity(RelativeLayout.CENTER_VERTICAL);


        sponsored = new TextView(context);
        ViewUtil.setId(sponsored);
        LinearLayout.LayoutParams sponsoredParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The 10 dp top margin on the label, plus the column's own 5 dp top margin, sets the gap
        // below the image.
        sponsoredParams.setMargins(CustomizationUtil.convertDpToPixel(10, context),
                CustomizationUtil.convertDpToPixel(10, context), 0, 0);

        sponsored.setLayoutParams(sponsoredParams);
        sponsored.setText("Sponsored");
        sponsored.setTextColor(Color.parseColor("#44444f"));
        sponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        lrTextLayout.addView(sponsored);

        textHead = new TextView(context);
        ViewUtil.setId(textHead);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(CustomizationUtil.convertDpToPixel(10, context), 0,
                CustomizationUtil.convertDpToPixel(10, context), 0);

        if (textHead != null) {
            textHead.setLayoutParams(layoutParams);
            textHead.setTextColor(Color.parseColor("#44444f"));
            textHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textHead.setTypeface(null, Typeface.BOLD);
            // A long advertiser name is cut to one line with a trailing ellipsis, so the bar keeps
            // one fixed height.
            textHead.setEllipsize(TextUtils.TruncateAt.END);
            textHead.setSingleLine(true);
            lrTextLayout.addView(textHead);
        }

        buttonTextArea.addView(lrTextLayout);


        // A fixed width so the button does not grow with its text. Longer call-to-action text is
        // ellipsized instead.
        int buttonWidth = CustomizationUtil.convertDpToPixel(150, context);
        installBut = new Button(context);

        // Weight 0 keeps the button at buttonWidth while the weighted text column absorbs the
        // rest. For example, if 150 dp converts to 450 px and 10 dp to 30 px on a 1080 px row, the
        // button takes 450 + 30 + 30 = 510 px with its side margins.
        LinearLayout.LayoutParams butLayoutParams = new LinearLayout.LayoutParams(
                buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        int margin = CustomizationUtil.convertDpToPixel(10, context);
        butLayoutParams.setMargins(margin, margin, margin, 0);

        installBut.setLayoutParams(butLayoutParams);
        installBut.setShadowLayer(0.2f, 0, 1, 0);


        installBut.setFocusable(true);
        installBut.setClickable(true);

        // Pressed and normal colors come from selectorBackgroundColor, in that argument order:
        // normal first, pressed second.
        installBut.setBackground(
                selectorBackgroundColor(Color.parseColor("#94c260"),
                        Color.parseColor("#73a13f")));

        // Keeps the call-to-action text in the case the SDK supplies instead of upper-casing it.
        installBut.setAllCaps(false);
        installBut.setTextColor(Color.WHITE);
        // One ellipsized line, matching the fixed button width.
        installBut.setLines(1);
        installBut.setEllipsize(TextUtils.TruncateAt.END);

        buttonTextArea.addView(installBut);

        imageContainer.addView(buttonTextArea);


        // #2 Image
        RelativeLayout.LayoutParams imageBackgroundLayoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The box is anchored between the ad-options slot above and the bottom bar below. Both
        // views got ids through ViewUtil.setId earlier, which these rules depend on.
        imageBackgroundLayoutParams.addRule(RelativeLayout.BELOW, adChoicesContainer.getId());
        imageBackgroundLayoutParams.addRule(RelativeLayout.ABOVE, buttonTextArea.getId());
        LinearLayout imageBackgroundContainer = new LinearLayout(context);
        imageBackgroundContainer.setBackgroundColor(Color.parseColor("#C7C8Cd"));

        imageBackgroundContainer.setLayoutParams(imageBackgroundLayoutParams);
        imageBig = new MediaView(context);

        LinearLayout.LayoutParams iconBigLayoutParamsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Layout gravity centers the media view inside its coloured box, and the box shows around
        // any space the media view leaves.
        iconBigLayoutParamsParams.gravity = Gravity.CENTER;

        imageBig.setLayoutParams(iconBigLayoutParamsParams);
        imageBig.setBackgroundColor(Color.parseColor("#C7C8Cd"));

        imageBackgroundContainer.addView(imageBig);


        ViewUtil.setId(imageBig);

        imageContainer.addView(imageBackgroundContainer);

        // Attaches the finished tree. Before this the container is not part of the ad view.
        this.addView(imageContainer);

    }

    /**
     * Layout 1: a top bar with the label and the ad-options slot, a left column a third of the
     * screen wide holding the headline, a two-line summary and the button, and the media box
     * filling the area to its right.
     */
    private void initLayout1() {
        imageContainer = new RelativeLayout(context);
        ViewUtil.setId(imageContainer);
        RelativeLayout.LayoutParams imageContainerParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageContainer.setLayoutParams(imageContainerParams);


        // #1 upper buttons (only sponsored text in layout)
        LinearLayout topBarContainer = new LinearLayout(context);
        RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the top. Both the column and the media box are placed below this bar by its
        // id.
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topBarContainer.setLayoutParams(topBarParams);
        topBarContainer.setOrientation(LinearLayout.HORIZONTAL);
        ViewUtil.setId(topBarContainer);


        sponsored = new TextView(context);
        ViewUtil.setId(sponsored);
        // Zero width with weight 1 makes the label fill the bar, which pushes the ad-options slot
        // to the right edge.
        LinearLayout.LayoutParams sponsoredParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        sponsoredParams.gravity = Gravity.CENTER_VERTICAL;
        sponsoredParams.setMargins(CustomizationUtil.convertDpToPixel(8, context), 0, 0, 0);

        sponsored.setLayoutParams(sponsoredParams);
        sponsored.setText("Sponsored");
        sponsored.setTextColor(Color.parseColor("#44444f"));
        sponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        topBarContainer.addView(sponsored);


        // Weight 0 keeps the ad-options slot at its own size, with an 8 dp gap from the right
        // edge.
        LinearLayout.LayoutParams adChoiceTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        adChoiceTextLayoutParams.setMargins(0, 0, CustomizationUtil.convertDpToPixel(8, context), 0);

        adChoicesContainer = new LinearLayout(context);
        adChoicesContainer.setLayoutParams(adChoiceTextLayoutParams);
        topBarContainer.addView(adChoicesContainer);
        imageContainer.addView(topBarContainer);


        // #2 buttons
        buttonTextArea = new LinearLayout(context);
        // Column width is a third of DeviceUtil.getScreenWidth in integer pixels; for example 1080
        // gives 360 and 1081 also gives 360. Match-parent height lets the column run down to the
        // container's bottom.
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(DeviceUtil.getScreenWidth(context) / 3, RelativeLayout.LayoutParams.MATCH_PARENT);

        mainLayoutParams.addRule(RelativeLayout.BELOW, topBarContainer.getId());
        // Below the top bar and flush left. The media box uses this column's id to sit to its
        // right.
        mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        buttonTextArea.setLayoutParams(mainLayoutParams);
        ViewUtil.setId(buttonTextArea);

        buttonTextArea.setBackgroundColor(Color.WHITE);
        buttonTextArea.setGravity(Gravity.CENTER_VERTICAL);

        buttonTextArea.setPadding(CustomizationUtil.convertDpToPixel(8, context), CustomizationUtil.convertDpToPixel(8, context), CustomizationUtil.convertDpToPixel(8, context), CustomizationUtil.convertDpToPixel(8, context));
        buttonTextArea.setOrientation(LinearLayout.VERTICAL);

        // One params object is shared by the headline and the summary, so a change to it affects
        // both views.
        LinearLayout.LayoutParams adTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textHead = new TextView(context);
        ViewUtil.setId(textHead);
        if (textHead != null) {
            textHead.setLayoutParams(adTextLayoutParams);
            textHead.setTextColor(Color.parseColor("#44444f"));
            textHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textHead.setTypeface(null, Typeface.BOLD);
            textHead.setEllipsize(TextUtils.TruncateAt.END);
            textHead.setSingleLine(true);

            buttonTextArea.addView(textHead);
        }

        textSummary = new TextView(context);
        textSummary.setLayoutParams(adTextLayoutParams);
        textSummary.setTextColor(Color.parseColor("#44444f"));
        textSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textSummary.setEllipsize(TextUtils.TruncateAt.END);
        // Up to two lines here, since the narrow column has room to grow downward. The other
        // layouts keep the summary to one line.
        textSummary.setMaxLines(2);
        buttonTextArea.addView(textSummary);


        installBut = new Button(context);

        // The button fills the column width minus the column's 8 dp padding, with 10 dp above it.
        LinearLayout.LayoutParams butLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        butLayoutParams.setMargins(0, CustomizationUtil.convertDpToPixel(10, context), 0, 0);

        installBut.setLayoutParams(butLayoutParams);
        installBut.setShadowLayer(0.2f, 0, 1, 0);


        installBut.setFocusable(true);
        installBut.setClickable(true);

        // setBackground exists from API 16. Older devices get the same selector through
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            installBut.setBackground(selectorBackgroundColor(Color.parseColor("#94c260"), Color.parseColor("#73a13f")));
        } else {
            installBut.setBackgroundDrawable(selectorBackgroundColor(Color.parseColor("#94c260"), Color.parseColor("#73a13f")));
        }
        // setAllCaps exists from API 14, so older devices keep the platform's default caps
        // behaviour.
        if (Build.VERSION.SDK_INT >= 14) {
            installBut.setAllCaps(false);
        }

        installBut.setTextColor(Color.WHITE);
        installBut.setLines(1);
        installBut.setEllipsize(TextUtils.TruncateAt.END);

        buttonTextArea.addView(installBut);
        imageContainer.addView(buttonTextArea);


        // #3 Image
        RelativeLayout.LayoutParams imageBackgroundLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageBackgroundLayoutParams.addRule(RelativeLayout.BELOW, topBarContainer.getId());
        imageBackgroundLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imageBackgroundLayoutParams.addRule(RelativeLayout.RIGHT_OF, buttonTextArea.getId());

        LinearLayout imageBackgroundContainer = new LinearLayout(context);
        imageBackgroundContainer.setBackgroundColor(Color.parseColor("#C7C8Cd"));
        imageBackgroundContainer.setLayoutParams(imageBackgroundLayoutParams);

        imageBig = new MediaView(context);

        LinearLayout.LayoutParams iconBigLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconBigLayoutParams.gravity = Gravity.CENTER;
        imageBig.setLayoutParams(iconBigLayoutParams);
        imageBig.setBackgroundColor(Color.parseColor("#C7C8Cd"));

        imageBackgroundContainer.addView(imageBig);
        ViewUtil.setId(imageBig);

        imageContainer.addView(imageBackgroundContainer);

        this.addView(imageContainer);
    }

    /**
     * Layout 2: the top bar, a white bottom area with centered headline, one-line summary and
     * full-width button, and the media view directly between them with no surrounding box.
     */
    private void initLayout2() {
        imageContainer = new RelativeLayout(context);
        ViewUtil.setId(imageContainer);
        RelativeLayout.LayoutParams imageContainerParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageContainer.setLayoutParams(imageContainerParams);


        // #1 upper buttons (only sponsored text in layout)
        LinearLayout topBarContainer = new LinearLayout(context);
        RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topBarContainer.setLayoutParams(topBarParams);
        topBarContainer.setOrientation(LinearLayout.HORIZONTAL);
        ViewUtil.setId(topBarContainer);


        sponsored = new TextView(context);
        ViewUtil.setId(sponsored);
        LinearLayout.LayoutParams sponsoredParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        sponsoredParams.gravity = Gravity.CENTER_VERTICAL;
        sponsoredParams.setMargins(CustomizationUtil.convertDpToPixel(8, context), 0, 0, 0);

        sponsored.setLayoutParams(sponsoredParams);
        sponsored.setText("Sponsored");
        sponsored.setTextColor(Color.parseColor("#44444f"));
        sponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        topBarContainer.addView(sponsored);


        LinearLayout.LayoutParams adChoiceTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        adChoiceTextLayoutParams.setMargins(0, 0, CustomizationUtil.convertDpToPixel(8, context), 0);

        adChoicesContainer = new LinearLayout(context);
        adChoicesContainer.setLayoutParams(adChoiceTextLayoutParams);
        topBarContainer.addView(adChoicesContainer);
        imageContainer.addView(topBarContainer);


        // #2 lower buttons
        buttonTextArea = new LinearLayout(context);
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Pinned to the bottom; the media view is placed above this area by id.
        mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        buttonTextArea.setLayoutParams(mainLayoutParams);
        ViewUtil.setId(buttonTextArea);

        buttonTextArea.setBackgroundColor(Color.WHITE);
        // Centers the wrap-content text views horizontally in the area.
        buttonTextArea.setGravity(Gravity.CENTER_HORIZONTAL);
        buttonTextArea.setPadding(CustomizationUtil.convertDpToPixel(8, context), CustomizationUtil.convertDpToPixel(8, context), CustomizationUtil.convertDpToPixel(8, context), CustomizationUtil.convertDpToPixel(8, context));
        buttonTextArea.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams adTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textHead = new TextView(context);
        ViewUtil.setId(textHead);
        if (textHead != null) {
            textHead.setLayoutParams(adTextLayoutParams);
            textHead.setTextColor(Color.parseColor("#44444f"));
            textHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textHead.setTypeface(null, Typeface.BOLD);
            textHead.setEllipsize(TextUtils.TruncateAt.END);
            textHead.setSingleLine(true);

            textHead.setGravity(Gravity.CENTER_HORIZONTAL);
            buttonTextArea.addView(textHead);
        }

        textSummary = new TextView(context);
        textSummary.setLayoutParams(adTextLayoutParams);
        textSummary.setTextColor(Color.parseColor("#44444f"));
        textSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textSummary.setEllipsize(TextUtils.TruncateAt.END);
        // A single line keeps the bottom area's height predictable under the full-width image.
        textSummary.setSingleLine(true);

        textSummary.setGravity(Gravity.CENTER_HORIZONTAL);
        buttonTextArea.addView(textSummary);

        installBut = new Button(context);

        LinearLayout.LayoutParams butLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        butLayoutParams.setMargins(0, CustomizationUtil.convertDpToPixel(10, context), 0, 0);

        installBut.setLayoutParams(butLayoutParams);
        installBut.setShadowLayer(0.2f, 0, 1, 0);


        installBut.setFocusable(true);
        installBut.setClickable(true);

        if (Build.VERSION.SDK_INT >= 16) {
            installBut.setBackground(selectorBackgroundColor(Color.parseColor("#94c260"), Color.parseColor("#73a13f")));
        } else {
            installBut.setBackgroundDrawable(selectorBackgroundColor(Color.parseColor("#94c260"), Color.parseColor("#73a13f")));
        }
        if (Build.VERSION.SDK_INT >= 14) {
            installBut.setAllCaps(false);
        }

        installBut.setTextColor(Color.WHITE);
        installBut.setLines(1);
        installBut.setEllipsize(TextUtils.TruncateAt.END);

        buttonTextArea.addView(installBut);
        imageContainer.addView(buttonTextArea);


        // #3 Image
        imageBig = new MediaView(context);
        // The media view is a direct child of the container at full width, so there is no coloured
        // box around it as in layouts 0 and 1.
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        // Top and bottom anchors squeeze the media view into the space the top bar and the bottom
        // area leave inside the 250 dp container.
        imageLayoutParams.addRule(RelativeLayout.BELOW, topBarContainer.getId());
        imageLayoutParams.addRule(RelativeLayout.ABOVE, buttonTextArea.getId());

        imageBig.setLayoutParams(imageLayoutParams);

        imageContainer.addView(imageBig);

        this.addView(imageContainer);

    }

    /**
     * Layout 3: the same views as layout 2, but the text and button area sits right under the top
     * bar and the media view comes last, below it.
     */
    private void initLayout3() {
        imageContainer = new RelativeLayout(context);
        ViewUtil.setId(imageContainer);
        RelativeLayout.LayoutParams imageContainerParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageContainer.setLayoutParams(imageContainerParams);


        // #1 upper buttons (only sponsored text in layout)
        LinearLayout topBarContainer = new LinearLayout(context);
        RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topBarContainer.setLayoutParams(topBarParams);
        topBarContainer.setOrientation(LinearLayout.HORIZONTAL);
        ViewUtil.setId(topBarContainer);


        sponsored = new TextView(context);
        ViewUtil.setId(sponsored);
        LinearLayout.LayoutParams sponsoredParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        sponsoredParams.gravity = Gravity.CENTER_VERTICAL;
        sponsoredParams.setMargins(CustomizationUtil.convertDpToPixel(8, context), 0, 0, 0);

        sponsored.setLayoutParams(sponsoredParams);
        sponsored.setText("Sponsored");
        sponsored.setTextColor(Color.parseColor("#44444f"));
        sponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        topBarContainer.addView(sponsored);


        LinearLayout.LayoutParams adChoiceTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        adChoiceTextLayoutParams.setMargins(0, 0, CustomizationUtil.convertDpToPixel(8, context), 0);

        adChoicesContainer = new LinearLayout(context);
        adChoicesContainer.setLayoutParams(adChoiceTextLayoutParams);
        topBarContainer.addView(adChoicesContainer);
        imageContainer.addView(topBarContainer);


        // #2 lower buttons
        buttonTextArea = new LinearLayout(context);
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Anchored under the top bar instead of the container bottom, which moves the text above
        // the image.
        mainLayoutParams.addRule(RelativeLayout.BELOW, topBarContainer.getId());

        buttonTextArea.setLayoutParams(mainLayoutParams);
        ViewUtil.setId(buttonTextArea);

        buttonTextArea.setBackgroundColor(Color.WHITE);
        buttonTextArea.setGravity(Gravity.CENTER_HORIZONTAL);
        buttonTextArea.setPadding(CustomizationUtil.convertDpToPixel(8, context), CustomizationUtil.convertDpToPixel(8, context), CustomizationUtil.convertDpToPixel(8, context), CustomizationUtil.convertDpToPixel(8, context));
        buttonTextArea.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams adTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textHead = new TextView(context);
        ViewUtil.setId(textHead);
        if (textHead != null) {
            textHead.setLayoutParams(adTextLayoutParams);
            textHead.setTextColor(Color.parseColor("#44444f"));
            textHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textHead.setTypeface(null, Typeface.BOLD);
            textHead.setEllipsize(TextUtils.TruncateAt.END);
            textHead.setSingleLine(true);

            textHead.setGravity(Gravity.CENTER_HORIZONTAL);
            buttonTextArea.addView(textHead);
        }

        textSummary = new TextView(context);
        textSummary.setLayoutParams(adTextLayoutParams);
        textSummary.setTextColor(Color.parseColor("#44444f"));
        textSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textSummary.setEllipsize(TextUtils.TruncateAt.END);
        textSummary.setSingleLine(true);

        textSummary.setGravity(Gravity.CENTER_HORIZONTAL);
        buttonTextArea.addView(textSummary);

        installBut = new Button(context);

        LinearLayout.LayoutParams butLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        butLayoutParams.setMargins(0, CustomizationUtil.convertDpToPixel(10, context), 0, 0);

        installBut.setLayoutParams(butLayoutParams);
        installBut.setShadowLayer(0.2f, 0, 1, 0);


        installBut.setFocusable(true);
        installBut.setClickable(true);

        if (Build.VERSION.SDK_INT >= 16) {
            installBut.setBackground(selectorBackgroundColor(Color.parseColor("#94c260"), Color.parseColor("#73a13f")));
        } else {
            installBut.setBackgroundDrawable(selectorBackgroundColor(Color.parseColor("#94c260"), Color.parseColor("#73a13f")));
        }
        if (Build.VERSION.SDK_INT >= 14) {
            installBut.setAllCaps(false);
        }

        installBut.setTextColor(Color.WHITE);
        installBut.setLines(1);
        installBut.setEllipsize(TextUtils.TruncateAt.END);

        buttonTextArea.addView(installBut);
        imageContainer.addView(buttonTextArea);


        // #3 Image
        imageBig = new MediaView(context);
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        // Only a top anchor, so the media view starts below the button area and gets whatever
        // height is left in the 250 dp container.
        imageLayoutParams.addRule(RelativeLayout.BELOW, buttonTextArea.getId());

        imageBig.setLayoutParams(imageLayoutParams);

        imageContainer.addView(imageBig);

        this.addView(imageContainer);
    }

    /**
     * Layout 4: like layout 2, but inside the bottom area the button comes first, followed by the
     * headline and the summary.
     */
    private void initLayout4() {
        imageContainer = new RelativeLayout(context);
        ViewUtil.setId(imageContainer);
        RelativeLayout.LayoutParams imageContainerParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageContainer.setLayoutParams(imageContainerParams);


        // #1 upper buttons (only sponsored text in layout)
        LinearLayout topBarContainer = new LinearLayout(context);
        RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topBarContainer.setLayoutParams(topBarParams);
        topBarContainer.setOrientation(LinearLayout.HORIZONTAL);
        ViewUtil.setId(topBarContainer);


        sponsored = new TextView(context);
        ViewUtil.setId(sponsored);
        LinearLayout.LayoutParams sponsoredParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        sponsoredParams.gravity = Gravity.CENTER_VERTICAL;
        sponsoredParams.setMargins(CustomizationUtil.convertDpToPixel(8, context), 0, 0, 0);

        sponsored.setLayoutParams(sponsoredParams);
        sponsored.setText("Sponsored");
        sponsored.setTextColor(Color.parseColor("#44444f"));
        sponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        topBarContainer.addView(sponsored);


        LinearLayout.LayoutParams adChoiceTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        adChoiceTextLayoutParams.setMargins(0, 0, CustomizationUtil.convertDpToPixel(8, context), 0);

        adChoicesContainer = new LinearLayout(context);
        adChoicesContainer.setLayoutParams(adChoiceTextLayoutParams);
        topBarContainer.addView(adChoicesContainer);
        imageContainer.addView(topBarContainer);


        // #2 lower buttons
        buttonTextArea = new LinearLayout(context);
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        buttonTextArea.setLayoutParams(mainLayoutParams);
        ViewUtil.setId(buttonTextArea);

        buttonTextArea.setBackgroundColor(Color.WHITE);
        buttonTextArea.setGravity(Gravity.CENTER_HORIZONTAL);
        buttonTextArea.setPadding(CustomizationUtil.convertDpToPixel(8, context), CustomizationUtil.convertDpToPixel(8, context), CustomizationUtil.convertDpToPixel(8, context), CustomizationUtil.convertDpToPixel(8, context));
        buttonTextArea.setOrientation(LinearLayout.VERTICAL);

        // The button is added to the vertical area before the text views, which puts it on top of
        // the headline and summary.
        installBut = new Button(context);

        LinearLayout.LayoutParams butLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 10 dp gap goes below the button here, since the text follows it rather than coming
        // before it.
        butLayoutParams.setMargins(0, 0, 0, CustomizationUtil.convertDpToPixel(10, context));

        installBut.setLayoutParams(butLayoutParams);
        installBut.setShadowLayer(0.2f, 0, 1, 0);


        installBut.setFocusable(true);
        installBut.setClickable(true);

        if (Build.VERSION.SDK_INT >= 16) {
            installBut.setBackground(selectorBackgroundColor(Color.parseColor("#94c260"), Color.parseColor("#73a13f")));
        } else {
            installBut.setBackgroundDrawable(selectorBackgroundColor(Color.parseColor("#94c260"), Color.parseColor("#73a13f")));
        }
        if (Build.VERSION.SDK_INT >= 14) {
            installBut.setAllCaps(false);
        }

        installBut.setTextColor(Color.WHITE);
        installBut.setLines(1);
        installBut.setEllipsize(TextUtils.TruncateAt.END);

        buttonTextArea.addView(installBut);

        LinearLayout.LayoutParams adTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textHead = new TextView(context);
        ViewUtil.setId(textHead);
        if (textHead != null) {
            textHead.setLayoutParams(adTextLayoutParams);
            textHead.setTextColor(Color.parseColor("#44444f"));
            textHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textHead.setTypeface(null, Typeface.BOLD);
            textHead.setEllipsize(TextUtils.TruncateAt.END);
            textHead.setSingleLine(true);

            textHead.setGravity(Gravity.CENTER_HORIZONTAL);
            buttonTextArea.addView(textHead);
        }

        textSummary = new TextView(context);
        textSummary.setLayoutParams(adTextLayoutParams);
        textSummary.setTextColor(Color.parseColor("#44444f"));
        textSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textSummary.setEllipsize(TextUtils.TruncateAt.END);
        textSummary.setSingleLine(true);

        textSummary.setGravity(Gravity.CENTER_HORIZONTAL);
        buttonTextArea.addView(textSummary);

        imageContainer.addView(buttonTextArea);

        // #3 Image
        imageBig = new MediaView(context);
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        imageLayoutParams.addRule(RelativeLayout.BELOW, topBarContainer.getId());
        // Between the top bar and the bottom area, as in layout 2.
        imageLayoutParams.addRule(RelativeLayout.ABOVE, buttonTextArea.getId());

        imageBig.setLayoutParams(imageLayoutParams);

        imageContainer.addView(imageBig);

        this.addView(imageContainer);
    }

    /**
     * Makes a background that shows pushedColor while pressed and normalColor otherwise. Order
     * matters: a state list uses the first entry whose states match, and the empty state array
     * matches every state. Added first, it would hide the pressed entry.
     */
    private StateListDrawable selectorBackgroundColor(int normalColor, int pushedColor) {
        StateListDrawable bg = new StateListDrawable();
        ColorDrawable pushed = new ColorDrawable(pushedColor);
        // Checked first, so the pressed color wins whenever the view is pressed.
        bg.addState(new int[]{android.R.attr.state_pressed}, pushed);
        ColorDrawable normal = new ColorDrawable(normalColor);
        // Empty state set: the fallback entry used in all other states.
        bg.addState(new int[]{}, normal);
        return bg;
    }

    /**
     * Builds the view tree for the given layout number and must run before populateAd. Values 0 to
     * 4 pick their own builder; any other value builds layout 0.
     */
    @Override
    public void initViews(int layoutType) {

        // Stored before the switch, so an out-of-range number is kept as given even though layout
        // 0 gets built.
        this.layoutType = layoutType;
        DebugLogger.debug(TAG, "Using Facebook layout: "+layoutType);
        switch (layoutType) {
            case 0:
                initLayout0();
                break;
            case 1:
                initLayout1();
                break;
            case 2:
                initLayout2();
                break;
            case 3:
                initLayout3();
                break;
            case 4:
                initLayout4();
                break;
            // Unknown layout numbers fall back to layout 0, which has no summary view.
            default:
                initLayout0();
                break;
        }
    }

    /**
     * Fills the tree built by initViews with one SDK NativeAd. It sizes the container, adds the
     * ad-options view, sets the texts, and registers the clickable views chosen by clickZone.
     */
    @Override
    public void populateAd(Object nAd) {
        // The argument must be a NativeAd; any other type throws ClassCastException here.
        nativeAd = (NativeAd) nAd;
        String namer = nativeAd.getAdvertiserName();
        String sammari = nativeAd.getAdBodyText();
        // The cover image may be absent. The width and height then fall back to 0, which the log
        // line below also guards against.
        NativeAdBase.Image ad_image = nativeAd.getAdCoverImage();
        int bbigwidth = ad_image != null ? ad_image.getWidth() : 0;
        int bbigheight = ad_image != null ? ad_image.getHeight() : 0;

        // Full display size in pixels from the default display. Only the width sets the container
        // size; the height only appears in the log.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screen_width = metrics.widthPixels;
        int screen_height = metrics.heightPixels;

        // Each call adds one more AdOptionsView to the slot, so calling populateAd again on the
        // same view stacks them.
        AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, null);
        adChoicesContainer.addView(adOptionsView);


        int adHeight;
        // Both branches convert 250 dp, so every layout gets the same container height.
        if(layoutType <= 1)
        {
            adHeight = CustomizationUtil.convertDpToPixel( 250, context);
        }else {
            adHeight = CustomizationUtil.convertDpToPixel( 250, context);
        }
        // Records the image's own pixel width, not the width the view gets on screen.
        this.adWidth = bbigwidth;
        // Logs a height guess from integer math. For a 1080 px screen and a 540 by 282 image, 1080
        // / 540 = 2 and 2 * 282 = 564. A quarter of the screen height is logged beside it.
        DebugLogger.debug(TAG, "add height " + adHeight+",        1st = "+(bbigwidth > 0 ? screen_width / bbigwidth * bbigheight : 0)+",        2nd = "+(screen_height / 4));
        // The container becomes exactly screen width by 250 dp, and each layout's RelativeLayout
        // rules divide that fixed area among the bar, the text and the media view.
        RelativeLayout.LayoutParams nativeAdLayoutParams = new RelativeLayout.LayoutParams(
                screen_width,
                adHeight);
        imageContainer.setLayoutParams(nativeAdLayoutParams);

        String cta = nativeAd.getAdCallToAction();

        // textHead is set by every layout, while textSummary is null after layout 0, hence the
        // checks.
        if (textHead != null) {
            textHead.setText(namer);
        }
        if (textSummary != null) {
            textSummary.setText(sammari);
        }

        // Every layout creates installBut, so it is used without a null check.
        installBut.setText(cta);

        DebugLogger.debug(TAG, "clickZone="+clickZone);
        // clickZone is inherited. Cases 1 to 6 choose a fixed set of clickable views, and anything
        // else registers the image, headline, label, button and, when it exists, the summary.
        switch (clickZone) {
            case (1): {//Registrera hela annonen + invinnare buttonTextArea installBut
                // The image, the whole text-and-button area and the button are clickable.
                nativeAd.registerViewForInteraction(this, imageBig, Arrays.asList(imageBig, buttonTextArea, installBut));
                break;
            }
            case (2): {//Invinnare buttonTextArea installBut
                // Only the text-and-button area and the button are clickable; the image is not in
                // the list.
                nativeAd.registerViewForInteraction(this, imageBig, Arrays.asList(buttonTextArea, installBut));
                break;
            }
            case (3): {
                //Registrera bara installBut
                nativeAd.registerViewForInteraction(this, imageBig, Arrays.asList(installBut));
                break;
            }
            case (4): {
                // The image, the headline and the button are clickable.
                nativeAd.registerViewForInteraction(this, imageBig, Arrays.asList(imageBig, textHead, installBut));
                break;
            }
            case (5): {
                // The image and the button are clickable.
                nativeAd.registerViewForInteraction(this, imageBig, Arrays.asList(imageBig, installBut));
                break;
            }
            case (6): {
                // only the button is clickable; the media view listener is cleared
                nativeAd.registerViewForInteraction(this, imageBig, Arrays.asList(installBut));
                // Runs after registration, so it clears whatever media listener the view has at
                // that point, registration included.
                imageBig.setListener(null);
                break;
            }
            default: {
                // Layout 0 leaves textSummary null, so its list leaves the summary out.
                if (textSummary == null) {
                    nativeAd.registerViewForInteraction(this, imageBig, Arrays.asList(imageBig, textHead, sponsored, installBut));
                } else {
                    nativeAd.registerViewForInteraction(this, imageBig, Arrays.asList(imageBig, textHead, textSummary, sponsored, installBut));
                }

            }
        }


    }


    /**
     * Returns adWidth: the cover image's pixel width from the last populateAd, or 0 before that
     * call or when no cover image was present.
     */
    public int getMyWidth()
    {
        return adWidth;
    }

    /**
     * Calls the base handler first, then only logs. It needs installBut set, so initViews must
     * have run before the view gains window focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Logs the button's width as of the last layout pass. It reads 0 if the view has not been
        // laid out yet.
        DebugLogger.debug("test", "size = "+installBut.getWidth());



    }

}
