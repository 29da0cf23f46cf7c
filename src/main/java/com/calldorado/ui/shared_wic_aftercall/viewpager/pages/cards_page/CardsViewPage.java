/*
 * Builds the scrolling list of cards shown on one page of the call screen. It picks the cards from
 * the follow-up actions configured for the current call type, then checks each card against the
 * call data, permissions, network state and stored counters. getRootView creates the recycler
 * view, adapter and visibility tracker once and starts the first build; update rebuilds the list
 * for new search results unless the alternative card is showing. The tracker pauses and resumes
 * with tab selection and screen lifecycle, and reports each shown card to onVisible, which
 * broadcasts a stats event. Listeners such as RatingListener call back into sendReview; sendReview
 * and sendUpdateContact each act at most once per page instance.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

import com.google.android.gms.security.ProviderInstaller;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.search.Search;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.search.contact.data_models.ContactManual;
import com.calldorado.search.data_models.Address;
import com.calldorado.search.data_models.Contact;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.data_models.Phone;
import com.calldorado.stats.StatsReceiver;
import unnamed.LocalizedStrings;
import unnamed.CardAction;
import com.calldorado.ui.aftercall.card_list.CardRecyclerAdapter;
import com.calldorado.ui.aftercall.card_list.CardListItem;
import com.calldorado.ui.aftercall.card_views.CallHistoryCard;
import com.calldorado.ui.aftercall.card_views.CallLogEntry;
import com.calldorado.ui.aftercall.card_views.CardCallLog;
import com.calldorado.ui.aftercall.card_views.CardNews;
import com.calldorado.ui.aftercall.card_views.UnansweredCallsStore;
import unnamed.ActionGroup;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventDatabase;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventModel;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.data_models.IconCustomization;
import com.calldorado.ui.news.NewsCardLayout;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.ui.views.CdoEdgeEffectFactory;
import com.calldorado.ui.views.CustomRatingBar;
import com.calldorado.ui.views.GameZopCardLayout;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.ui.views.WeatherCardLayout;
import com.calldorado.ui.views.custom.CalldoradoCustomView;
import com.calldorado.ui.views.custom.MaxHeightRecyclerView;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.StringUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.UpgradeUtil;
import com.calldorado.util.ViewUtil;
import com.calldorado.util.workmanagers.CalldoradoCommunicationCoroutineWorker;
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;

/**
 * Receives onVisible callbacks from the CardsVisibilityTracker that getRootView creates for this
 * page.
 */
public class CardsViewPage extends CalldoradoFeatureView implements CardsVisibilityTracker.CardVisibleListener {

    private static final String TAG = "CardsViewPage";
    private MaxHeightRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CardRecyclerAdapter adapter;
    /**
     * Static, so every page instance in the process shares one count, and this class never resets
     * it; onVisible increments it on each weather card sighting and fires the first-shown event
     * only when it reaches 1.
     */
    public static  int weatherCardShownCounter = 0;

    /**
     * Rebuilt in place: initCardList clears it and addCards appends to it. getRootView and
     * addCards both hand this same list object to the adapter.
     */
    ArrayList<CardListItem> cardListItems = new ArrayList<>();
    private CardListItem.CardClickListener cardClickListener;
    /**
     * One-shot guard for sendUpdateContact; the first call sets it and nothing here clears it, so
     * later calls on the same page do nothing.
     */
    private boolean updateContactClicked = false;
    Item item;
    CalldoradoApplication calldoradoApplication;
    Search search;
    String favouriteNumber;
    /**
     * Tracks whether this tab is the selected one; onResume resumes the visibility tracker only
     * while it is true.
     */
    private boolean isTabSelected = false;
    private CardsVisibilityTracker visibilityTracker;
    /**
     * Body text of the alternative card; addCards chooses it by whether the winback was activated
     * silently.
     */
    private String alternativemessage = "";
    CardNews cardNews;
    private WeatherCardLayout.WeatherCardListener weatherCardClickListener;
    private NewsCardLayout.OnCardClickedListener newsCardClickListener;
    /**
     * Last weather card built by addCards, or null if none was built; onResume reads its pressed
     * flag.
     */
    private WeatherCardLayout weatherCard;
    private boolean abSet = false;

    /**
     * The search result and its first item are cached from the communication config before any
     * view exists; item may be null, and the card branches in addCards that read it check for that
     * first.
     */
    public CardsViewPage(Context context) {
        super(context);

        calldoradoApplication = CalldoradoApplication.getInstance(context);
        search = calldoradoApplication.getConfigs().getCommunicationConfig().getSearch();
        item = Search.getFirstItem(search);
    }

    private boolean isRecyclerScrollable() {
        return false;
    }

    /**
     * Asks Google Play services to update the security provider in the background. Both result
     * callbacks are empty and any exception from the request is caught, so card building goes on
     * whether or not the update happens.
     */
    private void updateAndroidSecurityProvider() {
        try {
            ProviderInstaller.installIfNeededAsync(context, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
            }

            @Override
            public void onProviderInstallFailed(int i, Intent intent) {

            }
            });
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * One-shot guard for sendReview; it is set only when a review is actually stored, so calls
     * that return early for a missing item or phone leave it false.
     */
    boolean reviewClicked = false;

    /**
     * Clears the list first so repeated builds from update do not duplicate cards. The click
     * listener must exist before addCards runs, because each card takes cardClickListener when it
     * is created; swapping the two calls would give the first build a null listener. The adapter
     * created here with an empty list is only a fallback for when getRootView has not made one.
     */
    private void initCardList() {
        cardListItems.clear();
        if (adapter == null) {
            adapter = new CardRecyclerAdapter(context, new ArrayList<>(), recyclerView);
        }
        updateAndroidSecurityProvider();
        setupCardClickListener();
        addCards();
    }

    /**
     * Set when the winback path queues the alternative card; update checks it and stops
     * rebuilding, and nothing here clears it.
     */
    private boolean winbackCardIsShowing = false;

    /**
     * Turns the configured actions into cards in their configured order. Each queued action's card
     * type selects a branch, and each branch adds a card only when its own conditions hold; a
     * failure inside a guarded branch just leaves that card out. The finished list goes to the
     * adapter on the main thread, and then the visibility tracker resumes.
     */
    private void addCards() {
        ArrayList<CardAction> cardTypes = new ArrayList<>();
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        // The follow-up list is chosen by the current call type, so different kinds of call can
        // show different cards, in the order their actions are configured.
        ActionGroup followUpList = configs.getAftercallConfig().getFollowUpLists().
                getScreenById(getCallData(context).getType());

        ClogLogger.logDebug(TAG, "initCardList: " + followUpList.toString());
        // With winback active, the configured list is ignored and only the alternative_card action
        // is queued.
        if (configs.getClientConfig().isWinbackActive()) {
            cardTypes.add(new CardAction("action", "alternative_card", "alternative_card"));
            winbackCardIsShowing = true;
        } else {
            for (int i = 0; i < followUpList.getActions().size(); i++) {
                // The match is on substrings and case-sensitive, so names such as "email" or
                // "mailbox" are dropped while "Mail" would still be queued.
                if (!followUpList.getActions().get(i).getName().contains("mail")) {
                    cardTypes.add(new CardAction("action", followUpList.getActions().get(i).getName(),
                            followUpList.getActions().get(i).getTopicId()));
                }
            }
        }

        ClogLogger.logDebug(TAG, "phoneNumber = " + getCallData(context).getPhone());

        // A card type with no matching case adds nothing, since the switch has no default branch.
        for (CardAction cardItem : cardTypes) {
            ClogLogger.logDebug(TAG, "CardConstant: " + cardItem.getName());
            switch (cardItem.getCardType()) {
                case 300:
                    try {

                        // Needs both a phone number and non-empty cached call info text; the
                        // cached text becomes the card body.
                        if (!TextUtils.isEmpty(getCallData(context).getPhone()) && !(TextUtils.isEmpty(configs.getAftercallConfig().getCallInfoCache()))) {
                            ClogLogger.logDebug(TAG, "CallInfoCache = " + configs.getAftercallConfig().getCallInfoCache());
                            CardListItem callItem = new CardListItem(LocalizedStrings.getInstance(context).callCounterTitle, configs.getAftercallConfig().getCallInfoCache(), 300);
                            callItem.setClickListener(cardClickListener, CardListItem.ClickArea.CARD);
                            callItem.setIconByType(context);
                            callItem.setIconSmall(this.context, R.font.share);
                            callItem.setFeatureIcon(context, R.font.share);
                            cardListItems.add(callItem);
                        }
                    } catch (Exception e) {
                        ClogLogger.logError(TAG, "Failed to add CALLINFO card");
                        e.printStackTrace();
                    }
                    break;
                case 310:
                    ClogLogger.logDebug(TAG, "initCardList: " + isNetworkAvailable());
                    try {
                        // Network state is checked once, during the build; when offline the
                        // weather card is left out and is not added later if the connection
                        // returns.
                        if (isNetworkAvailable()) {

                            CardListItem weatherNuggetItem = new CardListItem();
                            weatherNuggetItem.setType(310);

                            // The listener is read from the field at this point, so
                            // setWeatherCardClickListener must be called before the list is built
                            // for this card to get it.
                            weatherCard = new WeatherCardLayout(context);
                            weatherCard.setWeatherCardClickListener(weatherCardClickListener);
                            if (weatherCard != null) {
                                weatherNuggetItem.setView(weatherCard);
                                cardListItems.add(weatherNuggetItem);
                            }
                        }
                    } catch (Exception e) {
                        ClogLogger.logError(TAG, "Failed to add WEATHERINFO card");
                        e.printStackTrace();
                    }
                    break;

                case 320:
                    try {
                        if (!TextUtils.isEmpty(getCallData(context).getPhone())) {
                            String address = "";
                            // A missing item or address list gives an empty string, and a null
                            // from getAddress also becomes empty, so the check below only has to
                            // test for emptiness.
                            if (this.item == null || this.item.getAddresses() == null
                                    || this.item.getAddresses().isEmpty()) {
                                address = "";
                            } else {
                                // getAddress(0) formats the first address of the first search
                                // item. For example, an address with only the country "Land"
                                // returns "Land", which equals the country, so no card is made;
                                // city "Town" plus that country gives "Town, Land" and the card is
                                // added.
                                address = getAddress(0);
                                if (address == null) {
                                    address = "";
                                }
                            }
                            // A card that would only show the country is skipped
                            if (!address.isEmpty() && this.item != null && !this.item.getAddresses().isEmpty()
                                    && !address.equals(((Address) this.item.getAddresses().get(0)).getCountry())) {
                                // The title is the contact's display name and the body is the
                                // formatted address.
                                CardListItem mapsItem = new CardListItem(getCallData(context).getContactViewName(),
                                        address, 320);
                                mapsItem.setIconByType(context);
                                mapsItem.setClickListener(cardClickListener, CardListItem.ClickArea.CARD);
                                cardListItems.add(mapsItem);
                            }
                        }

                    } catch (Exception e) {
                        ClogLogger.logError(TAG, "Failed to add MAPS card");
                        e.printStackTrace();
                    }
                    break;
                case 370:
                    try {

                        // Shown only for calls flagged as spam that have a formatted number; that
                        // number becomes the card body.
                        if (!TextUtils.isEmpty(getCallData(context).getFormattedPhoneNumber()) && getCallData(context).isSpam()) {
                            CardListItem warnItem = new CardListItem(LocalizedStrings.getInstance(context).warnFriendsTitle, getCallData(context).getFormattedPhoneNumber(), 370);
                            warnItem.setClickListener(cardClickListener, CardListItem.ClickArea.CARD);
                            warnItem.setIconByType(context);
                            warnItem.clearIcon(this.context);

                            cardListItems.add(warnItem);
                        }

                    } catch (Exception e) {
                        ClogLogger.logError(TAG, "Failed to add WARN card");
                        e.printStackTrace();
                    }
                    break;

                case 390:
                    try {
                        if (!TextUtils.isEmpty(getCallData(context).getPhone())) {
                            // The contact lookup tries the number as given and then its cleaned
                            // form; the card appears only when neither finds a contact.
                            Contact c = ContactApi.getApi().getContactByPhone(context, getCallData(context).getPhone());
                            if (c == null) {
                                c = ContactApi.getApi().getContactByPhone(context, StringUtil.getCleanPhoneNo(getCallData(context).getPhone()));
                            }
                            if (c == null) {
                                // Passes when EEA mode is off, or when it is on and the number is
                                // outside the EEA; in EEA mode an EEA number gets no card.
                                if (!CalldoradoApplication.getInstance(context).isEeaMode() || !TelephonyUtil.isPhoneNumberInEEA(context, getCallData(context).getPhone())) {
                                    if (getCallData(context).getPhone() != null && !getCallData(context).getPhone().isEmpty()){
                                        CardListItem helpItem = new CardListItem(LocalizedStrings.getInstance(context).helpUsTitle,
                                                LocalizedStrings.getInstance(context).helpUsBody, 390);
                                        helpItem.setClickListener(cardClickListener, CardListItem.ClickArea.CARD);
                                        helpItem.setIconByType(context);
                                        helpItem.clearIcon(this.context);
                                        cardListItems.add(helpItem);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        ClogLogger.logError(TAG, "Failed to add HELPUS card");
                        e.printStackTrace();
                    }
                    break;

                case 450:

                    try {
                        // Only business calls with a phone number get this card, and it has no
                        // body text.
                        if (!TextUtils.isEmpty(getCallData(context).getPhone()) && getCallData(context).isBusiness()) {
                            CardListItem rateItem = new CardListItem(LocalizedStrings.getInstance(context).rateTitle, null, 450);
                            rateItem.setClickListener(cardClickListener, CardListItem.ClickArea.CARD);
                            rateItem.setIconByType(context);
                            rateItem.clearIcon(this.context);
                            rateItem.setIconSmall(this.context, R.font.share);
                            rateItem.setFeatureIcon(context, R.font.share);
                            cardListItems.add(rateItem);
                        }
                    } catch (Exception e) {
                        ClogLogger.logError(TAG, "Failed to add RATE card");
                        e.printStackTrace();
                    }
                    break;

                case 460:

                    try {
                        // The reverse of the other phone checks: it needs a search item and an
                        // empty phone number.
                        if (item != null && TextUtils.isEmpty(getCallData(context).getPhone())) {
                            CardListItem searchItem = new CardListItem(LocalizedStrings.getInstance(context).searchOnGoogleTitle, null, 460);
                            searchItem.setClickListener(cardClickListener, CardListItem.ClickArea.CARD);
                            searchItem.setIconByType(context);
                            searchItem.clearIcon(this.context);
                            cardListItems.add(searchItem);
                        }
                    } catch (Exception e) {
                        ClogLogger.logError(TAG, "Failed to add SEARCHGOOGLE card");
                        e.printStackTrace();
                    }
                    break;

                case 480:

                    try {
                        ClogLogger.logDebug(TAG, "init call log card0");
                        // Without the READ_CALL_LOG permission the card is skipped silently; even
                        // with it, getCreateLog on CardCallLog decides whether there is anything
                        // to show.
                        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PermissionChecker.PERMISSION_GRANTED) {
                            ClogLogger.logDebug(TAG, "init call log card1");
                            CardCallLog callLogCard = new CardCallLog(context,
                                    getCallData(context).getPhone(),
                                    getCallData(context).getContactViewName());
                            if (callLogCard.getCreateLog()) {
                                ClogLogger.logDebug(TAG, "init call log card2");
                                ClogLogger.logDebug(TAG, "adding call_log card");
                                CardListItem callLog = new CardListItem(callLogCard.getHeaderString(),
                                        callLogCard.getsummaryString(), 480);
                                callLog.setIconByType(context);
                                callLog.clearIcon(this.context);
                                callLog.setClickListener(cardClickListener, CardListItem.ClickArea.CARD);
                                cardListItems.add(callLog);
                            }
                        }
                    } catch (Exception e) {
                        ClogLogger.logError(TAG, "Failed to add CALL_LOG card");
                        e.printStackTrace();
                    }
                    break;

                case 490:
                    String url = "http://feeds.bbci.co.uk/news/technology/rss.xml?edition=uk";
                    try {
                        // init() reads the feed here, during the build. The card is added only if
                        // that leaves both a title and a body; otherwise only a debug line is
                        // logged. cardNews keeps the last instance built.
                        CardNews news = new CardNews(context, url, "BBC News",
                                getCallData(context).isManualSearch());
                        cardNews = news;
                        news.init();
                        if ((cardNews.getTitle() != null && !cardNews.getTitle().isEmpty()) &&
                                (cardNews.getBody() != null && !cardNews.getBody().isEmpty())) {
                            CardListItem newsItem = new CardListItem(cardNews.getTitle(),
                                    cardNews.getBody(), 490);
                            newsItem.setIconByType(context);
                            newsItem.setClickListener(cardClickListener, CardListItem.ClickArea.CARD);
                            cardListItems.add(newsItem);
                        } else {
                            ClogLogger.logDebug(TAG, "Not adding news card as news info is missing");
                        }
                    } catch (Exception e) {
                        ClogLogger.logError(TAG, "Failed to add NEWS card");
                        e.printStackTrace();
                    }
                    break;

                case 510:
                    try {
                        ClogLogger.logError(TAG, "Failed to add HISTORY card");
                    } catch (Exception e) {
                        ClogLogger.logError(TAG, "Failed to add HISTORY card");
                        e.printStackTrace();
                    }
                    break;
                case 520:

                    ClogLogger.logDebug(TAG, "initCardList: QUOTES");
                    try {
                        // Picks one cached quote at random; for example, nextInt(3) on a
                        // three-quote cache returns 0, 1 or 2. An empty or missing cache adds no
                        // card. An entry that is not a String fails the cast, and the catch leaves
                        // the card out.
                        Random rand = new Random();
                        JSONArray quotelist = configs.getFeaturesConfig().getQuotesCache();
                        if (quotelist != null && quotelist.length() > 0) {
                            CardListItem quoteItem = new CardListItem(LocalizedStrings.getInstance(context).quotesTitle, (String) quotelist.get(rand.nextInt(quotelist.length())), 520);
                            quoteItem.setIconByType(context);
                            quoteItem.setClickListener(cardClickListener, CardListItem.ClickArea.CARD);
                            cardListItems.add(quoteItem);
                        }
                    } catch (Exception e) {
                        ClogLogger.logDebug(TAG, "initCardList: " + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
                case 740:
                    try {
                        // Silent activation uses the activated message and stores 2; otherwise the
                        // plain message is used and 1 is stored. The silent-activation event is
                        // sent only for users who are not organic. The card itself is added on
                        // both paths and uses the ALTERNATIVE click area.
                        if (configs.getClientConfig().isWinbackActivatedSilently()) {
                            alternativemessage = LocalizedStrings.getInstance(context).alternativeCardActivatedMessage;
                            configs.getAftercallConfig().setMessageAlternativeAC(2);
                            if (!CampaignUtil.isOrganicUser(context)) {
                                IntentUtil.sendFirebaseEventIfPossible(context, "WB_User_Activated_Silently", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "");
                            }
                        } else {
                            alternativemessage = LocalizedStrings.getInstance(context).alternativeCardMessage;
                            configs.getAftercallConfig().setMessageAlternativeAC(1);
                        }

                        CardListItem alternativeItem = new CardListItem(LocalizedStrings.getInstance(context).alternativeCardTitle, alternativemessage, 740);
                        alternativeItem.setType(740);
                        alternativeItem.setIconByType(context);
                        alternativeItem.setClickListener(cardClickListener, CardListItem.ClickArea.ALTERNATIVE);
                        cardListItems.add(alternativeItem);
                    } catch (Exception e) {
                        // the card is left out
                    }
                    break;
                case 670:

                    try {
                        if (!TextUtils.isEmpty(getCallData(context).getPhone())) {
                            // CallHistoryCard decides from the phone and the manual-search flag
                            // whether to show the card; the shown event is broadcast only when
                            // this is not a manual search.
                            CallHistoryCard cardHistory = new CallHistoryCard(context, getCallData(context).getPhone(), getCallData(context).isManualSearch());
                            if (cardHistory.shouldShowCard()) {
                                ClogLogger.logDebug(TAG, "Adding FAVOURITE card");

                                if (!getCallData(context).isManualSearch()) {
                                    StatsReceiver.broadCastAfterCallClickEvent(context, "aftercall_shown_favourite");
                                }

                                CallLogEntry favouriteEntry = cardHistory.getShownHolder();
                                favouriteNumber = favouriteEntry.getDuration();

                                // The body is the question text followed by the entry's number and
                                // a question mark; with question text "Add " and number "123" it
                                // reads "Add 123?".
                                CardListItem historyItem = new CardListItem(LocalizedStrings.getInstance(context).favouriteTitle,
                                        LocalizedStrings.getInstance(context).favouriteQuestion + favouriteEntry.getNumber() + "?", 670);
                                historyItem.setClickListener(cardClickListener, CardListItem.ClickArea.CARD);
                                historyItem.setIconByType(context);
                                historyItem.clearIcon(this.context);
                                cardListItems.add(historyItem);
                            } else {
                                ClogLogger.logError(TAG, "Should not show FAVOURITE card");
                            }
                        }

                    } catch (Exception e) {
                        ClogLogger.logError(TAG, "Failed to add FAVOURITE card");
                        e.printStackTrace();
                    }

                    break;
                case 430:
                    try {
                        // The greeting starts with a placeholder body of two line breaks, which
                        // the sun time callback below replaces once it has a result.
                        CardListItem greetingsItem = new CardListItem(StringUtil.getGreeting(context), "\n\n", 430);
                        greetingsItem.setClickListener(cardClickListener, CardListItem.ClickArea.CARD);
                        greetingsItem.setIconByType(context);
                        greetingsItem.setIconSmall(this.context, R.font.share);
                        greetingsItem.setFeatureIcon(context, R.font.share);
                        cardListItems.add(greetingsItem);

                        // The callback may arrive before or after the adapter holds this card.
                        // When findCardByType finds none, the text goes into the matching item of
                        // cardListItems; otherwise it goes into the adapter's card. Either way the
                        // adapter is refreshed, and any exception is ignored.
                        StringUtil.calculateSunTime(context, s -> {
                            try {
                                if (adapter.findCardByType(430) == null) {
                                    for (CardListItem item : cardListItems) {
                                        if (item.getType() == 430) {
                                            item.setBodyText(s);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {

                                    adapter.findCardByType(430).setBodyText(s);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {

                            }
                        });

                    } catch (Exception e) {
                        ClogLogger.logError(TAG, "Failed to add GREETINGS card");
                        e.printStackTrace();
                    }
                    break;

                case 400:

                    try {
                        // Needs a custom view registered on the application object; when none is
                        // set the card is skipped and only logged. The view is flagged as a native
                        // aftercall view before its root view becomes the card.
                        CalldoradoCustomView customView = CalldoradoApplication.getInstance(context).getCustomView();
                        if (customView == null) {
                            ClogLogger.logDebug(TAG, "native customView=" + customView);
                        } else {
                            customView.setCalldoradoContext(context);
                            customView.setAftercall(true);
                            customView.isNativeView = true;
                            CardListItem nativeActionItem = new CardListItem("Tap to see native content", "", 400);
                            nativeActionItem.setView(customView.getRootView());
                            cardListItems.add(nativeActionItem);
                        }
                    } catch (Exception e) {
                        ClogLogger.logError(TAG, "Failed to add NATIVE_ACTION card");
                        e.printStackTrace();
                    }

                    break;
                case 680:
                    // Only completed calls can show this card; the store returns the next
                    // unanswered record for the formatted number, or null, in which case nothing
                    // is added.
                    if(getCallData(context).isCompletedCall()) {
                        String[] noAnswerArr = UnansweredCallsStore
                                .getInstance(context)
                                .getNextCall(getCallData(context).getFormattedPhoneNumber());
                        if (noAnswerArr != null) {

                            boolean canShow = true;

                            CardListItem historyItem;
                            historyItem = new CardListItem();
                            historyItem.setType(680);

                            // Numbers marked as spam get the spam card instead of the no answer card
                            String spamJsonList = PreferenceManager.getDefaultSharedPreferences(context).getString("key_spam_number_list", "");
                            String[] spamArray;
                            // The preference holds comma-separated numbers; for example, "111,222"
                            // with record number "222" gives the spam card. With no preference
                            // stored, the split yields one empty string, which matches only an
                            // empty number.
                            spamArray = spamJsonList.split(",");
                            for (String phone : spamArray) {
                                if (phone.equals(noAnswerArr[0])) {
                                    canShow = false;
                                    break;
                                }
                            }
                            if (canShow) {
                                historyItem.setView(createNoAnswerCard(noAnswerArr));
                            } else {
                                historyItem.setView(createSpamMissedCallCard(noAnswerArr));
                            }

                            cardListItems.add(historyItem);
                        }
                    }
                    break;

                case 720:
                    // Skipped entirely when a custom background is enabled.
                    if (!CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().isCustomBackgroundEnabled()) {
                        long lastShownTime = CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getAftercallSavedTimer();
                        String timeIntervals = CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getAftercallFeatureTimer();
                        List<String> intervalsList = Arrays.asList(timeIntervals.split(","));
                        // Intervals are given in hours
                        for (String interval: intervalsList) {
                            if (interval.isEmpty())
                                continue;
                            // Example: with saved time T and intervals "24,72", once the clock
                            // passes T plus 24 × 3600000 ms the card is added, the saved time
                            // becomes now and "24" is removed, leaving ",72". The next card then
                            // waits 72 hours from this showing, and the empty entry is skipped
                            // above. Only the first due interval is used per build.
                            if (System.currentTimeMillis() >= lastShownTime + (Integer.parseInt(interval) * 3600000)) {
                                ClogLogger.logDebug(TAG, "initCardList: " + interval);
                                CardListItem featureItem = new CardListItem(LocalizedStrings.getInstance(context).featureCardTitle, LocalizedStrings.getInstance(context).featureCardBody, 720);

                                featureItem.setIconByType(context);
                                featureItem.setType(720);
                                featureItem.setIconByType(context);
                                featureItem.setClickListener(cardClickListener, CardListItem.ClickArea.FEATURE);
                                cardListItems.add(featureItem);

                                CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setAftercallSavedTimer(System.currentTimeMillis());
                                String newIntervals = timeIntervals.replace(interval, "");
                                CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setAftercallFeatureTimer(newIntervals);
                                break;
                            } else if (lastShownTime == -1) {
                                ClogLogger.logDebug(TAG, "initCardList: they clicked");
                                break;
                            }
                        }
                    }
                    break;
                case 750:

                    try {
                        // Needs both a live connection and the extra cards feature flag.
                        if (isNetworkAvailable() && configs.getFeaturesConfig().isExtraCardsEnabled()) {
                            CardListItem gamezopItem = new CardListItem();
                            gamezopItem.setType(750);
                            gamezopItem.setView(new GameZopCardLayout(context));
                            cardListItems.add(gamezopItem);
                        }
                    } catch (Exception e) {
                        ClogLogger.logDebug(TAG, "initCardList: " + e.getMessage());
                        e.printStackTrace();
                    }
                    break;

                case 730:
                    CardListItem liveNewsItem = new CardListItem();
                    liveNewsItem.setType(730);
                    liveNewsItem.setTopic(cardItem.getTopicId());
                    // The topic is stored on the list item so onVisible can report it. The click
                    // handler reads newsCardClickListener only when a click happens, so the
                    // listener may be set after the build. A failed load hides the card by topic
                    // through the adapter.
                    NewsCardLayout card = new NewsCardLayout(cardItem.getTopicId(), true, 0, context);
                    card.setOnCardClicked(topic -> {
                        StatsReceiver.broadcastLiveNewsStats(context, "live_news_card_clicked", topic);
                        newsCardClickListener.onTopicClicked(topic);
                    });
                    card.setOnCardFailedListener(topic -> {
                        ClogLogger.logDebug(TAG, "onFailed: ");
                        if (adapter != null) {
                            adapter.hideCard(topic);
                        }
                    });
                    liveNewsItem.setView(card);
                    cardListItems.add(liveNewsItem);
                    break;
            }
        }

        // The count is saved to default shared preferences under "cardListSize" as built here;
        // cards hidden later by the adapter do not change it.
        int cardListSize = cardListItems.size();
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("cardListSize", cardListSize).apply();

        // The adapter change is posted to the main looper, so it runs after this method returns;
        // when getRootView has already made the adapter, setCards receives this same list.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adapter == null) {
                ClogLogger.logDebug(TAG, "addCards: creating new adapter");
                adapter = new CardRecyclerAdapter(context, cardListItems, recyclerView);
            } else {
                adapter.setCards(cardListItems);
            }
        });

        // Resumed after every build, even when this tab is not selected.
        if (visibilityTracker != null) {
            visibilityTracker.resume();
        }
    }


    /**
     * Returns false when there is no active network or it is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The listener gets this page; RatingListener and ReviewListener reach sendReview and context
     * through its cardsPage field.
     */
    private void setupCardClickListener() {
        cardClickListener = new CardClickListener(this);
    }

    /**
     * Uses only the first record entry, the number. A tap only reports an interaction for type
     * 680; unlike the no-answer card, it neither clears the store nor places a call.
     */
    private View createSpamMissedCallCard(String[] noAnswerArr) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.cdo_spam_missed_call_card, null);

        ((TextView)v.findViewById(R.id.noAnswerCardHead)).setText(LocalizedStrings.getInstance(context).spamMissedCallTitle);
        ((TextView)v.findViewById(R.id.noAnswerCardHead)).setTextColor(Color.WHITE);

        String number = noAnswerArr[0];


        TextView rightSide = v.findViewById(R.id.noAnswerCardData);
        rightSide.setText(number);


        ImageView missed = new ImageView(context);


        missed.setImageResource(R.drawable.cdo_ic_warn);

        // If tinting or adding the icon fails, the card is shown without it.
        try {
            ViewUtil.changeDrawableColor(missed.getDrawable(), Color.WHITE);

            ((FrameLayout)v.findViewById(R.id.noAnswerCardImage)).addView(missed);
        } catch (Exception ignored) {

        }

        v.setOnClickListener(view -> {
            CardInteractionStore.getInstance(context).reportInteraction(680);
        });
        return v;
    }
    /**
     * Expects the record array to hold at least six entries: number, detail text, timestamp in
     * milliseconds as text, phone type, and "true"/"false" flags for incoming and in-contacts. A
     * malformed timestamp makes Long.parseLong throw below.
     */
    private View createNoAnswerCard(String[] noAnswerArr) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.cdo_no_answer_card, null);

        String number = noAnswerArr[0];
        String dataString = noAnswerArr[1];
        String timeStamp = noAnswerArr[2];
        String phoneType = noAnswerArr[3];
        boolean isIncoming = noAnswerArr[4].equals("true");
        boolean isInContacts = noAnswerArr[5].equals("true");
        ColorCustomization customization = CalldoradoApplication.getInstance(context).getColorCustomization();
        v.findViewById(R.id.noAnswerCardBg).setBackgroundColor(customization.getCardBackground());


        ((TextView)v.findViewById(R.id.noAnswerCardHead)).setText(isIncoming ? LocalizedStrings.getInstance(context).noAnswerIncomingTitle:LocalizedStrings.getInstance(context).noAnswerOutgoingTitle);
        ((TextView)v.findViewById(R.id.noAnswerCardHead)).setTextColor(customization.getTextColor());
        ((TextView)v.findViewById(R.id.noAnswerCardData)).setTextColor(customization.getTextColor());

        // Example: detail "Mobile" and number "555" give "Mobile, 555"; the spans start after the
        // comma and space at 6 + 2 = 8 and end at 6 + 3 + 2 = 11, covering exactly the number.
        SpannableString detailsText = new SpannableString(dataString + ", " + number);

        // The number part is shown lighter and slightly smaller
        detailsText.setSpan(new TypefaceSpan("sans-serif-light"),
                dataString.length() + 2,
                dataString.length() + number.length() + 2,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        detailsText.setSpan(new RelativeSizeSpan(0.9f),
                dataString.length() + 2,
                dataString.length() + number.length() + 2,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView)v.findViewById(R.id.noAnswerCardData)).setText(detailsText);
        ((TextView)v.findViewById(R.id.noAnswerCardDate)).setTextColor(customization.getTextColor());
        // Date and 24-hour time with abbreviated month, without year
        ((TextView)v.findViewById(R.id.noAnswerCardDate)).setText(DateUtils.formatDateTime(context, Long.parseLong(timeStamp), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_ABBREV_MONTH));


        ImageView missed = new ImageView(context);
        missed.setImageResource(R.drawable.cdo_ic_missed_call_card);

        try {
            // For outgoing calls the missed-call icon is mirrored horizontally so it points the
            // other way.
            if (!isIncoming) {
                missed.setScaleX(-1);
            }
                ViewUtil.changeDrawableColor(missed.getDrawable(), CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));

            ((FrameLayout)v.findViewById(R.id.noAnswerCardImage)).addView(missed);
        } catch (Exception ignored) {

        }

        // A tap records the stats event, drops the first stored unanswered record, places the call
        // only when the context is an Activity, and reports the interaction; clearFirst runs even
        // when no call is placed.
        v.findViewById(R.id.noAnswerCardBg).setOnClickListener((view) -> {
            StatsReceiver.broadCastAfterCallClickEvent(context, "aftercall_no_answer_card_clicked");

            UnansweredCallsStore.getInstance(context).clearFirst();

            if (context instanceof Activity) {
                TelephonyUtil.handleCallClick((Activity) context, number);
            }
            CardInteractionStore.getInstance(context).reportInteraction(680);
        });
        return v;
    }

    /**
     * Wraps the title and text in a plain-text send intent inside an untitled chooser; nothing
     * starts when context is null.
     */
    final void handleShare(String title, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        if (context != null) {
            startActivity(Intent.createChooser(sendIntent, null));
        }
    }

    /**
     * count indexes the search results. The view is filled only when extra cards are enabled, the
     * call is a business and the body text is not empty; otherwise the empty container is
     * returned. The container is removed from the inflated card view because Android does not
     * allow a view that still has a parent to be added to another.
     */
    private LinearLayout createAlternativeBusinessView(int count, CardListItem cardListItem, boolean firstCall) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CardView cardview = (CardView) inflater.inflate(R.layout.cdo_card_generic_list_item, null);
        LinearLayout linearLayout = cardview.findViewById(R.id.cardview_content_container);

        TextView header = linearLayout.findViewById(R.id.card_listitem_tvheader);
        TextView bodyView = linearLayout.findViewById(R.id.card_listitem_tvbody);

        FrameLayout imageLayout = linearLayout.findViewById(R.id.card_listitem_imagelarge);
        FrameLayout imageLayoutSmall = linearLayout.findViewById(R.id.card_listitem_imagesmall);
        FrameLayout ratingLayout = linearLayout.findViewById(R.id.card_listitem_ratinglayout);
        ((LinearLayout) linearLayout.findViewById(R.id.card_listitem_textlayout)).setGravity(Gravity.CENTER_VERTICAL);

        cardview.removeAllViews();
        String body = getAbCardBodyText(count);

        if (calldoradoApplication.getConfigs().getFeaturesConfig().isExtraCardsEnabled()
                && getCallData(context).isBusiness()
                && body != null && !body.isEmpty()) {

            String phoneNumber = null;
            // Prefers the formatted number and falls back to the raw one; with no phone at that
            // index it stays null and no call icon is added.
            if (search.getPhoneAt(count) != null) {
                if (TextUtils.isEmpty(search.getPhoneAt(count).getFormattedNumber())) {
                    phoneNumber = search.getPhoneAt(count).getRawNumber();
                } else {
                    phoneNumber = search.getPhoneAt(count).getFormattedNumber();
                }
            }
            ClogLogger.logDebug(TAG, "Phone number = " + phoneNumber);
            // firstCall decides whether this entry carries the section header; later entries hide
            // it.
            if (firstCall) {
                header.setText(LocalizedStrings.getInstance(context).alternativeBusinessTitle);
                header.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                header.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
            } else {
                header.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(body)) {
                bodyView.setVisibility(View.GONE);
            } else {
                bodyView.setText(body);
                bodyView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
                bodyView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            }

            // A null rating, or one outside 0 to 5, shows no stars.
            Integer rating = search.getScoreAt(count);

            ClogLogger.logDebug(TAG, "listCard AB:  rating = " + rating + ",    bodyText = " + body);
            if (rating != null && rating >= 0 && rating <= 5) {
                CustomRatingBar rateBar = addRatingBar(context, rating);
                ratingLayout.addView(rateBar);
            }
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                cardListItem.setPhone(phoneNumber);
                imageLayoutSmall.addView(ViewUtil.getIconSmall(context, R.font.call, "#3cb878"));
                // The click reads the phone from the list item at click time, not from the local
                // variable, so a later setPhone on the item changes the number dialled.
                imageLayoutSmall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClogLogger.logDebug(TAG, "count " + count);
                        if (context instanceof Activity) {
                            TelephonyUtil.handleCallClick((Activity) context, cardListItem.getPhone());
                        }
                        if (!getCallData(context).isManualSearch()) {
                            StatsReceiver.broadCastAfterCallClickEvent(context, "aftercall_click_call_ab");
                        }
                    }
                });
            }
            IconCustomization icon = CalldoradoApplication.getInstance(context).getIconCustomization();

            imageLayout.addView(ViewUtil.getIconLarge(context, icon.getAlternativeBusinessCard()));


            // An icon id of -1 hides the large image area, even though the icon view was already
            // added to it.
            if (icon.getAlternativeBusinessCard() == -1) {
                imageLayout.setVisibility(View.GONE);
            } else {
                imageLayout.setVisibility(View.VISIBLE);
            }
        }

        return linearLayout;
    }

    /**
     * Joins the name, address and raw phone at this index with line breaks, skipping an empty name
     * or address; for example, name "Shop", address "Main 5" and phone "123" give "Shop\nMain
     * 5\n123".
     */
    private String getAbCardBodyText(int count) {
        String body = "";
        if (search.getNameAt(count) != null && !search.getNameAt(count).isEmpty()) {
            body += search.getNameAt(count);
        }
        if (getAddress(count) != null && !getAddress(count).isEmpty()) {
            if (body.isEmpty()) {
                body += getAddress(count);
            } else {
                body += "\n" + getAddress(count);
            }
        }
        String phone = null;
        if (search.getPhoneAt(count) != null) {
            phone = search.getPhoneAt(count).getRawNumber();
        }
        if (body.isEmpty()) {
            body += phone;
        } else {
            body += "\n" + phone;
        }
        return body;
    }

    /**
     * One star glyph is reused: it becomes the "on" drawable while fully orange, then is
     * recoloured to the same orange with alpha 0x66 before the "off" drawable is made, so each
     * setColor must come before its conversion. The bar is display-only, shows whole stars and
     * gets its score after setupStars.
     */
    private CustomRatingBar addRatingBar(Context context, int rating) {
        CustomRatingBar ratingBar = new CustomRatingBar(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, CustomizationUtil.convertDpToPixel(3, context), 0, 0);
        ratingBar.setLayoutParams(layoutParams);
        ratingBar.setPadding(CustomizationUtil.convertDpToPixel(-1, context), 0, 0, 0);
        ratingBar.setStarPadding(CustomizationUtil.convertDpToPixel(1, context));

        SvgFontView glyph = new SvgFontView(context, R.font.aftercall_rating_empty);
        glyph.setColor(Color.parseColor("#f29205"));
        glyph.setSize(12);
        ratingBar.setStarOnResource(ViewUtil.convertViewToDrawable(context, glyph));

        glyph.setColor(Color.parseColor("#66f29205"));
        ratingBar.setStarOffResource(ViewUtil.convertViewToDrawable(context, glyph));

        ratingBar.setOnlyForDisplay(true);
        ratingBar.setHalfStars(false);
        ratingBar.setupStars();
        ratingBar.setScore(rating);
        return ratingBar;
    }


    /**
     * Read only when a weather card is built, so it must be set before getRootView or update
     * starts a build.
     */
    public void setWeatherCardClickListener(WeatherCardLayout.WeatherCardListener listener) {
        this.weatherCardClickListener = listener;
    }

    /**
     * Read when a live news card is clicked, so it must be set before the first click.
     */
    public void setNewsCardClickListener(NewsCardLayout.OnCardClickedListener listener) {
        this.newsCardClickListener = listener;
    }


    @Override
    public boolean isActionTab() {
        return false;
    }


    /**
     * Does nothing before getRootView has created the view; otherwise the layout request is posted
     * so it runs after the work already queued on the view.
     */
    public void measureAndRedrawRecyclerView() {
        if (recyclerView == null)
            return;

        recyclerView.post(() -> {
            recyclerView.requestLayout();
        });
    }

    /**
     * Builds the view only on the first call and returns the same instance afterwards. The adapter
     * must exist before the tracker that watches it. initCardList runs before setAdapter, so the
     * built list goes to the adapter made here. The maximum height is the screen height converted
     * to dp.
     */
    @Override
    public View getRootView() {
        ClogLogger.logDebug(TAG, "getView: ");
        if (recyclerView == null) {
            recyclerView = new MaxHeightRecyclerView(context, null);
            recyclerView.setMaxHeight(CustomizationUtil.convertPixelsToDp(DeviceUtil.getScreenHeight(context), context));

            // Custom background mode uses the configured background color; otherwise the list gets
            // a fixed light grey.
            if (CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().isCustomBackgroundEnabled()) {
                recyclerView.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
            } else {
                recyclerView.setBackgroundColor(Color.parseColor("#e8e8e8"));
            }

            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new CardRecyclerAdapter(context, cardListItems, recyclerView);
            visibilityTracker = new CardsVisibilityTracker(recyclerView, adapter, this);
            initCardList();
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                recyclerView.setEdgeEffectFactory(new CdoEdgeEffectFactory());
            }
        }
        return recyclerView;
    }

    /**
     * Stops visibility tracking while the call screen is paused.
     */
    @Override
    public void aftercallPaused() {
        super.aftercallPaused();
        if (visibilityTracker != null) {
            visibilityTracker.pause();
        }
    }


    /**
     * Resumes tracking only if this tab is selected. Once the weather card has been pressed and
     * fine location is granted, its pressed flag is cleared; the context is cast to Activity for
     * this check.
     */
    @Override
    public void onResume() {
        super.onResume();
        ClogLogger.logDebug(TAG, "onResume: ");
        if (isTabSelected && visibilityTracker != null) {
            visibilityTracker.resume();
        }
        if (weatherCard != null && weatherCard.isWeatherPressed()) {
            if (ActivityCompat.checkSelfPermission((Activity) context,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PermissionChecker.PERMISSION_GRANTED) {
                weatherCard.setWeatherPressed(false);
            }
        }
    }

    /**
     * Selecting the tab sets the flag and resumes tracking; onUnselected below does the reverse.
     */
    @Override
    public void onSelected() {
        super.onSelected();
        isTabSelected = true;
        if (visibilityTracker != null) {
            visibilityTracker.resume();
        }
    }

    @Override
    public void onUnselected() {
        super.onUnselected();
        isTabSelected = false;
        if (visibilityTracker != null) {
            visibilityTracker.pause();
        }
    }

    @Override
    public Drawable getIcon() {
        return AppCompatResources.getDrawable(context, R.drawable.cdo_ic_cards);
    }

    /**
     * New search results replace the cached search and first item, and the cards are rebuilt;
     * while the alternative card is showing, the existing list is kept.
     */
    @Override
    public void update(Search search) {
        super.update(search);
        this.search = search;
        this.item = Search.getFirstItem(search);

        if (!winbackCardIsShowing) {
            initCardList();
        }
    }

    /**
     * Forwards scroll events so the tracker can recheck which cards are in view.
     */
    @Override
    public void onScrolled() {
        if (visibilityTracker != null) {
            visibilityTracker.onScrolled();
        }
    }

    /**
     * The superclass call comes first; then the inherited visibleRect field is passed to the
     * tracker as the container bounds.
     */
    @Override
    public void setVisibleRect(Rect rect) {
        super.setVisibleRect(rect);
        if (visibilityTracker != null) {
            visibilityTracker.setContainerRect(visibleRect);
        }
    }

    /**
     * Ends the card interaction session kept in CardInteractionStore when the call screen is
     * destroyed.
     */
    @Override
    public void aftercallDestroyed() {
        super.aftercallDestroyed();
        CardInteractionStore.getInstance(context).clearSession();
    }

    /**
     * Sends the given name and the phone state's number as contact JSON through the communication
     * worker, once per page. If starting the worker throws, the trace is printed and the guard
     * stays set, so it is not retried.
     */
    public void sendUpdateContact(String name) {
        if (!updateContactClicked) {
            updateContactClicked = true;
            ContactManual cm = new ContactManual();
            cm.setName(name);
            cm.setPhone(CalldoradoApplication.getInstance(context).getPhoneState().getPhoneNumber());
            String data = ContactManual.toJson(cm).toString();
            ClogLogger.logDebug(TAG, "Contact manual json: " + data);
            Bundle b = UpgradeUtil.createBundle(context, "contact-manual");
            b.putString("contact-manual-data", data);
            Intent intent = new Intent();
            intent.putExtra("bundle", b);
            intent.putExtra("from", "ContactManualReceiver");
            try {
                CalldoradoCommunicationCoroutineWorker.Companion.startWorker(context, new NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.ContactManual("ContactManualReceiver", data));
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Stores a review event locally, then starts the communication worker to send it. Without an
     * item that has at least one phone, it returns before setting the guard, so it can still
     * succeed after a later update supplies one. Only the first successful call per page does
     * anything.
     */
    public void sendReview(int stars, String message) {
        if (item == null || item.getPhones() == null || item.getPhones().isEmpty()) {
            ClogLogger.logDebug(TAG, "sendReview: no item or phone for the review");
            return;
        }
        if (!reviewClicked) {
            reviewClicked = true;
            ClogLogger.logInfo(TAG, "Inserting review event to DB...!");
            // Setting UTC on the shared static formatter also changes how every other user of
            // EventModel.dateFormat formats dates.
            EventModel.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateTime = EventModel.dateFormat.format(Calendar.getInstance().getTime());
            EventModel.Screen screen;
            // Call types 1, 3, 4, 5 and 6 map to their own screens; any other type, 2 included, is
            // recorded as COMPLETED.
            switch (getCallData(context).getType()) {
                case 1:
                    screen = EventModel.Screen.SEARCH;
                    break;
                case 3:
                    screen = EventModel.Screen.MISSED;
                    break;
                case 4:
                    screen = EventModel.Screen.REDIAL;
                    break;
                case 5:
                    screen = EventModel.Screen.AUTOSUGGEST;
                    break;
                case 6:
                    screen = EventModel.Screen.UNKNOWN;
                    break;
                default:
                    screen = EventModel.Screen.COMPLETED;
                    break;
            }
            // item is set and has at least one phone (checked above). The first phone number is
            // stored with the event.
            EventDatabase.getInstance(context).insertEvent(new EventModel(screen,
                    getCallData(context).isBusiness(),
                    getCallData(context).isIncoming(),
                    getCallData(context).isInContacts(),
                    EventModel.Action.REVIEW,
                    dateTime,
                    item.getDatasourceId(),
                    ((Phone) item.getPhones().get(0)).getRawNumber(),
                    stars,
                    message));

            Intent intent = new Intent();
            intent.putExtras(UpgradeUtil.createBundle(context, "review"));
            intent.putExtra("from", "SendRatingReqReceiver");
            try {
                CalldoradoCommunicationCoroutineWorker.Companion.startWorker(context, new NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.Review("SendRatingReqReceiver"));
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Returns null when there is no search, when number is not a valid index (getItemCount() <=
     * number), or when the cached first item has no addresses. Otherwise it formats the first
     * address of item number; for example, street "Main", number "5", zip "100", city "Town" and
     * country "Land" give "Main 5\n100 Town, Land".
     */
    public String getAddress(int number) {
        if (search != null && search.getItemCount() > number) {
            String addressText = "";
            boolean isThereStreet = false;
            boolean isLocalityThere = false;

            ArrayList<Address> addresses = item.getAddresses();
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = (Address) ((Item) search.getItems().get(number)).getAddresses().get(0);
            if (address.getStreet() != null && !TextUtils.isEmpty(address.getStreet())) {
                addressText = addressText + address.getStreet();
                if (address.getStreetNo() != null && !TextUtils.isEmpty(address.getStreetNo())) {
                    addressText = addressText + " " + address.getStreetNo();
                }
                isThereStreet = true;
            }

            // The zip goes before the city on the same line, and that line starts on a new line
            // when a street came first.
            if (address.getCity() != null && !TextUtils.isEmpty(address.getCity())) {
                isLocalityThere = true;
                if (address.getZip() != null && !TextUtils.isEmpty(address.getZip())) {
                    if (isThereStreet) {
                        addressText = addressText + "\n" + address.getZip() + " " + address.getCity();
                    } else {
                        addressText = addressText + address.getZip() + " " + address.getCity();
                    }
                    isThereStreet = true;
                } else {
                    if (isThereStreet) {
                        addressText = addressText + "\n" + address.getCity();
                    } else {
                        addressText = addressText + address.getCity();
                    }
                }
            }

            // The country follows a city after ", " and follows a street with no city on a new
            // line; street "Main" with country "Land" gives "Main\nLand", and a country alone
            // gives "Land". An address with none of these parts yields an empty string.
            if (address.getCountry() != null && !TextUtils.isEmpty(address.getCountry())) {

                if (isThereStreet) {
                    if (isLocalityThere) {
                        addressText = addressText + ", " + address.getCountry();
                    } else {
                        addressText = addressText + "\n" + address.getCountry();
                    }
                } else {
                    if (isLocalityThere) {
                        addressText = addressText + ", " + address.getCountry();
                    } else {
                        addressText = addressText + address.getCountry();
                    }
                }
            }
            return addressText;
        }
        return null;
    }

    /**
     * Maps each shown card type to its stats event; types without a case, such as 370 or 390, send
     * nothing. The live news event carries the card's topic.
     */
    @Override
    public void onVisible(CardListItem card) {
        switch (card.getType()) {
            case 430:
                StatsReceiver.broadcastStats(context, "aftercall_greetings_card_shown", null);

                break;
            case 300:
                StatsReceiver.broadcastStats(context, "aftercall_call_counter_shown", null);

                break;
            case 310:
                StatsReceiver.broadcastStats(context, "aftercall_weather_card_shown", null);
                weatherCardShownCounter++;
                if (weatherCardShownCounter == 1){
                    StatsReceiver.broadcastStats(context, "aftercall_weather_card_shown_first", null);
                }
                break;
            case 750:
                StatsReceiver.broadcastStats(context, "aftercall_gamezop_card_shown", null);

                break;
            case 730:
                StatsReceiver.broadcastLiveNewsStats(context, "live_news_card_shown", card.getTopic());
                break;
            case 400:
                StatsReceiver.broadcastStats(context, "aftercall_native_card_shown", null);
                break;
            case 740:
                StatsReceiver.broadcastStats(context, "aftercall_alternative_card_shown", null);
                break;
            case 680:
                StatsReceiver.broadcastStats(context, "aftercall_no_answer_card_shown", null);
                break;
            case 320:
                StatsReceiver.broadcastStats(context, "aftercall_address_card_shown", null);
                break;
            default:

                break;
        }
    }
}
