/*
 * Holds the data for one card in the after-call card list (title, body text, integer type,
 * optional topic and phone) and builds the small Android view trees that show its icons.
 * setIconByType picks a large icon from the integer type, mostly using resource ids from the app's
 * icon customization, and passes it to setIconLarge or setIconLargeCenterSmall. Both of those
 * replace iconLayout with a newly built FrameLayout. setIconSmall and setFeatureIcon fill
 * smallIconLayout and featureLayout the same way with a 30 dp font-based glyph. The layout getters
 * return null until the matching builder has run, so icons must be built before callers attach
 * them; a click listener and the area it applies to are stored as a pair.
 */
package com.calldorado.ui.aftercall.card_list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.log.ClogLogger;
import com.calldorado.ui.data_models.IconCustomization;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

public class CardListItem {

    /**
     * Callback for taps on a card; the second overload adds a boolean flag whose handling is up to
     * the implementation.
     */
    public interface CardClickListener {
        void onItemClick(CardListItem item);

        void onItemClick(CardListItem item, boolean forceEventShortcut);
    }

    /**
     * Names which part of the card the stored listener applies to; setClickListener keeps it and
     * getClickableArea returns it.
     */
    public enum ClickArea {
        CARD, SMALL_ICON, LARGE_ICON, FEATURE, ALTERNATIVE
    }

    private Bitmap icon;
    private String title;
    private String bodyText;
    private int type;
    private String topic;
    /**
     * Starts at -1 and is read in this class only by toString.
     */
    private int rating = -1;

    private View view;
    private boolean hasBanner;
    private Bitmap bannerImage;
    private boolean clickable = false;
    private CardClickListener clickListener;
    private ClickArea clickableArea;
    /**
     * Icon containers built by the icon methods below; each stays null until its method runs, and
     * each call replaces the previous container instead of reusing it.
     */
    private FrameLayout iconLayout = null;
    private FrameLayout smallIconLayout = null;
    private FrameLayout featureLayout = null;
    private FrameLayout bannerLayout = null;
    private LinearLayout layout = null;
    private String phone;

    public CardListItem() {
    }


    public CardListItem(String title, String bodyText, int type) {
        this.title = title;
        this.bodyText = bodyText;
        this.type = type;
    }

    public boolean isClickable() {
        return clickable;
    }

    /**
     * Uses the topic's hash when a topic is set (TextUtils.isEmpty treats null and "" alike),
     * otherwise the numeric type, so cards of one type with different topics get different keys;
     * e.g. type 490 with topic "sports" keys on "sports".hashCode() rather than 490. A topic hash
     * that equals another card's type number gives equal keys.
     */
    public int getKey() {
        if (!TextUtils.isEmpty(topic)) {
            return topic.hashCode();
        }
        return type;
    }

    public CardClickListener getClickListener() {
        return clickListener;
    }

    public ClickArea getClickableArea() {
        return clickableArea;
    }

    /**
     * Listener and area are always replaced together; passing a null listener still overwrites the
     * area.
     */
    public void setClickListener(CardClickListener clickListener, ClickArea clickableArea) {
        this.clickListener = clickListener;
        this.clickableArea = clickableArea;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public String getTitle() {
        return title;
    }

    public String getBodyText() {
        return bodyText;
    }

    public int getType() {
        return type;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public void setType(int type) {
        this.type = type;
    }

    public FrameLayout getIconLayout() {
        return iconLayout;
    }

    public FrameLayout getBannerLayout() {
        return bannerLayout;
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public FrameLayout getSmallIconLayout() {
        return smallIconLayout;
    }

    public FrameLayout getFeatureLayout() {
        return featureLayout;
    }

    /**
     * Leaves out topic, phone, the view and the icon layouts.
     */
    @Override
    public String toString() {
        return "CardListItem{" +
                "icon=" + icon +
                ", title='" + title + '\'' +
                ", bodyText='" + bodyText + '\'' +
                ", type=" + type +
                ", hasBanner=" + hasBanner +
                ", bannerImage=" + bannerImage +
                ", rating=" + rating +
                '}';
    }

    /**
     * Maps the card's integer type to a large icon and reads the type field at call time, so set
     * the type first. A type with no case leaves iconLayout untouched, so it keeps an earlier
     * layout or stays null. Most cases take a resource id from the icon customization, two use a
     * fixed arrow drawable, and one builds a gradient badge.
     */
    public void setIconByType(Context context) {
        IconCustomization icons = CalldoradoApplication.getInstance(context)
                .getIconCustomization();

        switch (type) {
            case 300:
                setIconLarge(context, icons.getSummaryCard());
                break;
            case 310:
                setIconLarge(context, icons.getWeatherCard());
                break;
            case 320:
                setIconLarge(context, icons.getAddressCard());
                break;
            case 321:
                // Same fixed drawable as type 400; it goes through the ImageView branch and is
                // tinted with the accent color like the other types.
                setIconLarge(context, R.drawable.cdo_ic_re_arrow);
                break;
            case 340:
                setIconLarge(context, icons.getEmailCard());
                break;
            case 350:
                setIconLarge(context, icons.getAlternativeBusinessCard());
                break;
            case 370: {
                setIconLarge(context, icons.getWarnYourFriendsCard());
                break;
            }
            case 390:
                setIconLarge(context, icons.getHelpUsIdentifyCard());
                break;
            case 400:
                setIconLarge(context, R.drawable.cdo_ic_re_arrow);
                break;
            case 430:
                Log.d("CardListItem", "setLargeIconLayout: SETTING IT");
                setIconLarge(context, icons.getGreetingsCard());
                break;
            case 440:
                // The only type shown as a gradient badge. Color.parseColor must accept both
                // strings, and because setIconLargeCenterSmall has no try block, a parse failure
                // would propagate out of this method.
                setIconLargeCenterSmall(context, R.font.globe, "#C5F2B5", "#5CEC27");
                break;
            case 450:
                setIconLarge(context, icons.getRateBusinessCard());
                break;
            case 460:
                setIconLarge(context, icons.getSearchOnGoogleCard());
                break;
            case 480:
                setIconLarge(context, icons.getHistoryCard());
                break;
            case 490:
                setIconLarge(context, icons.getNewsCard());
                break;
            case 510:
                setIconLarge(context, icons.getQuotesCard());
                break;
            // Uses the same customization icon as type 510.
            case 520:
                setIconLarge(context, icons.getQuotesCard());
                break;
            case 670:
                setIconLarge(context, icons.getFavouriteCard());
                break;
        }
    }

    /**
     * Builds a FrameLayout holding one icon and stores it in iconLayout. Besides ordinary drawable
     * ids it handles the -2 and -1 values described below; any other id is loaded into an
     * ImageView and tinted.
     */
    private void setIconLarge(Context mContext, int iconResource) {
        ClogLogger.logDebug("CardListItem", "setIconLarge() iconResource = " + iconResource);
        // getResourceEntryName throws for ids that are not resources, so -1 and -2 are logged only
        // as numbers.
        if (iconResource != -1 && iconResource != -2) {
            ClogLogger.logDebug("CardListItem", "setIconLarge() iconResource = " + mContext.getResources().getResourceEntryName(iconResource));
        }
        try {
            FrameLayout frameLayout = new FrameLayout(mContext);
            FrameLayout.LayoutParams layoutParams;
            int size = 50;
            // -2 requests the rotated back arrow instead of a drawable
            if (iconResource == -2) {
                size = 30;
            }
            // The size is given in dp and converted to pixels: a 50 dp square normally, a 30 dp
            // square for the arrow case.
            layoutParams = new FrameLayout.LayoutParams(CustomizationUtil.dpToPx(mContext, size), CustomizationUtil.dpToPx(mContext, size));

            View imageView;
            if (iconResource == -2) {
                SvgFontView svg = new SvgFontView(mContext, R.font.back_arrow);
                imageView = svg;
                svg.setColor(CalldoradoApplication.getInstance(mContext).getColorCustomization().getAccentColor(mContext));
                int padding = CustomizationUtil.dpToPx(mContext, 7);
                // The frame gets 7 dp padding on every side except the right, and rotating the
                // back-arrow glyph by 180 degrees makes it point the opposite way.
                frameLayout.setPadding(padding, padding, 0, padding);
                svg.setRotation(180);
            } else {
                imageView = new ImageView(mContext);
                ((ImageView) imageView).setImageResource(iconResource);

                // Tinting errors are swallowed, so a drawable that cannot be recolored is still
                // shown in its own colors.
                try {
                    // Type 370 is tinted white; every other type gets the accent color from the
                    // color customization.
                    if (type == 370) {
                        ViewUtil.changeDrawableColor(((ImageView) imageView).getDrawable(), Color.WHITE);

                    } else {
                        ViewUtil.changeDrawableColor(((ImageView) imageView).getDrawable(), CalldoradoApplication.getInstance(mContext).getColorCustomization().getAccentColor(mContext));
                    }
                } catch (Exception e) {
                    // IGNORE
                }
            }
            imageView.setLayoutParams(layoutParams);
            frameLayout.addView(imageView);
            // Replaces any previous iconLayout. The new frame is not added to a parent here, so
            // the caller has to place it in the card view.
            iconLayout = frameLayout;
            // -1 means the card shows no icon
            if (iconResource == -1) {
                iconLayout.setVisibility(View.GONE);
                ClogLogger.logDebug("CardListItem", "setIconLarge() iconResource = GONE");
            } else {
                iconLayout.setVisibility(View.VISIBLE);
                ClogLogger.logDebug("CardListItem", "setIconLarge() iconResource = VISIBLE");
            }
        } catch (Exception e) {
            // On failure, whatever iconLayout currently holds is hidden instead of being shown.
            ClogLogger.logError("CardListItem", "Failed to add icon");
            iconLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Builds a 40 dp badge: a RelativeLayout with a diagonal two-color gradient background around
     * a white font glyph, centered in a new FrameLayout that becomes iconLayout.
     */
    private void setIconLargeCenterSmall(Context mContext, int iconResource, String gradiantColor1, String gradiantColor2) {
        ClogLogger.logDebug("CardListItem", "setIconLargeCenterSmall()");
        FrameLayout frameLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(CustomizationUtil.dpToPx(mContext, 40), CustomizationUtil.dpToPx(mContext, 40));
        int padding = CustomizationUtil.convertDpToPixel(5, mContext);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        final SvgFontView svg = new SvgFontView(mContext, R.font.call);
        svg.setTextColor(Color.WHITE);
        svg.setSize(40);
        svg.setPadding(padding, padding, padding, padding);
        svg.setGravity(Gravity.CENTER);


        // A 50 dp radius on a 40 dp square rounds the shape all the way into a circle.
        int cornerRadius = CustomizationUtil.convertDpToPixel(50, mContext);
        GradientDrawable shape = createGradientDrawable(mContext, cornerRadius, gradiantColor1, gradiantColor2);

        RelativeLayout rl = new RelativeLayout(mContext);
        layoutParams.gravity = Gravity.CENTER;
        rl.setLayoutParams(layoutParams);
        rl.setBackgroundDrawable(shape);
        rl.addView(svg);
        frameLayout.addView(rl, lp);
        iconLayout = frameLayout;
    }

    /**
     * Draws a linear gradient from top-left to bottom-right between the two parsed colors.
     * setCornerRadii takes eight values, an x and a y radius for each of the four corners, and all
     * eight are set to the same radius here.
     */
    private GradientDrawable createGradientDrawable(Context context, int cornerRadius, String colorGradiant1, String colorGradiant2) {
        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{Color.parseColor(colorGradiant1), Color.parseColor(colorGradiant2)});
        shape.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        return shape;
    }


    public void clearIcon(Context context) {

    }

    /**
     * Builds a 30 dp black glyph in a new FrameLayout and stores it as smallIconLayout;
     * iconResource is a font resource read by SvgFontView, not a drawable.
     */
    public void setIconSmall(Context mContext, int iconResource) {
        FrameLayout frameLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(CustomizationUtil.dpToPx(mContext, 30), CustomizationUtil.dpToPx(mContext, 30));

        SvgFontView svg = new SvgFontView(mContext, iconResource);
        svg.setSize(30);
        svg.setGravity(Gravity.CENTER);

        svg.setColor(Color.BLACK);
        frameLayout.addView(svg, params);
        smallIconLayout = frameLayout;
    }

    /**
     * Built the same way as setIconSmall, but the result goes to featureLayout, so the two icons
     * are kept separately.
     */
    public void setFeatureIcon(Context mContext, int iconResource) {
        FrameLayout frameLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(CustomizationUtil.dpToPx(mContext, 30), CustomizationUtil.dpToPx(mContext, 30));

        SvgFontView svg = new SvgFontView(mContext, iconResource);
        svg.setSize(30);
        svg.setGravity(Gravity.CENTER);
        svg.setColor(Color.BLACK);
        frameLayout.addView(svg, params);
        featureLayout = frameLayout;
    }
}
