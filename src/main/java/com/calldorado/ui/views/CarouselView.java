/*
 * Builds the horizontally scrolling row of action buttons shown after a call, one button per
 * comma-separated name in the aftercall config's carousel list. For each name, init picks a
 * gradient and an icon, and when a listener was supplied it adds a click handler that forwards to
 * the matching CarousellItemClickListener method. A CarouselItem is recorded for each button in
 * the same order, which lets getCarouselPosition turn an item type back into an index.
 * changeContactToEdit switches the contact button to edit mode by tearing down the tray and
 * running init again with the same swap position.
 */
package com.calldorado.ui.views;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.search.Search;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.data_models.IconCustomization;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;

public class CarouselView extends HorizontalScrollView {

    private static final String TAG = CarouselView.class.getSimpleName();
    /**
     * Holds one entry per button, appended in the same loop as the views, so an index here is also
     * that button's index in the tray container.
     */
    private ArrayList<CarouselItem> carouselItemList;
    /**
     * Null when the view is built through the swap-position constructor or the single-argument
     * constructor, and then no button gets a click handler.
     */
    private CarousellItemClickListener carousellItemClickListener;
    private Context context;
    private SvgFontView saveEditFontView;
    private String callType;
    private String name;
    private String number;
    private boolean isBusiness;
    private boolean isSpam;
    private boolean isSearch;
    private boolean manualSearch;
    private Search search;
    private long callDuration = 0;
    private boolean isInContacts;
    private int rating;
    private int debugCounter = 0;
    /**
     * -1 keeps the configured order. Any other value is the index whose name trades places with
     * index 3, and it is kept so that a rebuild repeats the same swap.
     */
    private int swapPosition = -1;

    public interface CarousellItemClickListener {
        void onCallClicked();

        void onSmsClicked();

        void onSmsQuickClicked();

        void onAddContactClicked();

        void onEditContactClicked();

        void onBlockClicked(View view);

        void onSettingsClicked();

        void onShareClicked();

        void onRemindClicked();
    }

    public enum CarouselItemType {
        Call, SmsQuick, ContactSaveEdit, Sms, Settings, Share, Remind, Native, Block
    }

    public CarouselView(Context context) {
        super(context);
        this.context = context;
        // With no call details, isInContacts stays false and the listener stays null, so a contact
        // button shows the add icon and no button is clickable.
        init(-1);
    }

    /**
     * Takes the call details and a listener, so every matched button except "native" gets a click
     * handler.
     */
    public CarouselView(Context context, String callType, String name, String number, boolean isBusiness,
                        boolean isSpam, boolean isSearch, Search search, boolean isInContacts, CarousellItemClickListener carousellItemClickListener) {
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
        this.carousellItemClickListener = carousellItemClickListener;
        init(-1);
    }

    /**
     * Takes the same details but no listener; swapPosition reorders the buttons and is stored for
     * later rebuilds.
     */
    public CarouselView(Context context, String callType, String name, String number, boolean isBusiness,
                        boolean isSpam, boolean isSearch, Search search, boolean isInContacts, int swapPosition) {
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

    public void init( final int swapPosition) {

        String listString = CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getCarouselItems();
        // Quick SMS is dropped below Android M, or when SEND_SMS is not declared in the manifest.
        // The entry goes with its trailing comma, where it has one, so a final "quicksms" goes too.
        if((Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !PermissionsUtil.isPermissionOnManifest(context, Manifest.permission.SEND_SMS)) && listString != null) {
           listString = listString.replaceAll("quicksms,?", "");
        }

        // One button per name, in this order. For example, "phone,message,contact" gives three
        // buttons, and a server config without the list gives none.
        String[] buttonList = listString == null ? new String[0] : listString.split(",");

        // The swap uses indices taken after any quicksms removal, and it needs at least four names
        // with swapPosition in range. For example, "phone,message,contact,settings,share" with
        // swapPosition 1 becomes phone, settings, contact, message, share.
        if (swapPosition != -1){
            String tmp = buttonList[3];
            buttonList[3] = buttonList[swapPosition];
            buttonList[swapPosition] = tmp;
        }

        this.setHorizontalScrollBarEnabled(false);
        // Inflating with this view as root attaches the tray layout to the scroll view, so the
        // container is found inside it.
        inflate(context, R.layout.cdo_carousel_view, this);
        LinearLayout container = findViewById(R.id.carousel_container);

        // A fresh list is made on every call, so a rebuild never keeps item types from the
        // previous tray.
        carouselItemList = new ArrayList<>();

        // Keep a reference to the customization instance
        IconCustomization iconCustomization = CalldoradoApplication.getInstance(
                context).getIconCustomization();
        ColorCustomization colorCustomization = CalldoradoApplication.getInstance(
                context).getColorCustomization();

        // Populate the tray
        for (int i = 0; i < buttonList.length; i++) {
            // Each button is its own inflated item layout, added to the container at the end of
            // the loop. The carouselItem inside it receives the click handler, the background and
            // the icon.
            LinearLayout carouselListItem = (LinearLayout) View.inflate(context, R.layout.cdo_carousel_list_item, null);
            RelativeLayout carouselItem = carouselListItem.findViewById(R.id.carousel_item);
            CarouselItem ci = new CarouselItem();


            // For a name that no case matches, these stay 0 and the gradient stays null. Such a
            // name still yields a button, with no background, no click handler and a null item
            // type.
            int backgroundColor = 0;
            int backgroundColor2 = 0;
            GradientDrawable gradient = null;

            // Only used if selected customization was found
            int iconResId = 0;
            String item = buttonList[i];

            // Get padding amount
            int paddingTopBottom = context.getResources()
                    .getDimensionPixelSize(R.dimen.padding_top_bottom);

            LinearLayout carouselLayout = carouselListItem.findViewById(R.id.carousel_item_container);
            // Every button gets the same side padding, computed from the total count by
            // adjustPadding.
            carouselLayout.setPadding(adjustPadding(buttonList.length), paddingTopBottom,
                    adjustPadding(buttonList.length), paddingTopBottom);

            // Create the icons
            final SvgFontView fontView = new SvgFontView(context);
            fontView.setTextColor(Color.WHITE);

            // Keep icon centered
            int padding = context.getResources().getDimensionPixelSize(R.dimen.carousel_item_padding);
            fontView.setPadding(padding, padding, padding, padding);
            // Names are matched exactly and case-sensitively, so a space left after a comma in the
            // config leaves that name unmatched.
            switch (item) {
                case "quicksms":
                    backgroundColor = Color.parseColor("#94c080");
                    backgroundColor2 = Color.parseColor("#d1e26e");

                    gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                            new int[]{backgroundColor, backgroundColor2});
                    // The customization value decides the branch after the switch: 0 or -1 keeps
                    // the font icon, and any other value puts in an image instead.
                    iconResId = iconCustomization.getQuickMessageAction();
                    fontView.setIcon(context, R.font.wic_message);

                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                carousellItemClickListener.onSmsQuickClicked();
                            }
                        });
                    }

                    ci.setItemType(CarouselItemType.SmsQuick);
                    break;
                // "native" takes its gradient ends from the color customization instead of fixed
                // colors, and it gets no click handler here.
                case "native":
                    gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                            new int[]{CalldoradoApplication.getInstance(context).getColorCustomization().getInfoBottomLeftBackground(false),
                                    CalldoradoApplication.getInstance(context).getColorCustomization().getInfoBottomRightBackground(false)});
                    fontView.setIcon(context, R.font.native_recorder);
                    ci.setItemType(CarouselItemType.Native);
                break;
                case "block":
                    backgroundColor = Color.parseColor("#f64848");
                    backgroundColor2 = Color.parseColor("#f095ff");

                    gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                            new int[]{backgroundColor, backgroundColor2});
                    fontView.setIcon(context, R.font.block);

                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unlike the other callbacks, the block callback receives the
                                // tapped view.
                                carousellItemClickListener.onBlockClicked(v);
                            }
                        });
                    }

                    ci.setItemType(CarouselItemType.Block);
                    break;
                case "remind":
                    backgroundColor = Color.parseColor("#55539a");
                    backgroundColor2 = Color.parseColor("#815288");

                    gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                            new int[]{backgroundColor, backgroundColor2});
                    fontView.setIcon(context, R.font.action_reminder);

                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                carousellItemClickListener.onRemindClicked();
                            }
                        });
                    }

                    ci.setItemType(CarouselItemType.Remind);
                    break;
                case "share":
                    backgroundColor = Color.parseColor("#55539a");
                    backgroundColor2 = Color.parseColor("#815288");

                    gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                            new int[]{backgroundColor, backgroundColor2});
                    fontView.setIcon(context, R.font.share);

                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                carousellItemClickListener.onShareClicked();
                            }
                        });
                    }

                    ci.setItemType(CarouselItemType.Share);
                    break;
                case "settings":
                    backgroundColor = Color.parseColor("#383838");
                    backgroundColor2 = Color.parseColor("#bdbdbd");

                    gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                            new int[]{backgroundColor, backgroundColor2});
                    iconResId = iconCustomization.getSettingsAction();
                    fontView.setIcon(context, R.font.settings);

                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                carousellItemClickListener.onSettingsClicked();
                            }
                        });
                    }

                    ci.setItemType(CarouselItemType.Settings);
                    break;
                case "phone":
                    backgroundColor = Color.parseColor("#00a8c5");
                    backgroundColor2 = Color.parseColor("#73e9a9");

                    gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                            new int[]{backgroundColor, backgroundColor2});
                    iconResId = iconCustomization.getCallAction();
                    fontView.setIcon(context, R.font.call);

                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                carousellItemClickListener.onCallClicked();
                            }
                        });
                    }

                    ci.setItemType(CarouselItemType.Call);
                    break;
                case "contact":
                    backgroundColor = Color.parseColor("#2e3192");
                    backgroundColor2 = Color.parseColor("#8bfcfe");

                    gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                            new int[]{backgroundColor, backgroundColor2});

                    // The icon is chosen once, at build time, so showing the edit icon later needs
                    // changeContactToEdit to rebuild the tray.
                    if (isInContacts) {
                        iconResId = iconCustomization.getEditContactAction();
                        fontView.setIcon(context, R.font.aftercall_edit);
                    } else {
                        iconResId = iconCustomization.getSaveContactAction();
                        fontView.setIcon(context, R.font.add_contact);
                    }

                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // isInContacts is read when the button is tapped, not when the
                                // handler is created.
                                if (isInContacts) {
                                    carousellItemClickListener.onEditContactClicked();
                                } else {
                                    carousellItemClickListener.onAddContactClicked();
                                }
                            }
                        });
                    }

                    ci.setItemType(CarouselItemType.ContactSaveEdit);
                    break;
                case "message":
                    backgroundColor = Color.parseColor("#fe9c88");
                    backgroundColor2 = Color.parseColor("#f5d961");

                    gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                            new int[]{backgroundColor, backgroundColor2});
                    iconResId = iconCustomization.getMessageAction();
                    fontView.setIcon(context, R.font.wic_message);

                    if (carousellItemClickListener != null) {
                        carouselItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                carousellItemClickListener.onSmsClicked();
                            }
                        });
                    }

                    ci.setItemType(CarouselItemType.Sms);
                    break;
            }

            ViewUtil.setSelectorOrRipple(context, fontView, true);


            // If we can't get an icon resources we just use the SVG-fonts
            if (iconResId == 0 || iconResId == -1) {
                // "native", "block", "remind" and "share" never set iconResId, so they always come
                // to this branch.
                int carouselItemRadius = context.getResources().getDimensionPixelSize(R.dimen.carousel_item_radius);

                if(gradient != null) {
                    float radius = (float)carouselItemRadius;
                    // Corner radii come as x/y pairs for the four corners, so eight equal values
                    // round every corner alike.
                    gradient.setCornerRadii(new float[]{radius, radius, radius, radius,
                            radius, radius, radius, radius});
                    carouselItem.setBackgroundDrawable(gradient);
                }

                carouselItem.addView(fontView);
                ci.setIcon(fontView);
            } else {

                // A customized icon resource replaces both the font icon and the gradient, and the
                // CarouselItem stores no icon in this branch.
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(iconResId);
                carouselItem.addView(imageView);
            }
            // The item's outer background follows the host color customization and sits behind the
            // rounded gradient.
            carouselListItem.setBackgroundColor(colorCustomization.getBackgroundColor());
            container.addView(carouselListItem);
            carouselItemList.add(ci);
        }
    }

    /**
     * Returns the side padding for each button: the screen width, minus the outer card margins and
     * the width of up to six items, shared out among them. Say the screen is 1080 px, the outer
     * margin 16 px and each item 150 px. For 3 items, 1080 − 32 − 450 = 598, and 598 / 6 = 99 px
     * per side. For 8 items only six count: 1080 − 32 − 900 = 148, and 148 / 9 = 16 px. If the
     * items overflow the screen, the result is negative. amount must be positive; init calls this
     * only inside its loop.
     */
    public int adjustPadding(int amount) {
        int dividableAmount;

        if (amount > 5) {
            dividableAmount = 6;
        }
        else {
            dividableAmount = amount;
        }

        int padding = context.getResources().getDimensionPixelSize(R.dimen.card_view_margin_outer) * 2;
        int range = context.getResources().getDimensionPixelSize(R.dimen.carousel_item_size) * dividableAmount;
        int paddingRemaining = DeviceUtil.getScreenWidth(context) - padding - range;

        // The first one follows every visible item with a padding on each side
        // while the second one tracks the overall padding and add more margin
        int dynamicPadding = paddingRemaining / (2 * dividableAmount);
        // (int)(1.5 × 6) is 9, the divisor used whenever more than five items are shown.
        int dynamicPadding2 = paddingRemaining / (int) (1.5 * dividableAmount);

        if (amount > 5) {
            return dynamicPadding2;
        }
        else {
            return dynamicPadding;
        }

    }


    /**
     * Marks the number as saved, so the rebuilt contact button shows the edit icon and calls the
     * edit callback.
     */
    public void changeContactToEdit() {
        isInContacts = true;
        // The scroll view can host only one child, so the old tray goes before init inflates anew.
        removeAllViews();
        init(swapPosition);
    }

    /**
     * Returns the live list, which init replaces on every run, so a reference held across
     * changeContactToEdit goes stale.
     */
    public ArrayList<CarouselItem> getCarouselItemList() {
        return carouselItemList;
    }

    /**
     * Records the type of one button and, only when the font icon is used, that icon view.
     */
    public class CarouselItem {
        private SvgFontView icon;
        private CarouselItemType itemType;

        public CarouselItem() {

        }

        public void setIcon(SvgFontView icon) {
            this.icon = icon;
        }

        public void setItemType(CarouselItemType itemType) {
            this.itemType = itemType;
        }
    }

    /**
     * Returns the index of the first button of the given type, or -1 if there is none. With
     * "phone,message,contact", Sms gives 1 and Block gives -1.
     */
    public int getCarouselPosition(CarouselItemType itemType) {
        int position = 0;

        for (CarouselItem carouselItem : carouselItemList) {
            if (carouselItem.itemType == itemType) {
                return position;
            }

            position++;
        }

        return -1;
    }
}
