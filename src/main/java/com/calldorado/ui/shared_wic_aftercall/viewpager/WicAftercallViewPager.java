/*
 * Builds the aftercall tab strip: a scrollable tab bar with accent separators above a view pager
 * of feature pages, the pager wrapped in a custom scroll view. Callers construct it, set the card
 * listeners and ad holder, then call setup(), which builds the child views, loads pages through
 * FeatureViews, binds the adapter and tab icons, and picks the opening page. Choosing a tab shows
 * the pager, hides the ad holder, recolours icons, sends stats and stores the tab tag in a static
 * field read through getCurrentAftercallTab(). The remaining public methods forward lifecycle,
 * search and scroll events to FeatureViews, so they need setup() to have run first.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.search.Search;
import com.calldorado.ui.aftercall.fragments.AftercallViewModel;
import com.calldorado.ui.news.NewsCardLayout;
import com.calldorado.ui.shared_wic_aftercall.FeatureViews;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MuteMicViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.SmsMessageViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page.CardsViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page.ReminderViewPage;
import com.calldorado.ui.views.WeatherCardLayout;
import com.calldorado.ui.views.custom.CustomScrollView;
import com.calldorado.ui.views.custom.WrapContentViewPager;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class WicAftercallViewPager extends LinearLayout {
    public static final String TAG = "WicAftercallViewPager";
    private static final String NATIVE_VIEW_TAG = "NativeView";
    private static String selectedFromWic;
    /**
     * Static, so it is shared by every instance; it holds the tag of the last selected tab, which
     * is either a page's simple class name or "NativeView".
     */
    private static String selectedFromAftercall;

    /**
     * Returns an empty string until some tab has been selected.
     */
    public static String getCurrentAftercallTab() {
        return selectedFromAftercall != null ? selectedFromAftercall : "";
    }

    public interface OnScrollListener {
        void onScrolled(int y);
    }
    /**
     * Passed to the WrapContentViewPager constructor and written to log messages.
     */
    public final static int FROM_AFTERCALL = 1;

    /**
     * Set to true on the first selection of a tagged tab; nothing in this class sets it back to
     * false.
     */
    private boolean isExpanded = false;

    private FeatureViews featureViews;

    private WrapContentViewPager viewPager;
    private TabLayout tabLayout;
    private View seperatorView1;
    private View seperatorView2;
    /**
     * Indicator drawable saved before setupAdapter() clears it, so it can be put back once a tab
     * is chosen.
     */
    private Drawable tabIndicator;
    private InputMethodManager mInputMethodManager;
    private ViewPagerAdapter adapter;
    private CustomScrollView scrollView;
    private int selectedColor;
    private int indicatorColor;


    private Context context;
    private WeatherCardLayout.WeatherCardListener weatherCardClickListener;
    private NewsCardLayout.OnCardClickedListener newsCardClickListener;
    private LinearLayout adViewHolderRef;

    /**
     * Position-based lookups into featureViews.getPages() depend on the adapter having been built
     * from that same list, so tab i is page i.
     */
    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tabs get tags only in setupAdapter(); an untagged tab, such as one whose setup
            // threw, is ignored here.
            if (tab.getTag() == null) return;
            viewPager.setVisibility(VISIBLE);
            seperatorView1.setVisibility(VISIBLE);
            seperatorView2.setVisibility(VISIBLE);
            tabLayout.setSelectedTabIndicator(tabIndicator);


            if (adViewHolderRef != null) {
                adViewHolderRef.setVisibility(View.GONE);
            }
            isExpanded = true;


            setTabSelectedUi(tab, true);

            featureViews.getPages().get(tab.getPosition()).onSelected();

            selectedFromAftercall = (String) tab.getTag();
            ALog.INSTANCE.d(TAG, "onTabSelected: " + selectedFromAftercall);
            // firstTabSelected is true only for the first tagged selection, which keeps the
            // aftercall native stat from being sent for it.
            sentTabClickedStat(context, featureViews.getPages().get(tab.getPosition()), false, firstTabSelected);
            firstTabSelected = false;
            seperatorView1.setVisibility(VISIBLE);
            seperatorView2.setVisibility(VISIBLE);
            tabLayout.setSelectedTabIndicator(tabIndicator);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Same guard as in onTabSelected, so only tagged tabs are told they were unselected.
            if (tab.getTag() == null) return;
            featureViews.getPages().get(tab.getPosition()).onUnselected();
            setTabSelectedUi(tab, false);
            ALog.INSTANCE.d(TAG, "onTabUnselected: ");
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Field initialisers run before the constructor body, so this is already true when the
     * listener first fires, even though it is declared after the listener.
     */
    private boolean firstTabSelected = true;

    public WicAftercallViewPager(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public WicAftercallViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public WicAftercallViewPager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initialize();
    }

    /**
     * Only the input method manager is fetched here; the child views are created later by
     * initViews(), which setup() calls.
     */
    private void initialize() {
        ALog.INSTANCE.d(TAG, "initialize from " + FROM_AFTERCALL);
        mInputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Adds children top to bottom: the first separator (dark mode only), the tab bar, the second
     * separator, then the scroll view holding the pager. In light mode seperatorView1 is never
     * attached, so the later visibility changes on it have no visible effect.
     */
    private void initViews() {
        ALog.INSTANCE.d(TAG, "initViews: from " + FROM_AFTERCALL);
        setOrientation(VERTICAL);
        scrollView = new CustomScrollView(context);
        viewPager = new WrapContentViewPager(context, FROM_AFTERCALL);
        tabLayout = new TabLayout(context);
        seperatorView1 = new View(context);
        seperatorView2 = new View(context);


        // In dark mode the tab bar takes the general background colour; otherwise it takes the
        // card background.
        if (CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isDarkModeUI()) {
            selectedColor = CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor();
        } else {
            selectedColor = CalldoradoApplication.getInstance(context).getColorCustomization().getCardBackground();
        }
        indicatorColor = CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context);


        setGravity(Gravity.TOP);

        LayoutParams viewPagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams tabLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Both separators are 1dp tall and span the full width.
        LayoutParams seperatorParams =
                new LayoutParams(LayoutParams.MATCH_PARENT,
                        CustomizationUtil.convertDpToPixel(1, context
                        ));
        LayoutParams scrollViewParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        scrollView.setLayoutParams(scrollViewParams);


        // Selected and unselected text colours are the same because tabs show icons, which are
        // tinted separately.
        tabLayout.setTabTextColors(Color.BLACK, Color.BLACK);
        tabLayout.setBackgroundColor(selectedColor);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // No adapter is set yet; the tabs are created from the adapter's pages when setupAdapter()
        // attaches it, since setupWithViewPager follows later adapter changes.
        tabLayout.setupWithViewPager(viewPager);

        seperatorView1.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
        seperatorView2.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));

        tabLayout.setSelectedTabIndicatorColor(indicatorColor);
        // Captured before setupAdapter() sets the indicator to null.
        tabIndicator = tabLayout.getTabSelectedIndicator();
        tabLayout.setTabIndicatorFullWidth(true);
        if (CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isDarkModeUI()) {
            addView(seperatorView1, seperatorParams);
        }
        addView(tabLayout, tabLayoutParams);
        addView(seperatorView2, seperatorParams);
        scrollView.addView(viewPager, viewPagerParams);
        // The scroll view reuses the pager's MATCH_PARENT params, so it fills the space left below
        // the tab bar.
        addView(scrollView, viewPagerParams);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Hides the soft keyboard whenever the pager scrolls from its current page, so a
                // keyboard opened on one page does not stay up over another.
                if (position == viewPager.getCurrentItem()) {
                    mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);

                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Report the tab bar height once it has been laid out
        tabLayout.post(() -> {
            // Read inside post() so the tab bar has been laid out and has a real height before it
            // is handed to AftercallViewModel.
            int tabBarHeight = tabLayout.getHeight();
            AftercallViewModel.Companion.setSharedState(tabBarHeight);

        });


    }

    /**
     * Picks the page named by featureViews.getCurrentPage(), matching it against page class simple
     * names, for example "ReminderViewPage" in [CardsViewPage, ReminderViewPage] gives index 1. If
     * no page matches, the native page is used; if neither exists the pager stays where it is.
     * After a match the request is cleared with navigateToPage("") so it is not applied again.
     */
    private void setCurrentItem() {
        String tabName = featureViews.getCurrentPage();
        for (int i = 0; i < featureViews.getPages().size(); i++) {
            if (featureViews.getPages().get(i).getClass().getSimpleName().equals(tabName)) {

                viewPager.setCurrentItem(i, true);
                featureViews.navigateToPage("");

                return;
            }
        }

        for (int i = 0; i < featureViews.getPages().size(); i++) {
            if (featureViews.getPages().get(i).isNativeView) {
                viewPager.setCurrentItem(i, true);
                featureViews.navigateToPage("");

                return;
            }
        }

    }

    /**
     * The adapter is created once; later calls only swap its page list. Each tab is then decorated
     * from the page at the same index, and an exception on one tab is printed and the loop moves
     * on to the next.
     */
    private void setupAdapter() {
        ALog.INSTANCE.d(TAG, "setupAdapter");


        if (adapter == null) {
            adapter = new ViewPagerAdapter(context, featureViews.getPages(), viewPager);
            viewPager.setAdapter(adapter);

        } else {
            adapter.setPages(featureViews.getPages());
        }
        for (int i = 0; i < featureViews.getPages().size(); i++) {
            try {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {


                    // The native tab gets a 48dp custom view holding the squared app icon with 2dp
                    // bottom padding. Unlike the other tabs it gets no click-event listener.
                    if (featureViews.getPages().get(i).isNativeView) {
                        // The native page tab shows the app icon instead of a page icon
                        LinearLayout linearLayout = new LinearLayout(context);
                        View nativeView = new View(context);
                        nativeView.setBackground(ViewUtil.convertBitmapToDrawable(context, ViewUtil.convertAppIconToSquared(context)));

                        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(CustomizationUtil.convertDpToPixel(48, context), CustomizationUtil.convertDpToPixel(48, context)));
                        linearLayout.setPadding(CustomizationUtil.convertDpToPixel(0, context),
                                CustomizationUtil.convertDpToPixel(0, context),
                                CustomizationUtil.convertDpToPixel(0, context),
                                CustomizationUtil.convertDpToPixel(2, context)
                        );
                        linearLayout.addView(nativeView);
                        tab.setCustomView(linearLayout);
                        tab.setTag(NATIVE_VIEW_TAG);

                    } else {
                        // Icons start in the unselected tint; setTabSelectedUi() switches them to
                        // the accent colour when their tab is selected.
                        Drawable drawable = featureViews.getPages().get(i).getIcon();
                        ViewUtil.changeDrawableColor(drawable, CalldoradoApplication.getInstance(context).getColorCustomization().getTabIconButtonTextColor());

                        tab.setIcon(drawable);
                        // The tag is the page's simple class name, the same key used by
                        // setCurrentItem(), getIndexOf() and the click-event mapping.
                        tab.setTag(featureViews.getPages().get(i).getClass().getSimpleName());
                        generateTabClickEvent(tab);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Removes the indicator while tabs are built; setup() restores it afterwards, and so does
        // onTabSelected.
        tabLayout.setSelectedTabIndicator(null);
        setTabsBehavior();
    }

    /**
     * Maps the tab's tag to an aftercall click event: cards list, SMS, reminder or show-more. Any
     * other tag sends nothing.
     */
    private void generateTabClickEvent(TabLayout.Tab tab) {
        if (tab != null) {
            tab.view.setOnClickListener(v -> {
                Object tag = tab.getTag();

                if (tag != null) {
                    String tagName = tag.toString();
                    String eventName = "";
                    if (tagName.equals(CardsViewPage.class.getSimpleName())) {
                        eventName = "aftercall_click_card_list";
                    } else if (tagName.equals(SmsMessageViewPage.class.getSimpleName())) {
                        eventName = "aftercall_click_sms";
                    } else if (tagName.equals(ReminderViewPage.class.getSimpleName())) {
                        eventName = "aftercall_click_reminder";
                    } else if (tagName.equals(MoreViewPage.class.getSimpleName())) {
                        eventName = "aftercall_click_showmore";
                    }

                    if (!eventName.isBlank()) {
                        CalldoradoStats.dispatchCDOEvent(context, eventName);
                    }
                }
            });
        }
    }

    /**
     * Action tabs keep their icon colour; other tabs switch between the accent colour when
     * selected and the tab icon colour when not.
     */
    private void setTabSelectedUi(TabLayout.Tab tab, boolean selected) {
        if (!featureViews.getPages().get(tab.getPosition()).isActionTab()) {
            if (selected) {
                ViewUtil.changeDrawableColor(tab.getIcon(), CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
            } else {
                if (tab.getIcon() != null) {
                    ViewUtil.changeDrawableColor(tab.getIcon(), CalldoradoApplication.getInstance(context).getColorCustomization().getTabIconButtonTextColor());
                }
            }
        }
    }

    /**
     * Shared by the WIC and aftercall screens. A native page sends wic_click_native from WIC, or
     * aftercall_click_native from aftercall unless this is the first selection. Other page types
     * only map to WIC stats, so from aftercall, for example an SmsMessageViewPage, stat stays
     * empty and nothing is sent. A WIC MuteMicViewPage sends wic_mute_microphone.
     */
    public static void sentTabClickedStat(Context context, CalldoradoFeatureView feature, boolean fromWic, boolean firstTabSelected) {
        String stat = "";
        if (fromWic) {
            if (feature.isNativeView) {
                CalldoradoStats.dispatchCDOEvent(context, "wic_click_native");
                return;
            }
        } else if (feature.isNativeView && !firstTabSelected) {
            CalldoradoStats.dispatchCDOEvent(context, "aftercall_click_native");
            return;
        }

        if (feature instanceof SmsMessageViewPage) {
            if (fromWic) {
                stat = "wic_click_sms";
            }
        } else if (feature instanceof MuteMicViewPage) {
            if (fromWic) {
                stat = "wic_mute_microphone";
            }
        } else if (feature instanceof CalendarLauncherViewPage) {
            if (fromWic) {
                stat = "wic_click_calendar";
            }
        } else if (feature instanceof ReminderViewPage) {
            if (fromWic) {
                stat = "wic_click_reminder";
            }
        }
        ALog.INSTANCE.d(TAG, "tab stat = " + stat);
        ALog.INSTANCE.d(TAG, "firstTabSelected = " + firstTabSelected);
        ALog.INSTANCE.d(TAG, "fromWic = " + fromWic);

        // WIC stats go out regardless of firstTabSelected; aftercall stats are still empty at this
        // point, so nothing is sent for them.
        if (fromWic || !firstTabSelected) {
            if (!stat.isEmpty()) {
                CalldoradoStats.dispatchCDOEvent(context, stat);
            }
        }
    }


    /**
     * Removing before adding means repeated setupAdapter() calls do not register the listener
     * twice.
     */
    private void setTabsBehavior() {
        tabLayout.removeOnTabSelectedListener(onTabSelectedListener);
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
    }


    public LinearLayout getAdViewHolderRef() {
        return adViewHolderRef;
    }

    /**
     * The holder set here is hidden as soon as a tagged tab is selected.
     */
    public void setAdViewHolderRef(LinearLayout adViewHolderRef) {
        this.adViewHolderRef = adViewHolderRef;
    }


    /**
     * Must be set before setup(), which hands the listener to FeatureViews only once.
     */
    public void setWeatherCardClickListener(WeatherCardLayout.WeatherCardListener weatherCardClickListener) {
        this.weatherCardClickListener = weatherCardClickListener;
    }

    /**
     * Like the weather listener, this only reaches the pages if it is set before setup().
     */
    public void setNewsCardClickListener(NewsCardLayout.OnCardClickedListener newsCardClickListener) {
        this.newsCardClickListener = newsCardClickListener;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void updateUI() {
        featureViews.notifyNumberAdded();
    }

    public void onResume() {
        featureViews.resumeViews();
    }

    /**
     * Forwards the result to every page, leaving each page to check whether the request code is
     * its own.
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        for (CalldoradoFeatureView page : featureViews.getPages()) {
            page.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * scrollView is created in initViews(), so this works only after setup().
     */
    public void addOnScrollListener(int maxHeight, int minHeight, OnScrollListener listener) {
        scrollView.addListener(maxHeight, minHeight, listener);
    }

    /**
     * Matches page simple class names, the same strings stored as tab tags; returns -1 for a null
     * tag or when nothing matches.
     */
    public int getIndexOf(String tabTag) {
        if (tabTag != null) {
            for (int i = 0; i < featureViews.getPages().size(); i++) {
                if (featureViews.getPages().get(i).getClass().getSimpleName().equals(tabTag)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public NestedScrollView getScrollView() {
        return scrollView;
    }

    public void update(Search search) {
        featureViews.updateViews(search);
    }

    public void onDarkModeChanged(boolean isDarkModeToggled) {
        featureViews.setDarkMode(isDarkModeToggled);
    }

    public void onNotifyAftercallDestroyed() {
        featureViews.destroyAftercallViews();
    }

    public void onNotifyFeaturesScroll() {
        featureViews.scrollViews();
    }

    public void onPause() {
        featureViews.pauseAftercallViews();
    }

    public void setVisibleRect(Rect bounds) {
        featureViews.setVisibleRect(bounds);
    }

    /**
     * Order matters: views must exist before pages are loaded, the adapter must be bound before
     * tabs can be tagged, and tags must be set before the opening page is selected.
     */
    public void setup() {
        initViews();
        ALog.INSTANCE.d(TAG, "setup: " + FROM_AFTERCALL);
        tabIndicator = tabLayout.getTabSelectedIndicator();

        featureViews = new FeatureViews(context);
        featureViews.setWeatherCardListener(weatherCardClickListener);
        featureViews.setNewsCardListener(newsCardClickListener);
        featureViews.loadAftercallPages();
        setupAdapter();
        setCurrentItem();

        // Puts back the indicator that setupAdapter() cleared, after the opening page has been
        // chosen.
        tabLayout.setSelectedTabIndicator(tabIndicator);
    }

    public ArrayList<CalldoradoFeatureView> getPages() {
        return featureViews.getPages();
    }

    /**
     * Asks FeatureViews to redraw the cards page once an ad has been drawn.
     */
    public void onAdDrawn() {
        featureViews.redrawCardsPage();
    }
}
