/*
 * Builds and holds the ordered list of feature pages for the in-call (WIC) screen or the aftercall
 * screen, driven by comma-separated page labels from the application's pager and aftercall
 * configs. loadWicPages and loadAftercallPages each clear the shared pages list and refill it with
 * the pages whose shouldShow returns true. The event methods then forward resume, pause, scroll,
 * dark-mode, search and visible-rect calls to every page in that list. The focus and weather-card
 * listeners are read while pages are built, so they must be set before the matching load call to
 * reach the pages. The current tab is kept in the application's tabs config, not in this object.
 */
package com.calldorado.ui.shared_wic_aftercall;

import android.content.Context;
import android.graphics.Rect;

import com.calldorado.CalldoradoApplication;
import com.calldorado.search.Search;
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

import unnamed.ClogLogger;

public class FeatureViews {
    /**
     * Page kinds, each with the label that names it in the config lists; page order comes from the
     * order of a list, not from this enum.
     */
    public enum PageType {
        MORE_PAGE ("more"),
        REMINDER_PAGE ("reminder"),
        SMS_PAGE ("sms"),
        CARDS_PAGE ("cards"),
        NATIVE_PAGE ("native"),
        RINGTONE_MUTE_PAGE ("muteringtone"),
        MIC_MUTE_PAGE ("mutemic"),
        CALENDAR_PAGE ("calendarlauncher"),
        EMAIL_LAUNCHER ("emaillauncher"),
        SMS_LAUNCHER("smslauncher"),
        BROWSER_LAUNCHER ("browserlauncher"),
        CONTACT_LAUNCHER ("contactlauncher");


        final String label;

        PageType(String label)
        {
            this.label = label;
        }

        /**
         * The match is exact but case-insensitive, so "MORE" finds MORE_PAGE. A label with a
         * leading space, such as " more", an unknown label or null returns null, which both load
         * methods treat as skip.
         */
        public static PageType fromLabel(String label)
        {
            for (PageType type : PageType.values())
            {
                if (type.label.equalsIgnoreCase(label))
                    return type;
            }
            return null;
        }

        public String getLabel()
        {
            return label;
        }
    }

    /**
     * Raw list shared by both screens: each load call clears it, and every forwarding loop casts
     * its elements to CalldoradoFeatureView.
     */
    private final ArrayList pages = new ArrayList();
    private final Context appContext;
    /**
     * Passed to the WIC pages that loadWicPages builds, except the two mute pages; aftercall pages
     * never receive it.
     */
    private WicLayoutBase.FocusListener focusListener;
    /**
     * Only the aftercall cards page receives this listener.
     */
    private WeatherCardLayout.WeatherCardListener weatherCardListener;

    public FeatureViews(Context appContext) {
        this.appContext = appContext;
    }


    public void setFocusListener(WicLayoutBase.FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    public void setWeatherCardListener(WeatherCardLayout.WeatherCardListener weatherCardListener) {
        this.weatherCardListener = weatherCardListener;
    }

    /**
     * Stores the tag in the shared tabs config; for WIC pages the tag is the raw label from the
     * pager list, e.g. "sms".
     */
    public void openPage(String tag) {
        CalldoradoApplication.getInstance(appContext).getConfigs().getTabsConfig().setCurrentPage(tag);
    }

    public String getCurrentPage() {
        return CalldoradoApplication.getInstance(appContext).getConfigs().getTabsConfig().getCurrentPage();
    }

    /**
     * Only MoreViewPage entries react; pages of every other type are passed over.
     */
    public void notifyNumberAdded() {
        for(Object obj : pages) {
            if(obj instanceof MoreViewPage) {
                ((MoreViewPage) obj).changeViewIfNumberAdded();
            }
        }
    }

    /**
     * Each event method from here on walks pages in list order, so a page loaded earlier hears the
     * event first; before any load call the list is empty and nothing is notified.
     */
    public void resumeViews() {
        for (CalldoradoFeatureView view : (ArrayList<CalldoradoFeatureView>) pages) {
            view.onResume();
        }
    }

    public void updateViews(Search updatedSearch) {
        for (CalldoradoFeatureView view : (ArrayList<CalldoradoFeatureView>) pages) {
            view.update(updatedSearch);
        }
    }

    public void setDarkMode(boolean darkMode) {
        for (CalldoradoFeatureView view : (ArrayList<CalldoradoFeatureView>) pages) {
            view.onDarkModeChanged(darkMode);
        }
    }

    public void destroyAftercallViews() {
        for (CalldoradoFeatureView view : (ArrayList<CalldoradoFeatureView>) pages) {
            view.aftercallDestroyed();
        }
    }

    public void notifyScrolled() {
        for (CalldoradoFeatureView view : (ArrayList<CalldoradoFeatureView>) pages) {
            view.onScrolled();
        }
    }

    public void pauseAftercallViews() {
        for (CalldoradoFeatureView view : (ArrayList<CalldoradoFeatureView>) pages) {
            view.aftercallPaused();
        }
    }

    public void setVisibleRect(Rect rect) {
        for (CalldoradoFeatureView view : (ArrayList<CalldoradoFeatureView>) pages) {
            view.setVisibleRect(rect);
        }
    }

    /**
     * Example: the pager list "more,sms,cards" splits into three labels. more and sms are built if
     * they should show, while cards matches CARDS_PAGE but has no case here, so it adds nothing.
     */
    public void loadWicPages() {
        pages.clear();
        String val = CalldoradoApplication.getInstance(appContext).getConfigs().getPagerConfig().getWicPagerList();
        // Labels are not trimmed, so spaces around the commas make an entry fail to match, and it
        // is skipped.
        String[] wicPagerList = val.split(",");

        if (wicPagerList.length < 1) {
            return;
        }

        ClogLogger.debug("FeatureViews", "wicPagerList = " + Arrays.toString(wicPagerList));

        // List order becomes page order, and a repeated label builds a second page of that type.
        for (String pagerString : Arrays.asList(wicPagerList)) {
            PageType type = PageType.fromLabel(pagerString);

            if (type == null) {
                continue;
            }

            ClogLogger.debug("FeatureViews", "addPagesForWic: " + type.getLabel());
            switch (type) {
                case MORE_PAGE: {
                    MoreViewPage morePage = new MoreViewPage(appContext);
                    morePage.setFocusListener(focusListener);
                    morePage.setAftercall(false);
                    morePage.setTabTag(pagerString);

                    // A page is kept only when its own shouldShow agrees; a rejected page is
                    // simply not added.
                    if (morePage.shouldShow()) {
                        ClogLogger.debug("FeatureViews", "addPagesForWic: adding page " + type);
                        pages.add(morePage);
                    }

                }
                break;

                case REMINDER_PAGE: {
                    ReminderViewPage reminderPage = new ReminderViewPage(appContext);
                    reminderPage.setFocusListener(focusListener);
                    reminderPage.setAftercall(false);
                    reminderPage.setTabTag(pagerString);
                    if (reminderPage.shouldShow()) {
                        ClogLogger.debug("FeatureViews", "addPagesForWic: adding page " + type);
                        pages.add(reminderPage);
                    }

                }
                break;

                case SMS_PAGE: {
                    SmsMessageViewPage messagePage = new SmsMessageViewPage(appContext);
                    ClogLogger.debug("FeatureViews", messagePage.toString());
                    messagePage.setFocusListener(focusListener);
                    messagePage.setAftercall(false);
                    messagePage.setTabTag(pagerString);

                    if (messagePage.shouldShow()) {
                        ClogLogger.debug("FeatureViews", "addPagesForWic: adding page " + type);
                        pages.add(messagePage);
                    }

                }
                break;

                case CALENDAR_PAGE: {
                    CalendarLauncherViewPage calendarPage = new CalendarLauncherViewPage(appContext);
                    calendarPage.setFocusListener(focusListener);
                    calendarPage.setAftercall(false);
                    calendarPage.setTabTag(pagerString);

                    if (calendarPage.shouldShow()) {
                        ClogLogger.debug("FeatureViews", "addPagesForWic: adding page " + type);
                        pages.add(calendarPage);
                    }

                }
                break;

                // The two mute pages get aftercall mode and a tab tag but no focus listener.
                case RINGTONE_MUTE_PAGE: {
                    MuteRingtoneViewPage muteRingtoneViewPage = new MuteRingtoneViewPage(appContext);
                    muteRingtoneViewPage.setAftercall(false);
                    muteRingtoneViewPage.setTabTag(pagerString);

                    if (muteRingtoneViewPage.shouldShow()) {
                        ClogLogger.debug("FeatureViews", "addPagesForWic: adding page " + type);
                        pages.add(muteRingtoneViewPage);
                    }

                }
                break;

                case MIC_MUTE_PAGE: {
                    MuteMicViewPage muteMicPage = new MuteMicViewPage(appContext);
                    muteMicPage.setAftercall(false);
                    muteMicPage.setTabTag(pagerString);

                    if (muteMicPage.shouldShow()) {
                        ClogLogger.debug("FeatureViews", "addPagesForWic: adding page " + type);
                        pages.add(muteMicPage);
                    }
                }
                break;

                // The page comes from the application, preferring getNativeFeatureView and falling
                // back to getFallbackNativeFeatureView; the returned object is configured in
                // place.
                case NATIVE_PAGE: {
                    CalldoradoFeatureView nativeFeatureView = CalldoradoApplication.getInstance(appContext).getNativeFeatureView();
                    if (nativeFeatureView == null) {
                        nativeFeatureView = CalldoradoApplication.getInstance(appContext).getFallbackNativeFeatureView();
                    }

                    // With neither view available the page is skipped; this break leaves only the
                    // switch, so the loop moves on to the next label.
                    if (nativeFeatureView == null) {
                        break;
                    }

                    nativeFeatureView.setAftercall(false);
                    nativeFeatureView.setTabTag(pagerString);
                    nativeFeatureView.setFocusListener(focusListener);
                    nativeFeatureView.isNativeView = true;

                    if (nativeFeatureView.shouldShow()) {
                        ClogLogger.debug("FeatureViews", "addPagesForWic: adding app native feature");
                        pages.add(nativeFeatureView);
                    } else {
                        ClogLogger.debug("FeatureViews", "addPagesForWic: Native feature is null");
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns the field itself, so a later load call clears and refills the list the caller holds.
     */
    public ArrayList getPages() {
        return pages;
    }

    /**
     * Unlike loadWicPages, these pages are built in aftercall mode without tab tags or the focus
     * listener.
     */
    public void loadAftercallPages() {
        pages.clear();
        String[] aftercallPagerList;
        // When the default list is enabled, the configured list is ignored; its first entry,
        // native, is dropped below, leaving cards and more.
        if (CalldoradoApplication.getInstance(appContext).getConfigs().getAftercallConfig().isDefaultPagerListEnabled()) {
            aftercallPagerList = new String[]{"native", "cards", "more"};
        } else {
            String val = CalldoradoApplication.getInstance(appContext).getConfigs().getPagerConfig().getAftercallPagerList();
            aftercallPagerList = val.split(",");
            // A configured list with fewer than two entries leaves pages empty, since the first
            // entry is always dropped and nothing would remain.
            if (aftercallPagerList.length < 2) {
                return;
            }

        }

        ClogLogger.debug("FeatureViews", "aftercallPagerList = " + Arrays.toString(aftercallPagerList));

        // the first entry of the list is skipped
        List<String> aftercallPagerList2;
        // Example: "native,reminder,email" yields reminder and email; the first label is dropped
        // whatever it names, so that page type is never built from it.
        aftercallPagerList2 = Arrays.asList(aftercallPagerList).subList(1, aftercallPagerList.length);

        for (String pagerString : aftercallPagerList2) {
            PageType type = PageType.fromLabel(pagerString);

            if (type == null) {
                continue;
            }

            // Only eight types are handled here; native, both mute pages and the SMS launcher
            // match a label but add nothing on the aftercall screen.
            switch (type) {
                case MORE_PAGE: {
                    MoreViewPage morePage = new MoreViewPage(appContext);
                    morePage.setAftercall(true);

                    if (morePage.shouldShow()) {
                        ClogLogger.debug("FeatureViews", "addPagesForAftercall: " + type);
                        pages.add(morePage);
                    }
                }
                break;

                case REMINDER_PAGE: {
                    ReminderViewPage reminderPage = new ReminderViewPage(appContext);
                    reminderPage.setAftercall(true);

                    if (reminderPage.shouldShow()) {
                        ClogLogger.debug("FeatureViews", "addPagesForAftercall: " + type);
                        pages.add(reminderPage);
                    }

                }
                break;

                case SMS_PAGE: {
                    SmsMessageViewPage messagePage = new SmsMessageViewPage(appContext);
                    ClogLogger.debug("FeatureViews", messagePage.toString());
                    messagePage.setAftercall(true);

                    if (messagePage.shouldShow()) {
                        ClogLogger.debug("FeatureViews", "addPagesForAftercall: " + type);
                        pages.add(messagePage);
                    }

                }
                break;

                case CALENDAR_PAGE: {
                    CalendarLauncherViewPage calendarPage = new CalendarLauncherViewPage(appContext);
                    calendarPage.setAftercall(true);

                    if (calendarPage.shouldShow()) {
                        ClogLogger.debug("FeatureViews", "addPagesForAftercall: " + type);
                        pages.add(calendarPage);
                    }

                }
                break;

                case BROWSER_LAUNCHER: {
                    BrowserLauncherViewPage browserPage = new BrowserLauncherViewPage(appContext);
                    browserPage.setAftercall(true);

                    if (browserPage.shouldShow()) {
                        ClogLogger.debug("FeatureViews", "addPagesForAftercall: " + type);
                        pages.add(browserPage);
                    }

                }
                break;

                case CARDS_PAGE: {
                    // The cards page is the one aftercall page given the weather listener; if none
                    // was set, null is passed on.
                    CardsViewPage cardsPage = new CardsViewPage(appContext);
                    cardsPage.setWeatherCardClickListener(weatherCardListener);
                    cardsPage.setAftercall(true);

                    if (cardsPage.shouldShow()) {
                        ClogLogger.debug("FeatureViews", "addPagesForAftercall: " + type);
                        pages.add(cardsPage);
                    }

                }
                break;

                case EMAIL_LAUNCHER: {
                    EmailLauncherViewPage emailPage = new EmailLauncherViewPage(appContext);
                    emailPage.setAftercall(true);

                    if (emailPage.shouldShow()) {
                        ClogLogger.debug("FeatureViews", "addPagesForAftercall: " + type);
                        pages.add(emailPage);
                    }

                }
                break;

                case CONTACT_LAUNCHER: {
                    ContactLauncherViewPage contactPage = new ContactLauncherViewPage(appContext);
                    contactPage.setAftercall(true);

                    if (contactPage.shouldShow()) {
                        ClogLogger.debug("FeatureViews", "addPagesForAftercall: " + type);
                        pages.add(contactPage);
                    }

                }
                break;
            }
        }
    }
}
