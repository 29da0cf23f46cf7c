/*
 * Builds and drives the list of feature pages shown either in the in-call wic view or on the
 * aftercall screen. loadWicPages and loadAftercallPages each clear the one shared pages list and
 * refill it from a comma-separated config string. Each entry is mapped through PageType.fromLabel,
 * a page is built and configured for that mode, and it is kept only if its shouldShow returns
 * true. The listener setters must run before a load, because pages receive listeners only when
 * they are built. The other public methods forward lifecycle, scroll, dark-mode and visibility
 * events to every loaded page. The selected tab is stored in the aftercall config, not in this
 * object.
 */
package com.calldorado.ui.shared_wic_aftercall;

import android.content.Context;
import android.graphics.Rect;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.search.Search;
import com.calldorado.ui.news.NewsCardLayout;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalendarLauncherViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.BrowserLauncherViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.ContactLauncherViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.EmailLauncherViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MuteMicViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MuteRingtoneViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.SmsMessageViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page.CardsViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page.ReminderViewPage;
import com.calldorado.ui.views.WeatherCardLayout;
import com.calldorado.ui.wic.WicLayoutBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeatureViews {
    private final Context context;
    /**
     * Shared by both load methods, so a load replaces whatever the other one built. getPages hands
     * out this live list, so callers see later reloads.
     */
    private final ArrayList<CalldoradoFeatureView> pages = new ArrayList<>();
    /**
     * These three listeners are read only during a load; changing them afterwards does not reach
     * pages that already exist.
     */
    private WicLayoutBase.FocusListener focusListener;
    private WeatherCardLayout.WeatherCardListener weatherCardListener;
    private NewsCardLayout.OnCardClickedListener newsCardListener;

    public FeatureViews(Context context) {
        this.context = context;
    }

    public void setFocusListener(WicLayoutBase.FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    public void setWeatherCardListener(WeatherCardLayout.WeatherCardListener weatherCardListener) {
        this.weatherCardListener = weatherCardListener;
    }

    public void setNewsCardListener(NewsCardLayout.OnCardClickedListener newsCardListener) {
        this.newsCardListener = newsCardListener;
    }

    /**
     * Only records the tag in the aftercall config; the pages list and the views are not touched
     * here.
     */
    public void navigateToPage(String pageTag) {
        CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setSelectedTab(pageTag);
    }

    public String getCurrentPage() {
        return CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getSelectedTab();
    }

    /**
     * Only MoreViewPage entries react; other page types are skipped.
     */
    public void notifyNumberAdded() {
        for (Object viewPage : pages) {
            if (viewPage instanceof MoreViewPage) {
                ((MoreViewPage) viewPage).changeViewIfNumberAdded();
            }
        }
    }

    public void resumeViews() {
        for (CalldoradoFeatureView viewPage : pages) {
            viewPage.onResume();
        }
    }

    public void updateViews(Search search) {
        for (CalldoradoFeatureView viewPage : pages) {
            viewPage.update(search);
        }
    }

    public void setDarkMode(boolean enabled) {
        for (CalldoradoFeatureView viewPage : pages) {
            viewPage.onDarkModeChanged(enabled);
        }
    }

    public void destroyAftercallViews() {
        for (CalldoradoFeatureView calldoradoFeatureView : pages) {
            calldoradoFeatureView.aftercallDestroyed();
        }
    }

    /**
     * Cards pages are added only by loadAftercallPages, so after loadWicPages this finds nothing
     * to redraw.
     */
    public void redrawCardsPage() {
        for (Object calldoradoFeatureView : pages) {
            CalldoradoFeatureView view = (CalldoradoFeatureView) calldoradoFeatureView;
            if (view instanceof CardsViewPage) {
                ((CardsViewPage) view).measureAndRedrawRecyclerView();
            }
        }
    }

    public void scrollViews() {
        for (CalldoradoFeatureView calldoradoFeatureView : pages) {
            calldoradoFeatureView.onScrolled();
        }
    }

    public void pauseAftercallViews() {
        for (CalldoradoFeatureView calldoradoFeatureView : pages) {
            calldoradoFeatureView.aftercallPaused();
        }
    }

    public void setVisibleRect(Rect rect) {
        for (CalldoradoFeatureView calldoradoFeatureView : pages) {
            calldoradoFeatureView.setVisibleRect(rect);
        }
    }

    /**
     * Pages appear in the order the config string lists them. Labels are compared
     * case-insensitively but not trimmed, so "sms" matches while " sms" with a leading space does
     * not. An empty config splits to [""], whose single entry matches no label, and "," splits to
     * zero entries, so the guard below skips the loop.
     */
    public void loadWicPages() {
        pages.clear();

        String[] wicPagerList = CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getWicPagerItems().split(",");
        if (wicPagerList.length >= 1) {
            ALog.INSTANCE.d("FeatureViews", "wicPagerList = " + Arrays.toString(wicPagerList));

            List<String> list = Arrays.asList(wicPagerList);

            for (String tabTag : list) {
                PageType pageType = PageType.fromLabel(tabTag);
                // An entry with no matching PageType produces no page.
                if (pageType == null) continue;
                ALog.INSTANCE.d("FeatureViews", "addPagesForWic: " + pageType.getLabel());
                switch (pageType) {
                    case MORE_PAGE:
                        CalldoradoFeatureView morePage = new MoreViewPage(context);
                        morePage.setFocusListener(focusListener);
                        morePage.setAftercall(false);
                        morePage.setTabTag(tabTag);
                        if (morePage.shouldShow()) {
                            ALog.INSTANCE.d("FeatureViews", "addPagesForWic: adding page " + pageType);
                            pages.add(morePage);
                        }
                        break;
                    case RINGTONE_MUTE_PAGE:
                        CalldoradoFeatureView muteRingtone = new MuteRingtoneViewPage(context);
                        muteRingtone.setAftercall(false);
                        muteRingtone.setTabTag(tabTag);
                        if (muteRingtone.shouldShow()) {
                            ALog.INSTANCE.d("FeatureViews", "addPagesForWic: adding page " + pageType);
                            pages.add(muteRingtone);
                        }
                        break;
                    case MIC_MUTE_PAGE:
                        CalldoradoFeatureView muteMic = new MuteMicViewPage(context);
                        muteMic.setAftercall(false);
                        muteMic.setTabTag(tabTag);
                        if (muteMic.shouldShow()) {
                            ALog.INSTANCE.d("FeatureViews", "addPagesForWic: adding page " + pageType);
                            pages.add(muteMic);
                        }
                        break;
                    case REMINDER_PAGE:
                        CalldoradoFeatureView reminderPage = new ReminderViewPage(context);
                        reminderPage.setFocusListener(focusListener);
                        reminderPage.setAftercall(false);
                        reminderPage.setTabTag(tabTag);
                        if (reminderPage.shouldShow()) {
                            ALog.INSTANCE.d("FeatureViews", "addPagesForWic: adding page " + pageType);
                            pages.add(reminderPage);
                        }
                        break;
                    case NATIVE_PAGE:
                        // Reuses the object the application returns instead of building a new one,
                        // so the tab tag, focus listener and native marker set below apply to that
                        // object.
                        CalldoradoFeatureView nativefeaturePage = CalldoradoApplication.getInstance(context).getNativeFeatureView();

                        // PARKED(aftercall:FallbackNativeFeatureView) if (nativefeaturePage == null) {
                            // PARKED(aftercall:FallbackNativeFeatureView) nativefeaturePage = CalldoradoApplication.getInstance(context).getFallbackNativeFeatureView();
                        // PARKED(aftercall:FallbackNativeFeatureView) }

                        if (nativefeaturePage == null) {
                            // With no native view available, this leaves the switch and no page is
                            // added for the entry.
                            break;
                        }

                        nativefeaturePage.setAftercall(false);
                        nativefeaturePage.setTabTag(tabTag);
                        nativefeaturePage.setFocusListener(focusListener);
                        nativefeaturePage.isNativeView = true;

                        if (nativefeaturePage.shouldShow()) {
                            ALog.INSTANCE.d("FeatureViews", "addPagesForWic: adding app " +
                                    "native " +
                                    "feature");
                            pages.add(nativefeaturePage);
                        } else {
                            ALog.INSTANCE.d("FeatureViews", "addPagesForWic: Native feature is "
                                    + "null");
                        }
                        break;
                    case SMS_PAGE:
                        CalldoradoFeatureView smsPage = new SmsMessageViewPage(context);
                        ALog.INSTANCE.d("FeatureViews", smsPage.toString());
                        smsPage.setFocusListener(focusListener);
                        smsPage.setAftercall(false);
                        smsPage.setTabTag(tabTag);
                        if (smsPage.shouldShow()) {
                            ALog.INSTANCE.d("FeatureViews", "addPagesForWic: adding page " + pageType);
                            pages.add(smsPage);
                        }
                        break;
                    case CALENDAR_PAGE:
                        CalldoradoFeatureView calendarPage = new CalendarLauncherViewPage(context);
                        calendarPage.setFocusListener(focusListener);
                        calendarPage.setAftercall(false);
                        calendarPage.setTabTag(tabTag);
                        if (calendarPage.shouldShow()) {
                            ALog.INSTANCE.d("FeatureViews", "addPagesForWic: adding page " + pageType);
                            pages.add(calendarPage);
                        }
                        break;
                    // Cards and the four launcher types produce no page in wic mode.
                    case CARDS_PAGE:
                        break;
                    case EMAIL_LAUNCHER:
                        break;
                    case SMS_LAUNCHER:
                        break;
                    case BROWSER_LAUNCHER:
                        break;
                    case CONTACT_LAUNCHER:
                        break;
                }
            }

        }
    }

    public ArrayList<CalldoradoFeatureView> getPages() {
        return pages;
    }

    /**
     * Needs at least two entries, because the first is dropped. For example, "x,more,cards"
     * considers more and then cards, while "more" on its own yields no pages. Unlike wic pages,
     * these get no tab tag and no focus listener.
     */
    public void loadAftercallPages() {
        pages.clear();

        String[] aftercallPagerList = CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getAftercallPagerItems().split(",");

        if (aftercallPagerList.length >= 2) {
            ALog.INSTANCE.d("FeatureViews", "aftercallPagerList = " +
                    Arrays.toString(aftercallPagerList));

            // The first entry is skipped; the remaining entries name the aftercall pages.
            List<String> list = Arrays.asList(aftercallPagerList).subList(1,
                    aftercallPagerList.length);

            for (String pageTag : list) {
                PageType pageType = PageType.fromLabel(pageTag);
                if (pageType == null) continue;
                switch (pageType) {
                    // Ringtone mute, mic mute, native and SMS launcher entries add nothing on the
                    // aftercall screen.
                    case RINGTONE_MUTE_PAGE:
                        break;
                    case MIC_MUTE_PAGE:
                        break;
                    case MORE_PAGE:
                        CalldoradoFeatureView morePage = new MoreViewPage(context);
                        morePage.setAftercall(true);
                        if (morePage.shouldShow()) {
                            ALog.INSTANCE.d("FeatureViews", "addPagesForAftercall: " + pageType);
                            pages.add(morePage);
                        }
                        break;
                    case REMINDER_PAGE:
                        CalldoradoFeatureView reminderPage = new ReminderViewPage(context);
                        reminderPage.setAftercall(true);
                        if (reminderPage.shouldShow()) {
                            ALog.INSTANCE.d("FeatureViews", "addPagesForAftercall: " + pageType);
                            pages.add(reminderPage);
                        }
                        break;
                    case NATIVE_PAGE:
                        break;
                    case CARDS_PAGE:
                        // Only the cards page takes the weather and news listeners, so set those
                        // before calling this method.
                        CalldoradoFeatureView cardsPage = new CardsViewPage(context);
                        ((CardsViewPage) cardsPage).setWeatherCardClickListener(weatherCardListener);
                        ((CardsViewPage) cardsPage).setNewsCardClickListener(newsCardListener);
                        cardsPage.setAftercall(true);
                        if (cardsPage.shouldShow()) {
                            ALog.INSTANCE.d("FeatureViews", "addPagesForAftercall: " + pageType);
                            pages.add(cardsPage);
                        }
                        break;
                    case SMS_PAGE:
                        CalldoradoFeatureView smsPage = new SmsMessageViewPage(context);
                        ALog.INSTANCE.d("FeatureViews", smsPage.toString());
                        smsPage.setAftercall(true);
                        if (smsPage.shouldShow()) {
                            ALog.INSTANCE.d("FeatureViews", "addPagesForAftercall: " + pageType);
                            pages.add(smsPage);
                        }
                        break;
                    case CALENDAR_PAGE:
                        CalldoradoFeatureView calendarPage = new CalendarLauncherViewPage(context);
                        calendarPage.setAftercall(true);
                        if (calendarPage.shouldShow()) {
                            ALog.INSTANCE.d("FeatureViews", "addPagesForAftercall: " + pageType);
                            pages.add(calendarPage);
                        }
                        break;
                    case EMAIL_LAUNCHER:
                        CalldoradoFeatureView emailLauncher = new EmailLauncherViewPage(context);
                        emailLauncher.setAftercall(true);
                        if (emailLauncher.shouldShow()) {
                            ALog.INSTANCE.d("FeatureViews", "addPagesForAftercall: " + pageType);
                            pages.add(emailLauncher);
                        }
                        break;
                    case SMS_LAUNCHER:
                        break;
                    case BROWSER_LAUNCHER:
                        CalldoradoFeatureView browserLauncher = new BrowserLauncherViewPage(context);
                        browserLauncher.setAftercall(true);
                        if (browserLauncher.shouldShow()) {
                            ALog.INSTANCE.d("FeatureViews", "addPagesForAftercall: " + pageType);
                            pages.add(browserLauncher);
                        }
                        break;
                    case CONTACT_LAUNCHER:
                        CalldoradoFeatureView contactLauncher = new ContactLauncherViewPage(context);
                        contactLauncher.setAftercall(true);
                        if (contactLauncher.shouldShow()) {
                            ALog.INSTANCE.d("FeatureViews", "addPagesForAftercall: " + pageType);
                            pages.add(contactLauncher);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Each constant carries the lowercase label used in the pager config strings, for example
     * "calendarlauncher" for CALENDAR_PAGE.
     */
    public enum PageType {
        MORE_PAGE("more"),
        REMINDER_PAGE("reminder"),
        SMS_PAGE("sms"),
        CARDS_PAGE("cards"),
        NATIVE_PAGE("native"),
        RINGTONE_MUTE_PAGE("muteringtone"),
        MIC_MUTE_PAGE("mutemic"),
        CALENDAR_PAGE("calendarlauncher"),
        EMAIL_LAUNCHER("emaillauncher"),
        SMS_LAUNCHER("smslauncher"),
        BROWSER_LAUNCHER("browserlauncher"),
        CONTACT_LAUNCHER("contactlauncher");
        final String label;

        PageType(String label) {
            this.label = label;
        }

        /**
         * Scans the constants in order and returns the first whose label matches, ignoring case,
         * so "SMS" gives SMS_PAGE and "smslauncher" gives SMS_LAUNCHER. An unknown tag returns
         * null, and so does a null tag, because equalsIgnoreCase(null) is false.
         */
        public static PageType fromLabel(String pageTag) {
            for (PageType type : PageType.values()) {
                if (type.label.equalsIgnoreCase(pageTag)) {
                    return type;
                }
            }

            return null;
        }

        public String getLabel() {
            return label;
        }
    }
}
