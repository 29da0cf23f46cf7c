/*
 * Builds and shows the after-call card list for one call as a recycler view page. getRootView
 * lazily creates the recycler, adapter and visibility tracker. initCardList then clears the shared
 * item list, and addCards walks the configured action group for the call type, adding a card for
 * each sort key whose condition holds. Card clicks go through a CardActionListener created before
 * each build, and cards the tracker reports as visible become stats events in onVisible. The
 * tracker is paused and resumed by tab selection and lifecycle callbacks, and update rebuilds
 * every card for a new search.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.ClientConfig;
import com.calldorado.configs.Configs;
import com.calldorado.search.Search;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.search.contact.data_models.ContactManual;
import com.calldorado.search.data_models.Address;
import com.calldorado.search.data_models.Contact;
import com.calldorado.search.data_models.Item;
import com.calldorado.ui.aftercall.card_views.CardCallLog;
import com.calldorado.ui.aftercall.card_views.CardNews;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventRepository;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventModel;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.news.NewsCardLayout;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.ui.views.CdoRecyclerView;
import com.calldorado.ui.views.CustomRatingBar;
import com.calldorado.ui.views.GameZopCardLayout;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.ui.views.WeatherCardLayout;
import com.calldorado.ui.views.custom.CalldoradoCustomView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.StringUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.ViewUtil;
import com.calldorado.util.workmanagers.CalldoradoCommunicationCoroutineWorker;
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils;
import com.google.android.gms.security.ProviderInstaller;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;

import unnamed.ActionGroup;
import unnamed.CallLogChecker;
import unnamed.CardCallLogHolder;
import unnamed.CardInteractionStore;
import unnamed.CardListAction;
import unnamed.CardListAdapter;
import unnamed.CardListItem;
import unnamed.BadgeIconProvider;
import unnamed.CdoEdgeEffectFactory;
import unnamed.LocalizedStrings;
import unnamed.UnansweredCallStore;

/**
 * Registers as the visibility tracker's listener, so onVisible receives each card the tracker
 * reports.
 */
public class CardsViewPage extends CalldoradoFeatureView implements CardsVisibilityTracker.VisibleListener {

    /**
     * Counts weather-card sightings across all pages in the process because it is static; only the
     * first sighting also fires the first-shown event.
     */
    public static int weatherCardShownCounter = 0;
    private static final String TAG = "CardsViewPage";
    /**
     * First result of the current search, or null. It is refreshed in the constructor and in
     * update, and it is read by several card conditions, by getAddress and by sendReview.
     */
    Item item;
    Search search;
    CardNews cardNews;
    CalldoradoApplication calldoradoApplication;
    /**
     * The list being built. getRootView hands this same list to the adapter, and initCardList
     * clears it before each rebuild.
     */
    ArrayList<CardListItem> cardListItems = new ArrayList<>();
    private CardsVisibilityTracker visibilityTracker;
    /**
     * Set only while this tab is selected; onResume resumes the visibility tracker only when it is
     * true.
     */
    private boolean isTabSelected = false;
    private CdoRecyclerView recyclerView;
    private CardListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private CardListItem.CardListener cardClickListener;
    private String alternativemessage = "";
    private boolean abSet = false;

    private WeatherCardLayout weatherCard;
    private WeatherCardLayout.WeatherCardListener weatherCardClickListener;
    private NewsCardLayout.OnCardClickedListener newsCardClickListener;
    /**
     * Number of the favourite contact chosen by the last favourite-card build; it stays null until
     * that card is added.
     */
    String favouriteNumber;
    /**
     * One-shot guards: once set, sendUpdateContact and sendReview ignore every later call for the
     * life of this page.
     */
    private boolean updateContactClicked = false;
    boolean reviewClicked = false;

    /**
     * Reads the session's current search and caches its first item, so card conditions have data
     * before getRootView builds the list.
     */
    public CardsViewPage(Context context) {
        super(context);
        this.calldoradoApplication = CalldoradoApplication.getInstance(context);
        this.search = calldoradoApplication.getConfigs().getSessionConfig().getSearch();
        item = Search.getFirstItem(search);
    }

    /**
     * Starts an asynchronous security provider update through Play services. Both callbacks are
     * empty and any exception is swallowed, so card building continues whatever the outcome.
     */
    private void updateAndroidSecurityProvider() {
        try {
            ProviderInstaller.installIfNeededAsync(context, new ProviderInstaller.ProviderInstallListener() {
                @Override
                public void onProviderInstalled() {
                    // Security provider updated
                }

                @Override
                public void onProviderInstallFailed(int errorCode, Intent intent) {
                    // Security provider update failed
                }
            });
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Fills cardListItems from the aftercall action group for the current call type. Actions whose
     * name contains mail are dropped, and each remaining action becomes a CardListAction
     * dispatched on its sort key. Each case checks its own condition and adds at most one card. A
     * failure inside a try-guarded case is logged without stopping the other cards, and sort keys
     * with no case add nothing.
     */
    private void addCards() {
        ArrayList<CardListAction> cardListAction = new ArrayList<>();
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        ActionGroup actionGroup = configs.getAftercallConfig().getActionGroups().getForCallType(getCallData(context).getType());
        ALog.INSTANCE.d(TAG, "initCardList: " + actionGroup.toString());

        // Example: actions named call, mail_friend and weather give two CardListActions, since
        // only mail_friend contains mail.
        for (int j = 0; j < actionGroup.getActions().size(); j++) {
            if (!actionGroup.getActions().get(j).getName().contains("mail")) {
                cardListAction.add(new CardListAction("action", actionGroup.getActions().get(j).getName(), actionGroup.getActions().get(j).getTopicId()));
            }
        }
        ALog.INSTANCE.d(TAG, "phoneNumber = " + getCallData(context).getPhone());

        for (CardListAction CardConstant : cardListAction) {
            ALog.INSTANCE.d(TAG, "CardConstant: " + CardConstant.getName());

            switch (CardConstant.getSortKey()) {
                case 300:
                    try {
                        // The call-info card needs both a phone number and a non-empty cached
                        // call-info text, which becomes the card body.
                        if (!TextUtils.isEmpty(getCallData(context).getPhone()) && !TextUtils.isEmpty(configs.getAftercallConfig().getCallInfoCache())) {
                            ALog.INSTANCE.d(TAG, "CallInfoCache = " + configs.getAftercallConfig().getCallInfoCache());
                            CardListItem item = new CardListItem(LocalizedStrings.getInstance(context).callInfoTitle, configs.getAftercallConfig().getCallInfoCache(), 300);
                            item.setListenerAndType(cardClickListener, CardListItem.CardType.CARD);
                            item.bindIcon(context);
                            item.setLargeIconLayout(context, R.font.share);
                            item.setSmallIconLayout(context, R.font.share);
                            cardListItems.add(item);
                        }
                    } catch (Exception e) {
                        ALog.INSTANCE.e(TAG, "Failed to add CALLINFO card");
                        e.printStackTrace();
                    }
                    break;
                case 310:
                    ALog.INSTANCE.d(TAG, "initCardList: " + isNetworkAvailable());

                    try {
                        // The weather card is added only while a network connection is up. Its
                        // layout is kept in weatherCard so that onResume can check whether it was
                        // pressed.
                        if (isNetworkAvailable()) {
                            CardListItem item = new CardListItem();
                            item.setType(310);
                            weatherCard = new WeatherCardLayout(context);
                            weatherCard.setWeatherCardClickListener(weatherCardClickListener);
                            if (weatherCard != null) {
                                item.setView(weatherCard);
                                cardListItems.add(item);
                            }
                        }
                    } catch (Exception e) {
                        ALog.INSTANCE.e(TAG, "Failed to add WEATHERINFO card");
                        e.printStackTrace();
                    }
                    break;
                case 320:
                    try {
                        if (!TextUtils.isEmpty(getCallData(context).getPhone())) {
                            // Address card: the first address of the first search result is
                            // formatted by getAddress(0). A missing address, or a null result,
                            // leaves an empty line and adds no card.
                            ArrayList<Address> addresses = null;

                            String addressLine = "";

                            if (item != null) {
                                addresses = item.getAddresses();
                            }
                            if (addresses != null && !addresses.isEmpty()) {
                                addressLine = getAddress(0);
                                if (addressLine == null) {
                                    addressLine = "";
                                }
                            }
                            // The card is skipped when the formatted line is just the country. For
                            // an address holding only country DK, getAddress returns DK, which
                            // matches the country, so no card is added.
                            if (!addressLine.isEmpty() && (item != null && !item.getAddresses().isEmpty()) && !addressLine.equals(item.getAddresses().get(0).getCountry())) {
                                CardListItem item = new CardListItem(getCallData(context).getContactViewName(), addressLine, 320);
                                item.bindIcon(context);
                                item.setListenerAndType(cardClickListener, CardListItem.CardType.CARD);
                                cardListItems.add(item);
                            }
                        }
                    } catch (Exception e) {
                        ALog.INSTANCE.e(TAG, "Failed to add MAPS card");
                        e.printStackTrace();
                    }
                    break;
                case 370:
                    try {
                        if (!TextUtils.isEmpty(getCallData(context).getFormattedPhoneNumber())) {
                            // The warn-friends card is only for calls flagged as spam that have a
                            // formatted number, and that number is shown as the body.
                            if (getCallData(context).isSpam()) {
                                CardListItem item = new CardListItem(LocalizedStrings.getInstance(context).warnFriendsTitle, getCallData(context).getFormattedPhoneNumber(), 370);
                                item.setListenerAndType(cardClickListener, CardListItem.CardType.CARD);
                                item.bindIcon(context);
                                item.bindDefault(context);
                                cardListItems.add(item);
                            }
                        }

                    } catch (Exception e) {
                        ALog.INSTANCE.e(TAG, "Failed to add WARN card");
                        e.printStackTrace();
                    }
                    break;
                case 390:
                    try {
                        if (!TextUtils.isEmpty(getCallData(context).getPhone())) {
                            // Looks the number up in contacts as given, then in cleaned form if
                            // the first lookup finds nothing.
                            Contact contactByPhone = ContactApi.getApi().getContactByPhone(context, getCallData(context).getPhone());
                            if (contactByPhone == null) {
                                contactByPhone = ContactApi.getApi().getContactByPhone(context, StringUtil.getCleanPhoneNo(getCallData(context).getPhone()));
                            }

                            // The help-us card appears only for numbers that are not in contacts.
                            // It is also withheld when the EEA setting is on and the number is in
                            // the EEA.
                            if (contactByPhone == null && !(ClientConfig.isEeaEnabled(context) && TelephonyUtil.isPhoneNumberInEEA(context, getCallData(context).getPhone()))) {
                                if (getCallData(context).getPhone() != null && !getCallData(context).getPhone().isEmpty()) {
                                    CardListItem item = new CardListItem(LocalizedStrings.getInstance(context).helpUsTitle, LocalizedStrings.getInstance(context).helpUsBody, 390);
                                    item.setListenerAndType(cardClickListener, CardListItem.CardType.CARD);
                                    item.bindIcon(context);
                                    item.bindDefault(context);
                                    cardListItems.add(item);
                                }
                            }
                        }
                    } catch (Exception e) {
                        ALog.INSTANCE.e(TAG, "Failed to add HELPUS card");
                        e.printStackTrace();
                    }
                    break;
                case 400:
                    try {
                        // The native card wraps the application's custom view, if one is set. The
                        // view is flagged for aftercall use before its root view is placed in the
                        // card.
                        CalldoradoCustomView customView = CalldoradoApplication.getInstance(context).getCustomView();
                        if (customView != null) {
                            customView.setCalldoradoContext(context);
                            customView.setAftercall(true);
                            customView.isNativeView = true;
                            CardListItem item = new CardListItem("Tap to see native content", "", 400);
                            item.setView(customView.getRootView());
                            cardListItems.add(item);
                        } else {
                            ALog.INSTANCE.d(TAG, "native customView=" + customView);
                        }
                    } catch (Exception e) {
                        ALog.INSTANCE.e(TAG, "Failed to add NATIVE_ACTION card");
                        e.printStackTrace();
                    }
                    break;
                case 430:
                    try {
                        // The greeting card body starts as two line breaks and is replaced with
                        // the sun-time text once calculateSunTime calls back.
                        CardListItem item = new CardListItem(StringUtil.getGreeting(context), "\n\n", 430);
                        item.setListenerAndType(cardClickListener, CardListItem.CardType.CARD);
                        item.bindIcon(context);
                        item.setLargeIconLayout(context, R.font.share);
                        item.setSmallIconLayout(context, R.font.share);
                        cardListItems.add(item);


                        StringUtil.calculateSunTime(context, suntime -> {

                            try {
                                // The callback may arrive before or after the adapter holds the
                                // card. It updates the adapter's type 430 item if present, and
                                // otherwise the item still in cardListItems. Errors here are
                                // ignored.
                                if (adapter.getItemByType(430) != null) {
                                    adapter.getItemByType(430).setBodyText(suntime);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    for (CardListItem card : cardListItems) {
                                        if (card.getType() == 430) {
                                            card.setBodyText(suntime);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        });


                    } catch (Exception e) {
                        ALog.INSTANCE.e(TAG, "Failed to add GREETINGS card");
                        e.printStackTrace();
                    }
                    break;
                case 450:
                    try {
                        if (!TextUtils.isEmpty(getCallData(context).getPhone())) {
                            // The rate card is only for business numbers with a phone, and its
                            // body is null.
                            if (getCallData(context).isBusiness()) {
                                CardListItem item = new CardListItem(LocalizedStrings.getInstance(context).rateTitle, null, 450);
                                item.setListenerAndType(cardClickListener, CardListItem.CardType.CARD);
                                item.bindIcon(context);
                                item.bindDefault(context);
                                item.setLargeIconLayout(context, R.font.share);
                                item.setSmallIconLayout(context, R.font.share);
                                cardListItems.add(item);
                            }
                        }
                    } catch (Exception e) {
                        ALog.INSTANCE.e(TAG, "Failed to add RATE card");
                        e.printStackTrace();
                    }
                    break;
                case 460:
                    try {
                        // The Google search card appears only when there is a search result but no
                        // phone number.
                        if (item != null) {
                            if (TextUtils.isEmpty(getCallData(context).getPhone())) {
                                CardListItem item = new CardListItem(LocalizedStrings.getInstance(context).searchOnGoogleTitle, null, 460);
                                item.setListenerAndType(cardClickListener, CardListItem.CardType.CARD);
                                item.bindIcon(context);
                                item.bindDefault(context);
                                cardListItems.add(item);
                            }
                        }
                    } catch (Exception e) {
                        ALog.INSTANCE.e(TAG, "Failed to add SEARCHGOOGLE card");
                        e.printStackTrace();
                    }
                    break;
                case 480:
                    try {
                        ALog.INSTANCE.d(TAG, "init call log card0");
                        // The call-log card needs READ_CALL_LOG permission. CardCallLog then
                        // decides through getCreateLog whether there is a log to summarise, and it
                        // supplies the header and summary.
                        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                            ALog.INSTANCE.d(TAG, "init call log card1");
                            CardCallLog holder = new CardCallLog(context, getCallData(context).getPhone(), getCallData(context).getContactViewName());
                            if (holder.getCreateLog()) {
                                ALog.INSTANCE.d(TAG, "init call log card2");
                                ALog.INSTANCE.d(TAG, "adding call_log card");
                                CardListItem item = new CardListItem(holder.getHeaderString(), holder.getsummaryString(), 480);
                                item.bindIcon(context);
                                item.bindDefault(context);
                                item.setListenerAndType(cardClickListener, CardListItem.CardType.CARD);
                                cardListItems.add(item);
                            }
                        }
                    } catch (Exception e) {
                        ALog.INSTANCE.e(TAG, "Failed to add CALL_LOG card");
                        e.printStackTrace();
                    }
                    break;
                case 490:
                    // Fixed RSS feed URL for the news card.
                    String blaa = "http://feeds.bbci.co.uk/news/technology/rss.xml?edition=uk";

                    try {
                        cardNews = new CardNews(context, blaa, "BBC News", getCallData(context).isManualSearch());
                        cardNews.init();
                        // The news card is added only if the feed produced both a non-empty title
                        // and a non-empty body.
                        if (cardNews.getTitle() != null && !cardNews.getTitle().isEmpty() && (cardNews.getBody() != null && !cardNews.getBody().isEmpty())) {
                            CardListItem item = new CardListItem(cardNews.getTitle(), cardNews.getBody(), 490);
                            item.bindIcon(context);
                            item.setListenerAndType(cardClickListener, CardListItem.CardType.CARD);
                            cardListItems.add(item);
                        } else {
                            ALog.INSTANCE.d(TAG, "Not adding news card as news info is missing");
                        }
                    } catch (Exception e) {
                        ALog.INSTANCE.e(TAG, "Failed to add NEWS card");
                        e.printStackTrace();
                    }
                    break;
                case 510:
                    try {
                        ALog.INSTANCE.e(TAG, "Failed to add HISTORY card");
                    } catch (Exception e) {
                        ALog.INSTANCE.e(TAG, "Failed to add HISTORY card");
                        e.printStackTrace();
                    }
                    break;
                case 520:
                    ALog.INSTANCE.d(TAG, "initCardList: QUOTES");

                    try {
                        Random r = new Random();
                        // The quote card body is a random entry of the configured quotes array.
                        // r.nextInt(length) picks an index from 0 to length-1, so with 4 quotes it
                        // picks from 0 to 3. A missing or empty array adds no card, and a
                        // non-string entry throws on the cast and is logged.
                        JSONArray quotesJsa = configs.getFeaturesConfig().getQuotes();
                        if (quotesJsa != null && quotesJsa.length() > 0) {
                            CardListItem item = new CardListItem(LocalizedStrings.getInstance(
                                    context).quotesTitle, (String) quotesJsa.get(r.nextInt(quotesJsa.length())), 520);
                            item.bindIcon(context);
                            item.setListenerAndType(cardClickListener, CardListItem.CardType.CARD);
                            cardListItems.add(item);
                        }
                    } catch (Exception e) {
                        ALog.INSTANCE.d(TAG, "initCardList: " + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
                case 670:
                    try {
                        if (!TextUtils.isEmpty(getCallData(context).getPhone())) {
                            // CallLogChecker decides whether to suggest the caller as a favourite.
                            // The shown event is sent only for real calls, the chosen number is
                            // kept in favouriteNumber, and the name goes into the body question.
                            CallLogChecker checker = new CallLogChecker(context, getCallData(context).getPhone(), getCallData(context).isManualSearch());

                            if (checker.shouldShowFavourite()) {
                                ALog.INSTANCE.d(TAG, "Adding FAVOURITE card");
                                if (!getCallData(context).isManualSearch()) {
                                    CalldoradoStats.dispatchCDOEvent(context, "aftercall_shown_favourite");
                                }
                                CardCallLogHolder holder = checker.getFavourite();
                                favouriteNumber = holder.getNumber();
                                CardListItem item = new CardListItem(LocalizedStrings.getInstance(
                                        context).favouriteTitle, LocalizedStrings.getInstance(context).favouriteBodyPrefix + holder.getName() + "?", 670);
                                item.setListenerAndType(cardClickListener, CardListItem.CardType.CARD);
                                item.bindIcon(context);
                                item.bindDefault(context);
                                cardListItems.add(item);
                            } else {
                                ALog.INSTANCE.e(TAG, "Should not show FAVOURITE card");
                            }

                        }
                    } catch (Exception e) {
                        ALog.INSTANCE.e(TAG, "Failed to add FAVOURITE card");
                        e.printStackTrace();
                    }
                    break;
                case 680:
                    // The no-answer card appears only after a completed call, and only when
                    // UnansweredCallStore holds an entry for the formatted number. Index 0 of that
                    // entry is the caller's number.
                    if (getCallData(context).isCompletedCall()) {
                        String[] unansweredCalls = UnansweredCallStore.getInstance(context).getUnansweredCall(getCallData(context).getFormattedPhoneNumber());
                        if (unansweredCalls != null) {
                            CardListItem item = new CardListItem();
                            item.setType(680);
                            // The stored spam list is one comma-separated string. A match on the
                            // number gives the spam missed-call card; otherwise the regular
                            // no-answer card is used.
                            String spamList = PreferenceManager.getDefaultSharedPreferences(context).getString("key_spam_number_list", "");
                            String[] numbers = spamList.split(",");
                            boolean isMissedCallFromANumberInTheSpamList = false;
                            for (String number : numbers) {
                                if (number.equals(unansweredCalls[0])) {
                                    isMissedCallFromANumberInTheSpamList = true;
                                    break;
                                }
                            }

                            if (isMissedCallFromANumberInTheSpamList) {
                                item.setView(createSpamMissedCallCard(unansweredCalls));
                            } else {
                                item.setView(createNoAnswerCard(unansweredCalls));
                            }
                            cardListItems.add(item);
                        }
                    }
                    break;
                case 720:


                    // Reminder card, skipped under a custom theme. Delays are comma-separated
                    // hours. The first non-empty delay that has elapsed since the last reminder
                    // adds the card, stamps the current time and removes that delay from the
                    // stored list. Example: with delays 24,72 and the last reminder 30 hours ago,
                    // 24 has elapsed, so the card is added and the list becomes ,72.
                    if (!CalldoradoApplication.getInstance(context).getConfigs().getSessionConfig().isCustomThemeEnabled()) {
                        String delays = CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getReminderDelays();
                        long lastTimePoppedUp = CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getLastReminderTime();
                        List<String> items = Arrays.asList(delays.split(","));

                        for (String reminderDelay : items) {
                            if (reminderDelay.isEmpty()) {
                                continue;
                            }

                            // Converts hours to milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
                            if (System.currentTimeMillis() >= (lastTimePoppedUp + Integer.parseInt(reminderDelay) * 60 * 60 * 1000)) {
                                ALog.INSTANCE.d(TAG, "initCardList: " + reminderDelay);
                                CardListItem item = new CardListItem(LocalizedStrings.getInstance(context).reminderTitle, LocalizedStrings.getInstance(context).reminderBody, 720);
                                item.bindIcon(context);
                                item.setType(720);
                                item.bindIcon(context);
                                item.setListenerAndType(cardClickListener, CardListItem.CardType.FEATURE);
                                cardListItems.add(item);
                                CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setLastReminderTime(System.currentTimeMillis());
                                CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setReminderDelays(delays.replace(reminderDelay, ""));
                                break;
                            } else if (lastTimePoppedUp == -1) {
                                ALog.INSTANCE.d(TAG, "initCardList: they clicked");
                                break;
                            }

                        }

                    }
                    break;
                case 730:
                    // The action's label is stored as the card key, which onVisible later sends as
                    // the topic id, and it is also handed to NewsCardLayout.
                    CardListItem item = new CardListItem();
                    item.setType(730);
                    item.setKey(CardConstant.getLabel());
                    NewsCardLayout newsCardLayout = new NewsCardLayout(CardConstant.getLabel(), true, 0, context);
                    // Clicks send a stats event with the topic id and then pass the id to
                    // newsCardClickListener. That listener is read at click time, so it must be
                    // set through setNewsCardClickListener before any click.
                    newsCardLayout.setOnCardClicked(topicId -> {
                        CalldoradoStats.dispatchCDOEvent(context, "live_news_card_clicked", Boolean.FALSE, Map.of("topic-id", topicId));
                        newsCardClickListener.onTopicSelected(topicId);
                    });
                    // If the layout fails to load, the card for that topic is removed from the
                    // adapter when one exists.
                    newsCardLayout.setOnCardFailedListener(topicId -> {
                        ALog.INSTANCE.d(TAG, "onFailed: ");
                        if (adapter != null) {
                            adapter.removeNewsCard(topicId);
                        }
                    });
                    item.setView(newsCardLayout);
                    cardListItems.add(item);
                    break;
                case 750:
                    try {
                        // The game card needs both a network connection and the general feature
                        // flag.
                        if (isNetworkAvailable()) {
                            if (configs.getGeneralConfig().isFeatureEnabled()) {
                                CardListItem gameCard = new CardListItem();
                                gameCard.setType(750);

                                gameCard.setView(new GameZopCardLayout(context));
                                cardListItems.add(gameCard);
                            }
                        }
                    } catch (Exception e) {
                        ALog.INSTANCE.d(TAG, "initCardList: " + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
            }
        }

        // Stores the number of built cards in default shared preferences under cardListSize.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("cardListSize", cardListItems.size()).apply();

        // The adapter change is posted to the main looper, so it runs on the main thread after the
        // current main-thread work. If no adapter exists yet, one is created over cardListItems;
        // otherwise the adapter is given the rebuilt list.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adapter == null) {
                ALog.INSTANCE.d(TAG, "addCards: creating new adapter");

                adapter = new CardListAdapter(context, cardListItems, recyclerView);
            } else {
                adapter.setItems(cardListItems);
            }
        });

        // Restarts visibility tracking for the new cards once a tracker exists.
        if (null != visibilityTracker) {
            visibilityTracker.resume();
        }
    }


    /**
     * Rebuild entry point for getRootView and update. The click listener is created before
     * addCards because each card takes cardClickListener when it is built. The adapter must exist
     * because the greeting and news callbacks call into it.
     */
    private void initCardList() {
        cardListItems.clear();
        if (adapter == null) {
            adapter = new CardListAdapter(context, new ArrayList<>(), recyclerView);
        }
        updateAndroidSecurityProvider();
        setupCardClickListener();
        addCards();
    }

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network it returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void setupCardClickListener() {
        // A fresh listener bound to this page is made on every rebuild, and the cards built
        // afterwards use it.
        cardClickListener = new CardActionListener(this);
    }

    private boolean isRecyclerScrollable() {
        return false;
    }


    /**
     * Builds the card shown when the unanswered caller is in the spam list, using only entry 0,
     * the number. The warning icon is tinted white to match the white heading, and if adding it
     * throws, the card is shown without it. Tapping records an interaction for card type 680.
     */
    private View createSpamMissedCallCard(String[] unansweredCalls) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.cdo_spam_missed_call_card, null);

        TextView tvHead = view.findViewById(R.id.noAnswerCardHead);
        tvHead.setText(LocalizedStrings.getInstance(context).spamMissedCallTitle);
        tvHead.setTextColor(Color.WHITE);

        final String number = unansweredCalls[0];

        TextView tvData = view.findViewById(R.id.noAnswerCardData);
        tvData.setText(number);

        ImageView warnImageView = new ImageView(context);
        warnImageView.setImageResource(R.drawable.cdo_ic_warn);

        try {
            Drawable drawable = warnImageView.getDrawable();
            ViewUtil.changeDrawableColor(drawable, Color.WHITE);
            FrameLayout imageContainer = view.findViewById(R.id.noAnswerCardImage);
            imageContainer.addView(warnImageView);
        } catch (Exception e) {
            // The card is shown without the icon
        }

        view.setOnClickListener((v -> {
            CardInteractionStore.getInstance(context).recordInteraction(680);
        }));

        return view;
    }

    /**
     * Builds the card for a missed or rejected call, showing the caller and the time of the call.
     */
    private View createNoAnswerCard(String[] unansweredCalls) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.cdo_no_answer_card, null);

        // The entry must hold at least six strings: number, name, call time in epoch milliseconds,
        // type, and two flags. Each flag counts as true only when its text is exactly true.
        final String number = unansweredCalls[0];
        final String name = unansweredCalls[1];
        final String time = unansweredCalls[2];
        final String type = unansweredCalls[3];
        final boolean isMissed = unansweredCalls[4].equals("true");
        final boolean isHighProfile = unansweredCalls[5].equals("true");

        ColorCustomization colorCustomization = CalldoradoApplication.getInstance(context).getColorCustomization();

        View imageContainer = view.findViewById(R.id.noAnswerCardBg);
        imageContainer.setBackgroundColor(colorCustomization.getCardBackgroundColor());

        // The heading is the missed-call title when the missed flag is set, and the
        // unanswered-call title otherwise.
        String blockType = isMissed ? LocalizedStrings.getInstance(context).missedCallTitle : LocalizedStrings.getInstance(context).unansweredCallTitle;

        TextView tvHead = view.findViewById(R.id.noAnswerCardHead);
        tvHead.setText(blockType);
        tvHead.setTextColor(colorCustomization.getTextColor());

        TextView tvData = view.findViewById(R.id.noAnswerCardData);
        tvData.setTextColor(colorCustomization.getTextColor());

        String str = name + ", " + number;
        SpannableString spannableString = new SpannableString(str);
        TypefaceSpan typefaceSpan = new TypefaceSpan("sans-serif-light");
        // The light, 90% size style covers only the number after the comma and space. For name Ann
        // and number 555 the text is Ann, 555, and both spans run from index 5 to 8.
        spannableString.setSpan(typefaceSpan, name.length() + 2, name.length() + number.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan relativeSpan = new RelativeSizeSpan(0.9f);
        spannableString.setSpan(relativeSpan, name.length() + 2, name.length() + number.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        tvData.setText(spannableString);

        TextView tvDate = view.findViewById(R.id.noAnswerCardDate);
        tvDate.setTextColor(colorCustomization.getTextColor());
        // Shows the abbreviated month, the day and 24-hour time, without the year.
        tvDate.setText(DateUtils.formatDateTime(context, Long.parseLong(time), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_TIME));

        ImageView warnImageView = new ImageView(context);
        warnImageView.setImageResource(R.drawable.cdo_ic_missed_call_card);

        try {
            // For calls that are unanswered rather than missed, the icon is mirrored horizontally.
            if (!isMissed) {
                warnImageView.setScaleX(-1);
            }
            Drawable drawable = warnImageView.getDrawable();
            ViewUtil.changeDrawableColor(drawable, CalldoradoApplication.getInstance(context).getColorCustomization().getIconColor(context));
            FrameLayout imageContainer2 = view.findViewById(R.id.noAnswerCardImage);
            imageContainer2.addView(warnImageView);
        } catch (Exception e) {
            // The card is shown without the icon
        }

        // Tapping sends a click event and drops the first stored unanswered call. It then starts a
        // call to the number when the context is an Activity and records an interaction for type
        // 680.
        view.findViewById(R.id.noAnswerCardBg).setOnClickListener((v -> {
            CalldoradoStats.dispatchCDOEvent(context, "aftercall_no_answer_card_clicked");
            UnansweredCallStore.getInstance(context).removeFirst();
            if (context instanceof Activity) {
                TelephonyUtil.handleCallClick((Activity) context, number);
            }
            CardInteractionStore.getInstance(context).recordInteraction(680);
        }));

        return view;
    }

    /**
     * Opens the system share chooser with a plain-text intent that carries the title as subject
     * and the body as text; nothing is started if the context is null.
     */
    final void handleShare(String title, String body) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        // Add the title and share text to the intent
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, body);

        if (context != null) {
            startActivity(Intent.createChooser(sharingIntent, null));
        }
    }


    /**
     * Builds the content of a result card for search result i. It is filled only when the general
     * feature flag is on, the call is a business and the result text is non-empty; otherwise the
     * empty container is returned. isAlternativeBusiness decides whether the header title is
     * shown.
     */
    private LinearLayout createAlternativeBusinessView(final int i, CardListItem item, boolean isAlternativeBusiness) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CardView cv = (CardView) inflater.inflate(R.layout.cdo_card_generic_list_item, null);

        LinearLayout cardContentContainerLayout = cv.findViewById(R.id.cardview_content_container);
        TextView header = cardContentContainerLayout.findViewById(R.id.card_listitem_tvheader);
        TextView body = cardContentContainerLayout.findViewById(R.id.card_listitem_tvbody);
        FrameLayout largeImageHolder = cardContentContainerLayout.findViewById(R.id.card_listitem_imagelarge);
        FrameLayout smallImageHolder = cardContentContainerLayout.findViewById(R.id.card_listitem_imagesmall);
        FrameLayout ratingHolder = cardContentContainerLayout.findViewById(R.id.card_listitem_ratinglayout);

        LinearLayout textLayout = cardContentContainerLayout.findViewById(R.id.card_listitem_textlayout);
        textLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Removing the container from its CardView parent lets the returned layout be added to
        // another parent, which Android refuses for a view that already has one.
        cv.removeAllViews();
        String bodyText = getAbCardBodyText(i);

        if (calldoradoApplication.getConfigs().getGeneralConfig().isFeatureEnabled() && getCallData(context).isBusiness() && bodyText != null && !bodyText.isEmpty()) {
            String phoneNumber = null;
            // The raw number is preferred; the formatted number is used only when the raw one is
            // empty.
            if (search.getPhone(i) != null) {
                if (TextUtils.isEmpty(search.getPhone(i).getRawNumber())) {
                    phoneNumber = search.getPhone(i).getFormattedNumber();
                } else {
                    phoneNumber = search.getPhone(i).getRawNumber();
                }
            }
            ALog.INSTANCE.d(TAG, "Phone number = " + phoneNumber);
            String alternativeBusinessTitle = LocalizedStrings.getInstance(context).alternativeBusinessTitle;

            if (isAlternativeBusiness) {
                header.setText(alternativeBusinessTitle);
                header.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                header.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
            } else {
                header.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(bodyText)) {
                body.setVisibility(View.GONE);
            } else {
                body.setText(bodyText);
                body.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
                body.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            }

            Integer rating = search.getRating(i);

            ALog.INSTANCE.d(TAG, "listCard AB:  rating = " + rating + ",    bodyText = " + bodyText);

            // A rating bar is added only for ratings from 0 to 5 inclusive.
            if (rating != null) {
                if (rating.intValue() >= 0 && rating.intValue() <= 5) {
                    CustomRatingBar ratingBar = addRatingBar(context, rating.intValue());
                    ratingHolder.addView(ratingBar);
                }
            }




        // With a number present, the green call icon starts a call to the number stored as the
        // item's button text. For real calls it also sends the call-click event.
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            item.setButtonText(phoneNumber);
            smallImageHolder.addView(ViewUtil.getIconSmall(context, R.font.call, "#3cb878"));
            smallImageHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ALog.INSTANCE.d(TAG, "count " + i);


                    if (context instanceof Activity) {
                        TelephonyUtil.handleCallClick((Activity) context, item.getButtonText());
                    }
                    if (!getCallData(context).isManualSearch()) {
                        CalldoradoStats.dispatchCDOEvent(context, "aftercall_click_call_ab");
                    }
                }
            });
        }

            BadgeIconProvider badgeIconProvider = CalldoradoApplication.getInstance(context).getBadgeIconProvider();
            View largeImage = ViewUtil.getIconLarge(context, badgeIconProvider.getIconResource());
            largeImageHolder.addView(largeImage);
            // An icon resource of -1 hides the large icon holder.
            if (badgeIconProvider.getIconResource() == -1) {
                largeImageHolder.setVisibility(View.GONE);
            } else {
                largeImageHolder.setVisibility(View.VISIBLE);
            }
        } return cardContentContainerLayout;

    }

    /**
     * Joins the result's name, address and raw phone number, each on its own line, skipping an
     * empty name or address. Example: name Cafe, address Main St 1 and phone 123 give Cafe, Main
     * St 1 and 123 on three lines.
     */
    private String getAbCardBodyText(int i) {
        String bodyText = "";
        if (search.getName(i) != null && !search.getName(i).isEmpty()) {
            bodyText += search.getName(i);
        }
        if (getAddress(i) != null && !getAddress(i).isEmpty()) {

            if (bodyText.isEmpty()) {
                bodyText += getAddress(i);
            } else {
                bodyText += "\n" + getAddress(i);
            }
        }

        String phoneNumber = search.getPhone(i) == null ? null : search.getPhone(i).getRawNumber();
        if (bodyText.isEmpty()) {
            bodyText += phoneNumber;
        } else {
            bodyText += "\n" + phoneNumber;
        }

        return bodyText;
    }

    /**
     * Builds a display-only rating bar showing score in whole stars, with a 3 dp top margin and 1
     * dp star padding.
     */
    private CustomRatingBar addRatingBar(Context context, int score) {
        CustomRatingBar ratingBar = new CustomRatingBar(context);
        LinearLayout.LayoutParams ratingLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ratingLayoutParams.setMargins(0, CustomizationUtil.convertDpToPixel(3, context), 0, 0);

        ratingBar.setLayoutParams(ratingLayoutParams);
        ratingBar.setPadding(CustomizationUtil.convertDpToPixel(-1, context), 0, 0, 0);
        ratingBar.setStarPadding(CustomizationUtil.convertDpToPixel(1, context));
        // One star view is converted twice. It is first converted in full orange for the on star,
        // then recoloured to the same orange with alpha 0x66 for the off star, so the order of
        // these steps decides which drawable gets which colour.
        SvgFontView ratingStarOnView = new SvgFontView(context, R.font.aftercall_rating_empty);
        ratingStarOnView.setColor(Color.parseColor("#f29205"));
        ratingStarOnView.setSize(12);
        ratingBar.setStarOnResource(ViewUtil.convertViewToDrawable(context, ratingStarOnView));
        ratingStarOnView.setColor(Color.parseColor("#66f29205"));
        ratingBar.setStarOffResource(ViewUtil.convertViewToDrawable(context, ratingStarOnView));

        ratingBar.setOnlyForDisplay(true);
        ratingBar.setHalfStars(false);
        ratingBar.setupStars();
        ratingBar.setScore(score);

        return ratingBar;
    }



    /**
     * Must be set before the cards are built, because the weather card takes the listener when it
     * is created.
     */
    public void setWeatherCardClickListener(WeatherCardLayout.WeatherCardListener listener) {
        this.weatherCardClickListener = listener;
    }

    /**
     * Read when a news card is clicked, not when the card is built.
     */
    public void setNewsCardClickListener(NewsCardLayout.OnCardClickedListener listener) {
        this.newsCardClickListener = listener;
    }

    @Override
    public boolean isActionTab() {
        return false;
    }

    /**
     * Does nothing before getRootView has created the recycler. Otherwise it requests a new layout
     * pass through the recycler's message queue.
     */
    public void measureAndRedrawRecyclerView() {
        if (recyclerView == null)
            return;

        recyclerView.post(() -> {
            recyclerView.requestLayout();
        });
    }

    /**
     * Builds the recycler, adapter, visibility tracker and cards on the first call, and returns
     * the same view afterwards. The tracker is created before initCardList so addCards can resume
     * it, and the adapter is attached after the first build.
     */
    @Override
    public View getRootView() {
        ALog.INSTANCE.d(TAG, "getView: ");
        if (recyclerView == null) {
            recyclerView = new CdoRecyclerView(context);
            // Custom themes take the background colour from the colour customisation; otherwise a
            // fixed colour is used.
            if (CalldoradoApplication.getInstance(context).getConfigs().getSessionConfig().isCustomThemeEnabled()) {
                recyclerView.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor(false));
            } else {
                recyclerView.setBackgroundColor(Color.parseColor("#e8e8e8"));
            }
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);

            adapter = new CardListAdapter(context, cardListItems, recyclerView);
            visibilityTracker = new CardsVisibilityTracker(recyclerView, adapter, this);

            initCardList();
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(true);
            recyclerView.setEdgeEffectFactory(new CdoEdgeEffectFactory());

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            recyclerView.setLayoutParams(lp);
        }
        return recyclerView;
    }


    /**
     * Stops visibility tracking while the aftercall is paused.
     */
    @Override
    public void aftercallPaused() {
        super.aftercallPaused();
        if (null != visibilityTracker) {
            visibilityTracker.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ALog.INSTANCE.d(TAG, "onResume: ");
        // Tracking resumes here only if this tab is selected.
        if (isTabSelected && (null != visibilityTracker)) {
            visibilityTracker.resume();
        }

        // A pressed weather card is reset once fine location permission is granted. This casts the
        // context to Activity, so the context must be one.
        if (weatherCard != null && weatherCard.isWeatherPressed()) {
            if (ActivityCompat.checkSelfPermission(((Activity) context), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                weatherCard.setWeatherPressed(false);
            }
        }
    }

    @Override
    public void onSelected() {
        super.onSelected();
        // Marks the tab selected and resumes tracking; onUnselected undoes both.
        isTabSelected = true;
        if (null != visibilityTracker) {
            visibilityTracker.resume();
        }

    }

    @Override
    public void onUnselected() {
        super.onUnselected();
        isTabSelected = false;
        if (null != visibilityTracker) {
            visibilityTracker.pause();
        }
    }


    @Override
    public Drawable getIcon() {
        return AppCompatResources.getDrawable(context, R.drawable.cdo_ic_cards);
    }


    /**
     * Takes a new search, refreshes the first item and rebuilds every card.
     */
    @Override
    public void update(Search search) {
        super.update(search);
        this.search = search;
        item = Search.getFirstItem(search);
        initCardList();
    }

    @Override
    public void onScrolled() {
        if (null != visibilityTracker) {
            visibilityTracker.onScrolled();
        }
    }

    @Override
    public void setVisibleRect(Rect visibleRect) {
        // Passes the rect stored by the superclass on to the tracker as its container bounds.
        super.setVisibleRect(visibleRect);
        if (null != visibilityTracker) {
            visibilityTracker.setContainerRect(this.visibleRect);
        }
    }

    @Override
    public void aftercallDestroyed() {
        // Clears the interactions recorded in this session, such as the type 680 taps from the
        // no-answer cards.
        super.aftercallDestroyed();
        CardInteractionStore.getInstance(context).clearSession();
    }

    /**
     * Queues a manual contact update, holding the given name and the current call's number and
     * serialised as JSON, for a background worker. Only the first call per page does anything.
     */
    public void sendUpdateContact(String name) {
        if (!updateContactClicked) {
            updateContactClicked = true;
            ContactManual contactManual = new ContactManual();
            contactManual.setName(name);
            contactManual.setPhone(CalldoradoApplication.getInstance(context).getCallInfo().getPhoneNumber());

            String cache = ContactManual.toJson(contactManual).toString();
            ALog.INSTANCE.d(TAG, "Contact manual json: " + cache);
            CalldoradoCommunicationCoroutineWorker.Companion.startWorker(context,
                    new NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.ContactManual(
                            "ContactManualReceiver", cache
                    )
            );
        }
    }

    public void sendReview(int rate, String review) {
        // A review needs a search result with at least one phone, whose first raw number is stored
        // with it. Without one, nothing is recorded and reviewClicked stays false.
        if (item == null || item.getPhones() == null || item.getPhones().isEmpty()) {
            ALog.INSTANCE.d(TAG, "sendReview: no item or phone for the review");
            return;
        }
        // Only the first review per page is stored. A later call, such as one from the review
        // dialog after a rating was already sent, is ignored.
        if (!reviewClicked) {
            reviewClicked = true;
            ALog.INSTANCE.i(TAG, "Inserting review event to DB...!");
            DateFormat df = EventModel.DATE_FORMAT;
            // Sets the shared date format's zone to UTC before formatting the current time.
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            String time = df.format(Calendar.getInstance().getTime());
            EventModel.Screen screen = EventModel.Screen.COMPLETED;
            // Maps the call type to the screen: 1 is search, 3 missed, 4 redial, 5 autosuggest and
            // 6 unknown, and any other type keeps completed.
            switch (getCallData(context).getType()) {
                case 4:
                    screen = EventModel.Screen.REDIAL;
                    break;
                case 3:
                    screen = EventModel.Screen.MISSED;
                    break;
                case 6:
                    screen = EventModel.Screen.UNKNOWN;
                    break;
                case 1:
                    screen = EventModel.Screen.SEARCH;
                    break;
                case 5:
                    screen = EventModel.Screen.AUTOSUGGEST;
                    break;
            }

            // Stores the review event locally, then starts the worker that sends ratings.
            EventRepository.getInstance(context)
                    .insertEvent(new EventModel(screen,
                            getCallData(context).isBusiness(),
                            getCallData(context).isIncoming(),
                            getCallData(context).isInContacts(),
                            EventModel.Action.REVIEW,
                            time,
                            item.getDatasourceId(),
                            item.getPhones().get(0).getRawNumber(),
                            rate,
                            review));

            CalldoradoCommunicationCoroutineWorker.Companion.startWorker(context,
                    new NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.Review(
                            "SendRatingReqReceiver"
                    )
            );
        }
    }

    /**
     * Formats the first address of the result at index as street and number, then zip and city,
     * then country. It returns null when there is no search, when index is not below the item
     * count, or when the first item has no addresses. The emptiness check reads the cached first
     * item, while the address comes from the result at index.
     */
    public String getAddress(int index) {
        if (search != null && search.getItemCount() > index) {
            ArrayList<Address> addresses = item.getAddresses();
            String addressLine = "";
            boolean street = false;
            boolean any = false;


            if (addresses != null && !addresses.isEmpty()) {
                Address address = search.getItems().get(index).getAddresses().get(0);

                // Example: street Main St, number 1, zip 1000, city Town and country DK give Main
                // St 1, then a new line, then 1000 Town, DK.
                if (address.getStreet() != null && !TextUtils.isEmpty(address.getStreet())) {
                    addressLine += address.getStreet();
                    if (address.getStreetNo() != null && !TextUtils.isEmpty(address.getStreetNo())) {
                        addressLine += " " + address.getStreetNo();
                    }
                    street = true;
                }
                if (address.getCity() != null && !TextUtils.isEmpty(address.getCity())) {
                    any = true;
                    if (address.getZip() != null && !TextUtils.isEmpty(address.getZip())) {
                        if (street) {
                            addressLine += "\n" + address.getZip() + " " + address.getCity();
                        } else {
                            addressLine += address.getZip() + " " + address.getCity();
                        }
                        street = true;
                    } else {
                        if (street) {
                            addressLine += "\n" + address.getCity();
                        } else {
                            addressLine += address.getCity();
                        }

                    }
                }
                // The country follows a comma when a city was written, a new line after a street
                // only, and stands alone otherwise. Street Main St with country DK gives Main St
                // and DK on two lines.
                if (address.getCountry() != null && !TextUtils.isEmpty(address.getCountry())) {
                    if (street) {
                        if (any) {
                            addressLine += ", " + address.getCountry();
                        } else {
                            addressLine += "\n" + address.getCountry();
                        }
                    } else {
                        if (any) {
                            addressLine += ", " + address.getCountry();
                        } else {
                            addressLine += address.getCountry();
                        }

                    }

                }

                return addressLine;
            }
        }
        return null;
    }

    /**
     * Sends a shown event for each visible card of a tracked type; other types send nothing.
     */
    @Override
    public void onVisible(CardListItem cardListItem) {
        switch (cardListItem.getType()) {
            case 310:
                CalldoradoStats.dispatchCDOEvent(context, "aftercall_weather_card_shown");
                // The counter is static, so the first-shown event fires once per process, not once
                // per page.
                weatherCardShownCounter++;
                if (weatherCardShownCounter == 1) {
                    CalldoradoStats.dispatchCDOEvent(context, "aftercall_weather_card_shown_first");
                }
                break;
            case 680:
                CalldoradoStats.dispatchCDOEvent(context, "aftercall_no_answer_card_shown");
                break;
            case 400:
                CalldoradoStats.dispatchCDOEvent(context, "aftercall_native_card_shown");
                break;
            case 430:
                CalldoradoStats.dispatchCDOEvent(context, "aftercall_greetings_card_shown");
                break;
            case 300:
                CalldoradoStats.dispatchCDOEvent(context, "aftercall_call_counter_shown");
                break;
            case 320:
                CalldoradoStats.dispatchCDOEvent(context, "aftercall_address_card_shown");
                break;
            case 750:
                CalldoradoStats.dispatchCDOEvent(context, "aftercall_gamezop_card_shown");
                break;
            case 730:
                CalldoradoStats.dispatchCDOEvent(context, "live_news_card_shown", Boolean.FALSE, Map.of("topic-id", cardListItem.getKey()));
                break;
        }
    }
}
