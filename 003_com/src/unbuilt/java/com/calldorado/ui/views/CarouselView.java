/*
 * Builds a horizontally scrolling row of action icons from the comma-separated carousel item list
 * in the client config. Each recognised token gets a gradient tile with a font icon, or a badge
 * image instead, and a click handler that forwards to the matching method of
 * CarousellItemClickListener. Each item also gets a CarouselItem that records its type. init does
 * all the building, and the other methods read or rebuild its result. getCarouselPosition maps a
 * type to its index in that list. changeContactToEdit flips the contact state and calls init again
 * with the same swap position.
 */
package com.calldorado.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.search.Search;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;

import unnamed.BadgeIconProvider;

/**
 * A view that contains a set of icons. The icons shown are taken from the
 * configured comma separated list of carousel items.
 */
public class CarouselView extends HorizontalScrollView {

    private static final String TAG = CarouselView.class.getSimpleName();
    // Store the context for passing down
    private Context context;
    private String callType, name, number;
    private boolean isBusiness, isSpam, isInContacts, isSearch;
    private int rating;
    private Search search;
    private long callDuration = 0;
    // Check if this is a manual search
    private boolean manualSearch;
    /**
     * Holds one entry per config token, in the same order as the children added to
     * carousel_container, so an index from getCarouselPosition also locates the matching view.
     */
    private ArrayList<CarouselItem> carouselItemList;
    /**
     * When this is null, init attaches no click handlers, so the icons are display only.
     */
    private CarousellItemClickListener carousellItemClickListener;
    private SvgFontView saveEditFontView;
    private int debugCounter = 0;
    /**
     * Kept so that changeContactToEdit rebuilds the items in the same order as the first build.
     */
    private int swapPosition = -1;

    /**
     * No listener and no swap: isInContacts stays false, so a contact item shows the add-contact
     * icon and badge.
     */
    public CarouselView(Context context) {
        super(context);
        this.context = context;
        init(-1);
    }

    /**
     * With a listener, every recognised item except native gets a click handler that calls back
     * into it.
     */
    public CarouselView(Context context, String CallType,
                        String name, String number,
                        boolean isBusiness, boolean isSpam,
                        boolean isSearch, Search search,
                        boolean isInContacts, CarousellItemClickListener carousellItemClickListener) {
        super(context);
        this.context = context;
        this.callType = CallType;
        this.name = name;
        this.number = number;
        this.isBusiness = isBusiness;
        this.isSpam = isSpam;
        this.isSearch = isSearch;
        this.search = search;
        this.isInContacts = isInContacts;
        this.carousellItemClickListener = carousellItemClickListener;

        init(-1);
    }

    /**
     * This variant always leaves the listener null, so nothing is clickable, and it applies the
     * given swap to the item order.
     */
    public CarouselView(Context context, String callType,
                        String name, String number,
                        boolean isBusiness, boolean isSpam,
                        boolean isSearch, Search search,
                        boolean isInContacts, int swapPosition) {
        super(context);
        this.context = context;
        this.callType = callType;
        this.name = name;
        this.number = number;
        this.isBusiness = isBusiness;
        this.isSpam = isSpam;
        this.isSearch = isSearch;
        this.search = search;
        this.isInContacts = isInContacts;
        this.carousellItemClickListener = null;
        this.swapPosition = swapPosition;

        init(swapPosition);
    }


    /**
     * Initialise the view layouts. Loop the configured items and set their icons
     * to the text views. Add them to the parent views and add the parent views
     * to the main view
     *
     * @param swapPosition index of the item to swap with the item at index 3, or -1 for no swap
     */
    public void init(int swapPosition) {
        String itemsString = CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().getCarouselItems();

        // Remove SMS if permission not on manifest
        if (!PermissionsUtil.isPermissionOnManifest(context, "android.permission.SEND_SMS")) {
            if (itemsString != null) {
                // replaceAll takes a regex; the entry goes with its trailing comma, where it has
                // one, so a final entry is removed too.
                itemsString = itemsString.replaceAll("quicksms,?", "");
            }
        }
        // A null config yields no items and an empty carousel. String.split drops trailing empty
        // strings, so "phone,quicksms" with the SMS entry stripped becomes "phone," and splits to
        // just ["phone"].
        String[] items = itemsString == null ? new String[0] : itemsString.split(",");

        // The swap needs at least four items and a swapPosition below the item count, or the array
        // access throws. Example: [phone, quicksms, contact, remind, message] with swapPosition 4
        // becomes [phone, quicksms, contact, message, remind].
        if (swapPosition != -1) {

            String temporaryItem = items[3];

            items[3] = items[swapPosition];
            items[swapPosition] = temporaryItem;
        }


        this.setHorizontalScrollBarEnabled(false);
        // Inflates into this view itself, so the layout's carousel_container ends up as this
        // scroll view's content.
        View.inflate(context, R.layout.cdo_carousel_view, this);

        LinearLayout carouselContainer = (LinearLayout) this.findViewById(R.id.carousel_container);


        // A fresh list on every init, so a list taken earlier from getCarouselItemList does not
        // see a rebuild.
        this.carouselItemList = new ArrayList<>();

        BadgeIconProvider badgeIconProvider = CalldoradoApplication.getInstance(context).getBadgeIconProvider();
        ColorCustomization colorCustomization = CalldoradoApplication.getInstance(context).getColorCustomization();
        // Loop the icons and set them to the text views
        for (int i = 0; i < items.length; i++) {


            LinearLayout carouselItemRoot = (LinearLayout) LinearLayout.inflate(context, R.layout.cdo_carousel_list_item, null);


            RelativeLayout carouselItem = (RelativeLayout) carouselItemRoot.findViewById(R.id.carousel_item);


            final CarouselItem carousellItemObject = new CarouselItem();
            int paddingTop = context.getResources().getDimensionPixelSize(R.dimen.padding_top_bottom);

            // The result depends only on the item count, so every item gets the same horizontal
            // padding.
            int padding = adjustPadding(items.length);

            ((LinearLayout) carouselItemRoot.findViewById(R.id.carousel_item_container)).setPadding(
                    padding, paddingTop,
                    padding, paddingTop);

            final SvgFontView carouselItemView = new SvgFontView(context);
            carouselItemView.setTextColor(Color.WHITE);
            int iconPadding = (int) context.getResources().getDimensionPixelSize(R.dimen.carousel_item_padding);
            carouselItemView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            // Zero means no badge. The badge provider may also return -1, and the check further
            // down treats both values the same way.
            int badgeDrawableId = 0;
            GradientDrawable iconDrawable = null;


            // A token that matches no case still adds an empty item root. Its icon view has no
            // icon and no background, and its CarouselItem keeps a null type.
            switch (items[i]) {
                case "phone":
                    iconDrawable = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#00a8c5"), Color.parseColor("#73e9a9")});
                    badgeDrawableId = badgeIconProvider.getCallBadge();
                    carouselItemView.setIcon(context, R.font.call);

                    // Click handlers are attached to the RelativeLayout tile, not to the icon
                    // view, so a badge image added later is covered too.
                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                carousellItemClickListener.onCall();
                            }
                        });
                    }

                    carousellItemObject.setItemType(CarouselItemType.Call);
                    break;

                case "quicksms":
                    iconDrawable = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#94c080"), Color.parseColor("#d1e26e")});
                    badgeDrawableId = badgeIconProvider.getQuickSmsBadge();
                    carouselItemView.setIcon(context, R.font.wic_message);

                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                carousellItemClickListener.onQuickSms();
                            }
                        });
                    }

                    carousellItemObject.setItemType(CarouselItemType.SmsQuick);

                    break;

                case "contact":

                    iconDrawable = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#2e3192"), Color.parseColor("#8bfcfe")});

                    // The icon and badge are picked from isInContacts at build time, which is why
                    // changeContactToEdit has to rebuild.
                    if (isInContacts) {
                        badgeDrawableId = badgeIconProvider.getEditContactBadge();
                        carouselItemView.setIcon(context, R.font.aftercall_edit);
                    } else {
                        badgeDrawableId = badgeIconProvider.getAddContactBadge();
                        carouselItemView.setIcon(context, R.font.add_contact);
                    }
                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The field is read when the click happens, not when the view is
                                // built, so the callback follows the current contact state.
                                if (isInContacts) {
                                    carousellItemClickListener.onEditContact();
                                } else {
                                    carousellItemClickListener.onAddContact();
                                }

                            }
                        });
                    }

                    carousellItemObject.setItemType(CarouselItemType.ContactSaveEdit);

                    break;

                case "remind":

                    iconDrawable = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#55539a"), Color.parseColor("#815288")});
                    carouselItemView.setIcon(context, R.font.action_reminder);

                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                carousellItemClickListener.onRemind();
                            }
                        });
                    }

                    carousellItemObject.setItemType(CarouselItemType.Remind);

                    break;

                case "message":

                    iconDrawable = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#fe9c88"), Color.parseColor("#f5d961")});

                    badgeDrawableId = badgeIconProvider.getSmsBadge();
                    carouselItemView.setIcon(context, R.font.wic_message);

                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                carousellItemClickListener.onSms();
                            }
                        });
                    }

                    carousellItemObject.setItemType(CarouselItemType.Sms);

                    break;

                case "native":

                    // Unlike the other items, this gradient comes from the color customization,
                    // and no click handler is set even when a listener exists.
                    iconDrawable = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{
                                    CalldoradoApplication.getInstance(context).getColorCustomization().getGradientStartColor(false),
                                    CalldoradoApplication.getInstance(context).getColorCustomization().getGradientEndColor(false)});
                    carouselItemView.setIcon(context, R.font.native_recorder);

                    carousellItemObject.setItemType(CarouselItemType.Native);

                    break;

                case "share":
                    iconDrawable = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#55539a"), Color.parseColor("#815288")});
                    carouselItemView.setIcon(context, R.font.share);
                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                carousellItemClickListener.onShare();
                            }
                        });
                    }

                    carousellItemObject.setItemType(CarouselItemType.Share);

                    break;

                case "block":
                    iconDrawable = new GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#f64848"), Color.parseColor("#f095ff")});

                    carouselItemView.setIcon(context, R.font.block);

                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                carousellItemClickListener.onBlock(view);
                            }
                        });
                    }

                    carousellItemObject.setItemType(CarouselItemType.Block);

                    break;

            }

            ViewUtil.setSelectorOrRipple(context, carouselItemView, true);


            //add badge if there is one
            if (badgeDrawableId != 0 && badgeDrawableId != -1) {
                // The icon has a custom icon.
                ImageView customImage = new ImageView(context);
                customImage.setImageResource(badgeDrawableId);

                carouselItem.addView(customImage);

            } else {


                int carouselItemSize = context.getResources().getDimensionPixelSize(R.dimen.carousel_item_radius);

                if (iconDrawable != null) {
                    // GradientDrawable takes eight radii, an x and a y for each of the four
                    // corners, so all corners get the same rounding.
                    iconDrawable.setCornerRadii(new float[]{carouselItemSize, carouselItemSize, carouselItemSize, carouselItemSize, carouselItemSize, carouselItemSize, carouselItemSize, carouselItemSize});
                    carouselItem.setBackgroundDrawable(iconDrawable);
                }

                carouselItem.addView(carouselItemView);

                carousellItemObject.setIcon(carouselItemView);
            }

            // Each item root gets the card background color, so the gaps left by the padding match
            // the card.
            carouselItemRoot.setBackgroundColor(colorCustomization.getCardBackgroundColor());

            // Add the child views to the view
            carouselContainer.addView(carouselItemRoot);
            // The item is added in step with its view, which keeps the list and the container
            // children index-aligned.
            carouselItemList.add(carousellItemObject);
        }
    }

    /**
     * Splits the screen width that the items do not use into horizontal padding per item. Example:
     * width 1080, margin 16, item size 120 and 4 items give 1080 - 32 - 480 = 568, and 568 / (4 *
     * 2) = 71 on each side. It is only called from the init loop, so the count is at least one
     * there. A count of zero here would divide by zero.
     */
    public int adjustPadding(int totalItems) {

        // Any count above five is treated as six, so the padding stops shrinking past that and the
        // extra items scroll.
        if(totalItems > 5) totalItems = 6;

        int paddingMax, paddingBias;
        int topAndBottomPadding = context.getResources().getDimensionPixelSize(R.dimen.card_view_margin_outer);


        int carouselItemDimens = context.getResources().getDimensionPixelSize(R.dimen.carousel_item_size);

        int sumItemLength = totalItems * carouselItemDimens;

        int divLen = DeviceUtil.getScreenWidth(context) - (topAndBottomPadding * 2) - sumItemLength;

        paddingMax = divLen / (totalItems * 2);
        // With six items the divisor is (int) 9. Example: width 1080, margin 16, size 120 give
        // 1080 - 32 - 720 = 328, and 328 / 9 = 36. When the items exceed the width, divLen and the
        // padding come out negative.
        paddingBias = divLen / (int) (totalItems * 1.5);

        return totalItems > 5 ? paddingBias : paddingMax;
    }

    public void changeContactToEdit() {
        isInContacts = true;
        // Rebuilds the items so the contact entry shows the edit icon and badge. The scroll view
        // can host only one child, so the old items go before init inflates anew.
        removeAllViews();
        // The stored swapPosition and listener are reused, so only the contact icon, badge and
        // click branch differ after the rebuild.
        init(swapPosition);
    }

    public ArrayList<CarouselItem> getCarouselItemList() {
        return carouselItemList;
    }

    /**
     * Returns the index of the first item whose type matches, or -1 when there is none. init never
     * assigns Settings, so that type always yields -1.
     */
    public int getCarouselPosition(CarouselItemType carouselItemType) {
        int counter = 0;
        for (CarouselItem carouselItem : carouselItemList) {
            if (carouselItem.itemType == carouselItemType) {
                return counter;
            }
            counter++;
        }
        return -1;
    }

    /**
     * Pairs a built item with its type and its font icon view. The icon stays null for badge items
     * and the type stays null for unknown tokens. The outer class reads itemType directly.
     */
    public class CarouselItem {

        private SvgFontView icon;
        private CarouselItemType itemType;

        public void setIcon(SvgFontView icon) {
            this.icon = icon;
        }

        public void setItemType(CarouselItemType itemType) {
            this.itemType = itemType;
        }
    }

    /**
     * init assigns every constant except Settings.
     */
    public enum CarouselItemType {
        Call, SmsQuick, ContactSaveEdit, Sms, Settings, Share, Remind, Native, Block
    }

    /**
     * Gets one callback per clickable item type. Native items have none. onBlock receives the
     * tapped tile view.
     */
    public interface CarousellItemClickListener {


        void onCall();

        void onSms();

        void onQuickSms();

        void onAddContact();

        void onEditContact();

        void onBlock(View view);

        void onShare();

        void onRemind();
    }

}
