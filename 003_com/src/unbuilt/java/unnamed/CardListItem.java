/*
 * Holds one card in a list: its title, body text, numeric type, optional key, button text,
 * listener and card type, plus icon views it builds itself. setIcon maps the type to an icon and
 * builds iconLayout through setIconLarge2 or, for type 440, a gradient circle. setLargeIconLayout
 * and setSmallIconLayout fill their own separate fields. The view and the layouts are handed out
 * through getters for other code to attach, and getId gives an identifier from the key or, failing
 * that, the type. setIcon should run after the type is set, since setIconLarge2 also reads the
 * type to choose its tint.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

public class CardListItem {

    private Bitmap icon;
    private String title;
    private String bodyText;
    private String buttonText;
    private int type;
    private CardListener listener;
    private View view;
    private String key;
    private boolean hasBanner;
    private Bitmap bannerImage;
    private int rating = -1;
    private CardType cardType;
    private boolean expanded = false;

    // Layouts
    private FrameLayout iconLayout = null;
    /**
     * Filled only by setLargeIconLayout.
     */
    private FrameLayout largeIconLayout = null;
    /**
     * Filled only by setSmallIconLayout.
     */
    private FrameLayout smallIconLayout = null;
    private FrameLayout centerIconLayout = null;
    private LinearLayout textLayout = null;



    public CardListItem() {


    }

    /**
     * The key stays null, so getId returns the type until setKey gives the card a key.
     */
    public CardListItem(String title, String bodyText, int type) {
        super();
        this.title = title;
        this.bodyText = bodyText;
        this.type = type;
    }

    /**
     * Builds a 40dp box holding a white call glyph over a gradient from colorStart to colorEnd,
     * and stores it as iconLayout, replacing any earlier layout.
     */
    private void setIconLargeCenterSmall2(Context context, int iconDrawableResource, String colorStart, String colorEnd) {
        ALog.INSTANCE.d("CardListItem", "setIconLargeCenterSmall()");
        FrameLayout iconLayout = new FrameLayout(context);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(CustomizationUtil.dpToPx(context, 40), CustomizationUtil.dpToPx(context, 40));//50, 50
        int padding = CustomizationUtil.convertDpToPixel(5, context);

        LinearLayout.LayoutParams layoutCenterIcon = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutCenterIcon.gravity = Gravity.CENTER;

        SvgFontView icon = new SvgFontView(context, R.font.call);
        icon.setTextColor(Color.WHITE);
        icon.setSize(40);
        icon.setPadding(padding, padding, padding, padding);
        icon.setGravity(Gravity.CENTER);

        // A 50dp radius is more than half of the 40dp side, so the corners meet and the background
        // is drawn as a circle.
        int cornerRadius = CustomizationUtil.convertDpToPixel(50, context);

        GradientDrawable drawable = createGradientBackground(context, cornerRadius, colorStart, colorEnd);

        RelativeLayout layout = new RelativeLayout(context);
        layoutParams.gravity = Gravity.CENTER;
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundDrawable(drawable);
        layout.addView(icon);

        iconLayout.addView(layout, layoutCenterIcon);

        this.iconLayout = iconLayout;
    }

    private void setIconLarge2(Context context, int iconId) {

        ALog.INSTANCE.d("CardListItem", "setIconLarge() iconResource = " + iconId);
        // -1 and -2 are markers rather than resource ids, so the resource name lookup is done only
        // for other values.
        if (iconId != -1 && iconId != -2) {
            ALog.INSTANCE.d("CardListItem", "setIconLarge() iconResource = " + context.getResources().getResourceEntryName(iconId));
        }
        try {
            FrameLayout layout = new FrameLayout(context);

            // The arrow marker gets a 30dp box; every other id, including -1, gets 50dp.
            int size = iconId == -2 ? 30 : 50;

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(CustomizationUtil.dpToPx(context, size), CustomizationUtil.dpToPx(context, size));

            View iconToSet;
            // -2 shows a rotated back arrow, -1 hides the icon
            if (iconId == -2) {
                iconToSet = new SvgFontView(context, R.font.back_arrow);
                ((SvgFontView) iconToSet).setColor(CalldoradoApplication.getInstance(context).getColorProvider().getIconColor(context));
                int padding = CustomizationUtil.dpToPx(context, 7);
                // No right padding, so the rotated arrow is inset 7dp only on the left, top and
                // bottom.
                layout.setPadding(padding, padding, 0, padding);
                iconToSet.setRotation(180);
            } else {
                iconToSet = new ImageView(context);
                ((ImageView) iconToSet).setImageResource(iconId);

                try {
                    // Type 370 is tinted white and all other types take the provider's icon color;
                    // a tint failure is ignored, so the image still shows untinted.
                    if (type == 370) {
                        ViewUtil.changeDrawableColor(((ImageView) iconToSet).getDrawable(), Color.WHITE);
                    } else {
                        ViewUtil.changeDrawableColor(((ImageView) iconToSet).getDrawable(), CalldoradoApplication.getInstance(context).getColorProvider().getIconColor(context));
                    }
                } catch (Exception e) {

                }
            }
            final View iconViewMe = iconToSet;
            iconViewMe.setLayoutParams(layoutParams);

            layout.addView(iconViewMe);
            // Stored before the visibility is set, so callers get the layout even when it is
            // hidden.
            iconLayout = layout;
            if (iconId == -1) {
                layout.setVisibility(View.GONE);
                ALog.INSTANCE.d("CardListItem", "setIconLarge() iconResource = GONE");
            } else {
                layout.setVisibility(View.VISIBLE);
                ALog.INSTANCE.d("CardListItem", "setIconLarge() iconResource = VISIBLE");
            }
        } catch (Exception e) {
            ALog.INSTANCE.e("CardListItem", "Failed to add icon");
            iconLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }

    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a hex
     * value without the leading #, and nothing here catches it.
     */
    private GradientDrawable createGradientBackground(Context context, int cornerRadius, String colorStart, String colorEnd) {
        // Gradient color array
        int[] colors = {Color.parseColor(colorStart), Color.parseColor(colorEnd)};

        // Create a gradient drawable
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                colors
        );

        // Set corner radius for all 4 corners
        float radius = cornerRadius;
        // The eight values are four x/y radius pairs, one pair per corner, starting at top-left
        // and going clockwise.
        float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
        gradientDrawable.setCornerRadii(radii);

        return gradientDrawable;
    }

    public boolean isExpanded() {
        return expanded;
    }
    /**
     * Example: key "abc" gives "abc".hashCode() = 96354; a null or empty key falls back to the
     * type, such as 300.
     */
    public int getId() {
        if (!TextUtils.isEmpty(key)) {
            return key.hashCode();
        } else {
            return type;
        }
    }

    /*
     * Getters and setters
     */

    public CardListener getListener() {
        return listener;
    }

    /**
     * Listener and card type can only be set together.
     */
    public void setListenerAndType(CardListener listener, CardType cardType) {
        this.listener = listener;
        this.cardType = cardType;
    }


    public View getView() {
        return view;
    }

    /**
     * The view comes from the caller; nothing in this class builds it.
     */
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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setBodyText(String data) {
        this.bodyText = data;
    }

    public void setType(int type) {
        this.type = type;
    }

    public FrameLayout getIconLayout() {
        return iconLayout;
    }

    public FrameLayout getCenterIconLayout() {
        return centerIconLayout;
    }


    public LinearLayout getTextLayout() {
        return textLayout;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public FrameLayout getLargeIconLayout() {
        return largeIconLayout;
    }

    public FrameLayout getSmallIconLayout() {
        return smallIconLayout;
    }

    public CardType getCardType() {
        return cardType;
    }

    @Override
    public String toString() {
        // Lists the icon, banner and rating fields but leaves out key, button text, listener and
        // card type.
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

    // Picks the icon for this card from its type
    public void setIcon(Context context) {
        // Types 321 and 400 use a fixed arrow drawable and 440 a fixed gradient circle, while the
        // rest ask the app's icon provider. Unlisted types return without touching iconLayout, so
        // it keeps its earlier value, which is null on a new item.
        IconProvider iconProvider = CalldoradoApplication.getInstance(context).getIconProvider();
        switch (type) {
            case 300:
                setIconLarge2(context, iconProvider.getIconForType300());
                return;
            case 310:
                setIconLarge2(context, iconProvider.getIconForType310());
                return;
            case 320:
                setIconLarge2(context, iconProvider.getIconForType320());
                return;
            case 321:
                setIconLarge2(context, R.drawable.cdo_ic_re_arrow);
                return;
            case 340:
                setIconLarge2(context, iconProvider.getIconForType340());
                return;
            case 350:
                setIconLarge2(context, iconProvider.getIconForType350());
                return;
            case 370:
                setIconLarge2(context, iconProvider.getIconForType370());
                return;
            case 390:
                setIconLarge2(context, iconProvider.getIconForType390());
                return;
            case 400:
                setIconLarge2(context, R.drawable.cdo_ic_re_arrow);
                return;
            case 430:
                ALog.INSTANCE.d("CardListItem", "setLargeIconLayout: SETTING IT");
                setIconLarge2(context, iconProvider.getIconForType430());
                return;
            case 440:
                // Light-to-bright green gradient running from top-left to bottom-right behind the
                // round icon.
                setIconLargeCenterSmall2(context, R.font.globe, "#C5F2B5", "#5CEC27");
                return;
            case 450:
                setIconLarge2(context, iconProvider.getIconForType450());
                return;
            case 460:
                setIconLarge2(context, iconProvider.getIconForType460());
                return;
            case 480:
                setIconLarge2(context, iconProvider.getIconForType480());
                return;
            case 490:
                setIconLarge2(context, iconProvider.getIconForType490());
                return;
            case 510:
                setIconLarge2(context, iconProvider.getIconForType510());
                return;
            case 520:
                setIconLarge2(context, iconProvider.getIconForType520());
                return;
            case 670:
                setIconLarge2(context, iconProvider.getIconForType670());
                return;
            default:
                return;
        }
    }

    public void bindDefault(Context context) {

    }

    /**
     * Builds a 30dp black glyph from a font resource into largeIconLayout and leaves iconLayout,
     * which setIcon owns, unchanged.
     */
    public void setLargeIconLayout(Context context, int iconDrawableResource) {

        FrameLayout iconLayout = new FrameLayout(context);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(CustomizationUtil.dpToPx(context, 30), CustomizationUtil.dpToPx(context, 30));


        SvgFontView icon = new SvgFontView(context, iconDrawableResource);
        icon.setSize(30);
        icon.setGravity(Gravity.CENTER);
        icon.setColor(Color.BLACK);

        iconLayout.addView(icon, layoutParams);
        this.largeIconLayout = iconLayout;
    }

    /**
     * Same build as setLargeIconLayout but stored in smallIconLayout, so a card can hold both at
     * once.
     */
    public void setSmallIconLayout(Context context, int iconDrawableResource) {


        FrameLayout iconLayout = new FrameLayout(context);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(CustomizationUtil.dpToPx(context, 30), CustomizationUtil.dpToPx(context, 30));


        SvgFontView icon = new SvgFontView(context, iconDrawableResource);
        icon.setSize(30);
        icon.setGravity(Gravity.CENTER);
        icon.setColor(Color.BLACK);

        iconLayout.addView(icon, layoutParams);
        this.smallIconLayout = iconLayout;

    }


    /**
     * Kind of card, set together with the listener through setListenerAndType and read back with
     * getCardType.
     */
    public enum CardType {
        CARD,
        SMALL_ICON,
        LARGE_ICON,
        FEATURE
    }

    /**
     * Receiver passed in with setListenerAndType and returned by getListener, for expand-state
     * changes and taps on a card.
     */
    public interface CardListener {
        public void onCardStateChanged(CardListItem card, boolean isExpanded);
        public void onCardClick(CardListItem card);
    }

}
