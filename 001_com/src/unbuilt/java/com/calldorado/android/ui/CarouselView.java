/*
 * Builds a horizontally scrolling row of action tiles from a comma-separated list of item names
 * read from the application configuration. init filters that list: it drops quick SMS on older API
 * levels or without SEND_SMS, and drops the block entry through modifyItensList. It can then swap
 * one entry into the fourth slot and inflate one tile per name, each with either a configured
 * image or a gradient background carrying a font icon. When a CarousellItemClickListener is
 * supplied, taps on most tiles go to it. A parallel CarouselItem list records each tile's type in
 * display order, so getCarouselPosition can map a type to its index. changeContactToEdit rebuilds
 * the whole row with the contact tile in edit mode.
 */
package com.calldorado.android.ui;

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

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.data.CarouselIconIds;
import com.calldorado.data.Search;
import com.calldorado.data.ThemeColors;
import com.calldorado.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class CarouselView extends HorizontalScrollView {

    private String callType;
    private String name;
    private String number;
    private long callDuration = 0;
    private boolean isCia;
    private boolean isBusiness;
    private boolean isSpam;
    private int rating;
    /**
     * Chooses the contact tile's icon while building and, at tap time, whether the tile calls the
     * edit or the save callback; changeContactToEdit sets it to true before rebuilding.
     */
    private boolean isInContacts;
    private boolean isSearch;
    private boolean manualSearch;
    private Search search;
    private int debugCounter = 0;
    /**
     * Index that init swaps into the fourth slot, kept so a rebuild through changeContactToEdit
     * produces the same order; the first two constructors leave it at -1, meaning no swap.
     */
    private int carouselPos = -1;
    private Context context;

    private static final String TAG = CarouselView.class.getSimpleName();
    private SvgFontView saveEditFontView;
    /**
     * Holds one entry per tile, in the same order the tiles are added to the row; each init call
     * replaces it with a fresh list.
     */
    private ArrayList<CarouselItem> carouselItemList;
    /**
     * When this is null, init attaches no click handler to any tile.
     */
    private CarousellItemClickListener carousellItemClickListener;

    /**
     * Leaves every call field at its default and the listener null, so the tiles get no click
     * handlers and the contact tile shows the save icon.
     */
    public CarouselView(Context context) {
        super(context);
        this.context = context;
        init(-1);
    }

    /**
     * Returns the attribute that tells the position, 0 starting at the left most and (number of
     * items - 1) is the right most. Will return -1 if not present
     *
     * @param itemType The CarouselItemType of interest
     * @return The position of the CarouselItem
     */
    public int getCarouselPosition(CarouselItemType itemType) {
        int position = 0;
        // Indices line up with the tiles left to right because init appends to this list in the
        // same loop that adds each tile to the row; the first tile of the given type wins.
        for (CarouselItem o : carouselItemList) {
            if (o.itemType == itemType) {
                return position;
            }
            position++;
        }
        return -1;
    }

    /**
     * Passing -1 to init keeps the configured order of the tiles.
     */
    public CarouselView(Context context, String callType, String name, String number, boolean
            isCia, boolean isBusiness, boolean isSpam, boolean isSearch, Search search,
                        boolean isInContacts, CarousellItemClickListener clickListener) {
        super(context);
        this.context = context;
        this.callType = callType;
        this.name = name;
        this.number = number;
        this.isCia = isCia;
        this.isBusiness = isBusiness;
        this.isSpam = isSpam;
        this.isSearch = isSearch;
        this.search = search;
        this.isInContacts = isInContacts;
        carousellItemClickListener = clickListener;
        init(-1);

    }

    /**
     * Takes no listener, so the tiles built here ignore taps; carouselPos both reorders the row
     * now and is stored for any later rebuild.
     */
    public CarouselView(Context context, String callType, String name, String number,
                        boolean isCia, boolean isBusiness, boolean isSpam, boolean isSearch,
                        Search search, boolean isInContacts, int carouselPos) {
        super(context);
        this.context = context;
        this.callType = callType;
        this.name = name;
        this.number = number;
        this.isCia = isCia;
        this.isBusiness = isBusiness;
        this.isSpam = isSpam;
        this.isSearch = isSearch;
        this.search = search;
        this.isInContacts = isInContacts;
        carousellItemClickListener = null;
        this.carouselPos = carouselPos;
        init(carouselPos);

    }


    /**
     * Removes the first "block" entry when ViewUtils.shouldRemoveBlockItem says so, by shifting
     * every later entry one slot left inside the passed array and then copying all but the final
     * slot. Worked example: for ["phone","block","settings"], at i=1 the flag is set and slot 1
     * becomes "settings"; at i=2, the last slot, nothing shifts; the copy keeps
     * ["phone","settings"]. With no block entry, or when removal isn't required, the same array
     * comes back unchanged.
     */
    public String[] modifyItensList(String[] itemList) {

        boolean shouldRemove = false;

        // Once the "block" item is found (and must be hidden), shift the rest one step left
        for (int i = 0; i < itemList.length; i++) {
            // Because of the short-circuit &&, shouldRemoveBlockItem is consulted only on "block"
            // entries; once the flag is set it stays set for the rest of the loop.
            if ("block".equals(itemList[i]) && ViewUtils.shouldRemoveBlockItem(context)) {
                shouldRemove = true;
            }
            // The last slot has no successor to copy from, so it is left as it is and cut off by
            // the copy below.
            if (shouldRemove && i < itemList.length - 1) {
                itemList[i] = itemList[i + 1];
            }
        }

        if (shouldRemove) {

            return Arrays.copyOfRange(itemList, 0, itemList.length - 1);
        }

        return itemList;

    }

    public void init(int numOnSplit) {
        String itemString = CalldoradoApplication.getInstance(context).getConfiguration().getCarouselItems();
        if((Build.VERSION.SDK_INT < 23 || !ViewUtils.hasPermission(context, Manifest.permission
                .SEND_SMS)) && itemString != null) {
            // Quick SMS is dropped below API 23 or without SEND_SMS. The pattern includes the
            // trailing comma so the separator goes with the entry. replaceAll reads it as a regex,
            // whose "?" lets a final entry, with no comma after it, go too.
            itemString = itemString.replaceAll("quicksms,?", "");
        }
        // A missing configuration string yields an empty list, and then no tiles are built.
        String[] itemList = modifyItensList(itemString == null ? new String[0] : itemString.split(","));

        // Swaps the entry at numOnSplit with the fourth entry. For example, numOnSplit 1 on
        // [phone, message, contact, settings] gives [phone, settings, contact, message]. The list
        // must then hold at least four entries and an entry at numOnSplit.
        if (numOnSplit != -1) {
            String tmp = itemList[3];
            itemList[3] = itemList[numOnSplit];
            itemList[numOnSplit] = tmp;
        }

        setHorizontalScrollBarEnabled(false);
        // Attaches the carousel layout as this scroll view's child; the row of tiles is looked up
        // from it next.
        inflate(context, R.layout.cdo_carousel_view, this);

        final LinearLayout carouselContainer = findViewById(R.id.carousel_container);
        carouselItemList = new ArrayList<>();
        CarouselIconIds iconIds = CalldoradoApplication.getInstance(context).getCarouselIconIds();
        ThemeColors colors = CalldoradoApplication.getInstance(context).getThemeColors();
        for (int i = 0; i < itemList.length; i++) {
            // Each tile is inflated without a parent and joins the row only at the end of this
            // loop body, after its type and views are set.
            LinearLayout containerView =
                    (LinearLayout) inflate(context, R.layout.cdo_carousel_list_item, null);

            final RelativeLayout itemContainer = containerView.findViewById(R.id.carousel_item);

            GradientDrawable drawable = null;
            final CarouselItem currentCarouselItem = new CarouselItem();
            // Stays 0 unless the branch asks the icon ids for a custom image; 0 or -1 later
            // selects the gradient-and-font-icon look instead.
            int resId = 0;

            int verticalPadding = context.getResources()
                    .getDimensionPixelSize(R.dimen.padding_top_bottom);
            LinearLayout carouselItemContainer = containerView
                    .findViewById(R.id.carousel_item_container);

            // The side padding depends only on the total tile count, so every tile in the row gets
            // the same horizontal padding.
            carouselItemContainer.setPadding(adjustPadding(itemList.length), verticalPadding,
                    adjustPadding(itemList.length), verticalPadding);

            SvgFontView iconView = new SvgFontView(context);

            iconView.setTextColor(Color.WHITE);
            int paddingLayout = context.getResources()
                    .getDimensionPixelSize(R.dimen.carousel_item_padding);
            iconView.setPadding(paddingLayout, paddingLayout,
                    paddingLayout, paddingLayout);
            // A name that matches no case falls to default: the tile is still added, with a bare
            // icon view, no background and a null item type that getCarouselPosition never
            // matches.
            switch (itemList[i]) {
                case "settings":
                    drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#383838"), Color.parseColor("#bdbdbd")});
                    resId = iconIds.getSettingsIconId();
                    iconView.setIcon("\ue914");
                    if (carousellItemClickListener != null) {
                        itemContainer.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                carousellItemClickListener.onSettingsClicked();
                            }
                        });
                    }
                    currentCarouselItem.setItemType(CarouselItemType.Settings);
                    break;
                case "quicksms":
                    drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#94c080"), Color.parseColor("#d1e26e")});
                    resId = iconIds.getQuickSmsIconId();
                    iconView.setIcon("\ue908");
                    if (carousellItemClickListener != null) {
                        itemContainer.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                carousellItemClickListener.onQuickSmsClicked();
                            }
                        });
                    }
                    // The "settings" branch sets its item type too, so that tile can be found
                    // through getCarouselPosition by type.
                    currentCarouselItem.setItemType(CarouselItemType.SmsQuick);
                    break;
                case "message":
                    drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#fe9c88"), Color.parseColor("#f5d961")});
                    resId = iconIds.getMessageIconId();
                    iconView.setIcon("\ue909");
                    if (carousellItemClickListener != null) {
                        itemContainer.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                carousellItemClickListener.onMessageClicked();
                            }
                        });
                    }
                    currentCarouselItem.setItemType(CarouselItemType.Sms);
                    break;
                case "contact":
                    drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#2e3192"), Color.parseColor("#8bfcfe")});
                    // The icon is fixed when the row is built, while the click handler below reads
                    // isInContacts again at the moment of the tap.
                    if (isInContacts) {
                        resId = iconIds.getEditContactIconId();
                        iconView.setIcon("\ue913");
                    } else {
                        resId = iconIds.getSaveContactIconId();
                        iconView.setIcon("\ue91d");
                    }
                    if (carousellItemClickListener != null) {
                        itemContainer.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (isInContacts) {
                                    carousellItemClickListener.onEditContactClicked();
                                } else {
                                    carousellItemClickListener.onSaveContactClicked();
                                }
                            }
                        });
                    }
                    currentCarouselItem.setItemType(CarouselItemType.ContactSaveEdit);
                    break;
                case "phone":
                    drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#00a8c5"), Color.parseColor("#73e9a9")});
                    resId = iconIds.getCallIconId();
                    iconView.setIcon("\ue91e");
                    if (carousellItemClickListener != null) {
                        itemContainer.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                carousellItemClickListener.onCallClicked();
                            }
                        });
                    }
                    currentCarouselItem.setItemType(CarouselItemType.Call);
                    break;
                case "block":
                    drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#f64848"), Color.parseColor("#f095ff")});
                    iconView.setIcon("\ue936");
                    if (carousellItemClickListener != null) {
                        itemContainer.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This is the only callback that receives the tapped tile's view.
                                carousellItemClickListener.onBlockClicked(v);
                            }
                        });
                    }
                    currentCarouselItem.setItemType(CarouselItemType.Block);
                    break;
                // This tile takes its gradient from the theme colours rather than fixed ones,
                // never uses a custom image and gets no click handler.
                case "native":
                    drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                            new int[]{
                                    CalldoradoApplication.getInstance(context).getThemeColors().getGradientStartColor(false),
                                    CalldoradoApplication.getInstance(context).getThemeColors().getGradientEndColor(false)});
                    iconView.setIcon("\ue907");
                    currentCarouselItem.setItemType(CarouselItemType.Native);
                    break;
                case "share":
                    drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#55539a"), Color.parseColor("#815288")});
                    iconView.setIcon("\ue92b");
                    if (carousellItemClickListener != null) {
                        itemContainer.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                    currentCarouselItem.setItemType(CarouselItemType.Share);
                    break;
                case "remind":
                    drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.parseColor("#55539a"), Color.parseColor("#815288")});
                    iconView.setIcon("\ue904");
                    if (carousellItemClickListener != null) {
                        itemContainer.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                    currentCarouselItem.setItemType(CarouselItemType.Remind);
                    break;
                default:
                    break;
            }

            ViewUtils.applyIconStyle(context, iconView);
            // A custom image resource replaces both the gradient and the font icon; in that case
            // the CarouselItem's itemView stays null.
            if (resId != 0 && resId != -1) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(resId);
                itemContainer.addView(imageView);
            } else {
                int radius = context.getResources()
                        .getDimensionPixelSize(R.dimen.carousel_item_radius);
                // The eight values are the x and y radii of the four corners, so every corner gets
                // the same rounding; the null checks cover names that fell to default.
                if (drawable != null) {
                    drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius,
                            radius, radius, radius});
                }
                if (drawable != null) {
                    itemContainer.setBackgroundDrawable(drawable);
                }
                itemContainer.addView(iconView);
                currentCarouselItem.setItemView(iconView);
            }

            // The theme background goes on each tile's outer container, behind the padded inner
            // item.
            containerView.setBackgroundColor(colors.getBackgroundColor());
            carouselContainer.addView(containerView);
            carouselItemList.add(currentCarouselItem);
        }
    }


    /**
     * Returns the padding for each side of one tile by sharing out the screen width left over
     * after the outer card margins and the tile widths; counts above five are treated as six.
     * Example: with 3 tiles each side gets leftover/6, so the six side paddings add up to the
     * leftover, give or take integer truncation. With 6 or more tiles each side gets leftover/9,
     * so six tiles' paddings total 12/9 of the leftover, which is wider than the space available.
     */
    public int adjustPadding(int cc) {

        if (cc > 5) {
            cc = 6;
        }

        int adjust_side =
                2 * context.getResources().getDimensionPixelSize(R.dimen.card_view_margin_outer);

        int carouselSize = cc * context.getResources().getDimensionPixelSize(R.dimen
                .carousel_item_size);
        int windowWidth = ViewUtils.getScreenWidth(context);
        int windowSide = windowWidth - adjust_side;
        int paddingEven = (windowSide - carouselSize) / (2 * cc);
        // With cc capped at 6, (int)(1.5 * cc) is 9; this value is used only for counts above
        // five.
        int paddingUneven = (windowSide - carouselSize) / (int) (1.5 * cc);

        return cc > 5 ? paddingUneven : paddingEven;
    }

    /**
     * Switches the contact tile to edit mode by rebuilding every tile with the stored carouselPos,
     * so both the views and carouselItemList are replaced.
     */
    public void changeContactToEdit() {
        isInContacts = true;
        // The scroll view can host only one child, so the old tiles go before init inflates anew.
        removeAllViews();
        init(carouselPos);
    }

    public ArrayList<CarouselItem> getCarouselItemList() {
        return carouselItemList;
    }

    /**
     * Has one callback per tile that forwards taps; the contact tile picks between the edit and
     * save callbacks based on isInContacts.
     */
    public interface CarousellItemClickListener {
        void onCallClicked();

        void onMessageClicked();

        void onQuickSmsClicked();

        void onEditContactClicked();

        void onSaveContactClicked();

        void onSettingsClicked();

        void onBlockClicked(View view);
    }

    /**
     * init assigns one of these for each of the nine recognised item names, and
     * getCarouselPosition matches on them.
     */
    public enum CarouselItemType {
        Call, SmsQuick, ContactSaveEdit, Sms, Settings, Share, Remind, Native,Block


    }

    /**
     * Pairs a tile's type with its font-icon view; both start null, and init sets the view only
     * for tiles drawn without a custom image.
     */
    public final class CarouselItem {
        private SvgFontView itemView;
        private CarouselItemType itemType;


        public final void setItemView(SvgFontView view) {
            itemView = view;
        }

        public final void setItemType(CarouselItemType type) {
            itemType = type;
        }
    }
}
