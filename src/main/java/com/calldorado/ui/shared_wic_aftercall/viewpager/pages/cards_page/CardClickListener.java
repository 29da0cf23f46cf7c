/*
 * Routes taps on after-call cards to actions by switching on the card's integer type. Depending on
 * the type, a tap logs, sends click statistics, opens dialogs, starts map, browser or settings
 * activities, passes a number to TelephonyUtil.handleCallClick, shares text, sends a broadcast or
 * records accepted conditions. All state is read from and written to the owning CardsViewPage
 * through one field, including its card list, which a tap can edit in place. The rating flow
 * passes to RatingListener and then ReviewListener, which reach back to the same page through this
 * listener. After either click method runs, the card type is reported to CardInteractionStore.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.calldorado.search.data_models.Phone;
import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.badge.SearchBadge;
import com.calldorado.log.ClogLogger;
import com.calldorado.stats.StatsReceiver;
import unnamed.LocalizedStrings;
import com.calldorado.ui.aftercall.card_list.CardListItem;
import com.calldorado.ui.dialogs.DialogHandler;
import com.calldorado.ui.dialogs.DialogResultListener;
import com.calldorado.ui.settings.SettingsActivity;
import com.calldorado.ui.views.Review;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.TelephonyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Handles taps and share taps for cards built by CardsViewPage, reading that page's fields
 * directly.
 */
class CardClickListener implements CardListItem.CardClickListener {
	/**
	 * The page that owns the cards. Every case reads its context, item, search, cardListItems,
	 * cardNews, favouriteNumber and application object directly, and RatingListener and
	 * ReviewListener reach the page through this same field, so it must be set before any click
	 * arrives.
	 */
	final CardsViewPage cardsPage;

	/**
	 * Keeps only a reference to the page, so later clicks see the page's current field values, not
	 * a copy taken at construction.
	 */
	CardClickListener(CardsViewPage cardsPage) {
		this.cardsPage = cardsPage;
	}

    /**
     * Each case is independent and ends with break, so exactly one branch runs per tap, or none
     * for types without a case.
     */
    @Override
    public void onItemClick(CardListItem card) {
        // Click stats are mostly skipped for manual searches. The alternative and feature card
        // clicks are sent regardless.
        switch (card.getType()) {
            case 390:
                ClogLogger.logDebug("CardsViewPage", "HELPUS");
                if (!cardsPage.getCallData(cardsPage.context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(cardsPage.context, "aftercall_click_helpusimprove");
                }
                // The same manual-search flag passed here also decides whether the click stat
                // above was sent.
                DialogHandler.showContactNameDialog(cardsPage.context, cardsPage.getCallData(cardsPage.context).isManualSearch(), new DialogResultListener() {
                    @Override
                    public void onDialogResult(Dialog dialog, String result) {
                        // A null or empty result leaves the dialog open and sends nothing, because
                        // TextUtils.isEmpty is true for both.
                        if (!TextUtils.isEmpty(result)) {
                            // The dialog is dismissed before the update is sent and before the
                            // thank-you toast is shown.
                            dialog.dismiss();
                            cardsPage.sendUpdateContact(result);
                            Toast.makeText(cardsPage.context, LocalizedStrings.getInstance(cardsPage.context).thankYouMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;

            case 430:
                ClogLogger.logDebug("CardsViewPage", "GREETINGS");
                if (!cardsPage.getCallData(cardsPage.context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(cardsPage.context, "aftercall_click_greetings");
                }
                break;

            case 450:
                ClogLogger.logDebug("CardsViewPage", "RATE");
                // A new Review is made per tap, so each rating flow has its own star count and
                // text, shared by RatingListener and the ReviewListener it later creates.
                Review review = new Review();
                // The listener gets this object so that it can call back into cardsPage for
                // sendReview and the call data.
                DialogHandler.showRatingDialog(cardsPage.context, new RatingListener(this, review));
                break;

            case 350:
                ClogLogger.logDebug("CardsViewPage", "ALTERNATIVEBUSINESS");
                if (!cardsPage.getCallData(cardsPage.context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(cardsPage.context, "aftercall_click_call_ab");
                }
                // The first alternative business card is replaced by its expanded version
                for (int i = 0; i < cardsPage.cardListItems.size(); i++) {
                    if (cardsPage.cardListItems.get(i).getType() == 350) {
                        // The new item carries only type 351 and the tapped card's view. Title,
                        // body and other fields are not copied.
                        CardListItem item = new CardListItem();
                        item.setType(351);
                        item.setView(card.getView());
                        cardsPage.cardListItems.set(i, item);
                        break;
                    }
                }
                break;

            case 460:
                ClogLogger.logDebug("CardsViewPage", "SEARCHONGOOGLE");
                if (!cardsPage.getCallData(cardsPage.context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(cardsPage.context, "aftercall_click_searchongoogle");
                }
                // With item null, no web dialog opens at all, even when search is null.
                if (cardsPage.item != null) {
                    // With no search, the query is the current call's phone number. Otherwise it
                    // is the first phone of item. The value is URL-encoded as UTF-8 before being
                    // added to the query.
                    if (cardsPage.search == null) {
                        // The query is the number held in the application's phone state, not a
                        // value from item.
                        String name = cardsPage.calldoradoApplication.getPhoneState().getPhoneNumber();
                        String encodedName = null;
                        try {
                            // URLEncoder maps a space to "+" and "+" to "%2B", so a number such as
                            // "+1 555" becomes "%2B1+555" and the URL ends in "?q=%2B1+555".
                            encodedName = URLEncoder.encode(name, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            // UTF-8 is a charset every Java platform must support, so this catch
                            // exists only because the checked exception has to be handled.
                            e.printStackTrace();
                        }
                        String baseUrl = "https://www.google.com/search?q=";
                        String url = baseUrl + encodedName;
                        DialogHandler.showWebDialog(cardsPage.context, url);
                    } else if (cardsPage.item != null && cardsPage.item.getPhones() != null && !cardsPage.item.getPhones().isEmpty()) {
                        // Nothing opens when the first phone's raw number is null or empty.
                        if (((Phone) cardsPage.item.getPhones().get(0)).getRawNumber() != null && !TextUtils.isEmpty(((Phone) cardsPage.item.getPhones().get(0)).getRawNumber())) {
                            String phoneNumber = null;
                            try {
                                phoneNumber = URLEncoder.encode(((Phone) cardsPage.item.getPhones().get(0)).getRawNumber(), "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            String baseUrl = "https://www.google.com/search?q=";
                            String url = baseUrl + phoneNumber;
                            DialogHandler.showWebDialog(cardsPage.context, url);
                        }
                    }
                }
                break;
            case 480:
                // The number is handed to handleCallClick only when the context is an Activity.
                // The click stat below is sent either way.
                if (cardsPage.context instanceof Activity) {
                    TelephonyUtil.handleCallClick((Activity) cardsPage.context, cardsPage.getCallData(cardsPage.context).getPhone());
                }
                if (!cardsPage.getCallData(cardsPage.context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(cardsPage.context, "aftercall_click_calllog");
                }
                break;

            case 320:
                ClogLogger.logDebug("CardsViewPage", "ADDRESS");
                if (!cardsPage.getCallData(cardsPage.context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(cardsPage.context, "aftercall_click_maps");
                }
                if (cardsPage.item != null) {
                    ClogLogger.logDebug("CardsViewPage", "item not null");
                    // Starting from an empty string means the country fallback below runs when
                    // item has no addresses.
                    String addressString = "";
                    // When item has no usable address, the map falls back to the translated
                    // country name from the call's country zip code.
                    if (cardsPage.item.getAddresses() != null && !cardsPage.item.getAddresses().isEmpty()) {
                        // Only the address at index 0 is used, as returned by the page's
                        // getAddress.
                        addressString = cardsPage.getAddress(0);
                    }
                    if (!addressString.isEmpty()) {
                        ClogLogger.logDebug("CardsViewPage", "address is not empty");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://maps.google.co.in/maps?q=" + addressString));
                        // Restricted to the maps package. It is started only if that app resolves
                        // the intent, and nothing happens otherwise.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if (mapIntent.resolveActivity(cardsPage.context.getPackageManager()) != null) {
                            cardsPage.startActivity(mapIntent);
                            // The badge is created only after the maps activity was started and
                            // only when the context is an Activity.
                            if(cardsPage.context instanceof Activity) {
                                SearchBadge.create((Activity) cardsPage.context);
                            }
                        }
                    } else {
                        ClogLogger.logDebug("CardsViewPage", "Item is null -Using country from prefix for MAP card");

                        // Without a country zip code on the call data, the tap does nothing beyond
                        // the stat and logs.
                        if (!TextUtils.isEmpty(cardsPage.getCallData(cardsPage.context).getCountryZipCode())){
                            addressString = TelephonyUtil.getCountryLocaleTranslated(cardsPage.context, cardsPage.getCallData(cardsPage.context).getCountryZipCode(), true);

                            // A null or empty translated name also ends the tap with no map
                            // opened.
                            if (addressString != null && !addressString.isEmpty()) {

                                Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://maps.google.co.in/maps?q=" + addressString));
                                mapIntent.setPackage("com.google.android.apps.maps");
                                if (mapIntent.resolveActivity(cardsPage.context.getPackageManager()) != null) {
                                    cardsPage.startActivity(mapIntent);
                                    if(cardsPage.context instanceof Activity) {
                                        SearchBadge.create((Activity) cardsPage.context);
                                    }
                                }
                            }

                        }


                    }
                } else {
                    // The same country fallback as above, used here because item itself is null.
                    ClogLogger.logDebug("CardsViewPage", "Item is null -Using country from prefix for MAP card");

                    if (!TextUtils.isEmpty(cardsPage.getCallData(cardsPage.context).getCountryZipCode())){
                        String addressString = TelephonyUtil.getCountryLocaleTranslated(cardsPage.context, cardsPage.getCallData(cardsPage.context).getCountryZipCode(), true);

                        if (addressString != null && !addressString.isEmpty()) {
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://maps.google.co.in/maps?q=" + addressString));
                            mapIntent.setPackage("com.google.android.apps.maps");

                            if (mapIntent.resolveActivity(cardsPage.context.getPackageManager()) != null) {
                                cardsPage.startActivity(mapIntent);
                                if(cardsPage.context instanceof Activity) {
                                    SearchBadge.create((Activity) cardsPage.context);
                                }
                            }

                        }
                    }

                }
                break;

            case 490:
                if (!cardsPage.getCallData(cardsPage.context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(cardsPage.context, "aftercall_click_news");
                }
                // The browser is opened only when the page holds a news card with a non-null link.
                // Otherwise only the stat is sent.
                if (cardsPage.cardNews != null && cardsPage.cardNews.getLink() != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cardsPage.cardNews.getLink()));
                    cardsPage.startActivity(browserIntent);
                    if(cardsPage.context instanceof Activity) {
                        SearchBadge.create((Activity) cardsPage.context);
                    }
                }
                break;

            case 670:
                if (!cardsPage.getCallData(cardsPage.context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(cardsPage.context, "aftercall_click_favourite");
                }
                if (cardsPage.context instanceof Activity) {
                    // Dials the page's stored favourite number, and only when the context is an
                    // Activity.
                    TelephonyUtil.handleCallClick((Activity) cardsPage.context, cardsPage.favouriteNumber);
                }
                break;
            case 300:
                ClogLogger.logDebug("CardsViewPage", "CALLINFO");
                if (!cardsPage.getCallData(cardsPage.context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(cardsPage.context, "aftercall_click_call_counter");
                }
                break;

            case 740:
                StatsReceiver.broadCastAfterCallClickEvent(cardsPage.context, "aftercall_alternative_card_clicked");
                // Conditions are only accepted for state 1, the non-silent alternative card.
                // commit() writes the opt-in flag synchronously before continuing.
                if (cardsPage.calldoradoApplication.getConfigs().getAftercallConfig().getMessageAlternativeAC() == 1) {
                    // Both config flags are set before the conditions map is built and passed on,
                    // so they are already true when acceptConditions runs.
                    cardsPage.calldoradoApplication.getConfigs().getAftercallConfig().setHasAlternativeACBeenAccepted(true);
                    cardsPage.calldoradoApplication.getConfigs().getPermissionsConfig().setConditionsAccepted(true);
                    // The map marks both the EULA and the privacy policy as accepted in one call.
                    HashMap<Calldorado.Condition, Boolean> map = new HashMap<>();
                    map.put(Calldorado.Condition.EULA, true);
                    map.put(Calldorado.Condition.PRIVACY_POLICY, true);
                    Calldorado.acceptConditions(cardsPage.context, map);
                    cardsPage.context.getSharedPreferences("optin_prefs", Context.MODE_PRIVATE).edit().putBoolean("optin_eula_accepted", true).commit();
                    // The analytics event is sent after the preference write, with an empty extra
                    // value.
                    IntentUtil.sendFirebaseEventIfPossible(cardsPage.context, "WB_User_EULA_Accepted", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "");
                }
                break;
            case 310:
                ClogLogger.logDebug("CardsViewPage", "WEATHERINFO");
                if (!cardsPage.getCallData(cardsPage.context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(cardsPage.context, "aftercall_click_weather");
                }
                break;
            case 370:
                ClogLogger.logDebug("CardsViewPage", "WARN");
                if (!cardsPage.getCallData(cardsPage.context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(cardsPage.context, "aftercall_click_warnyourfriends");
                }
                String phoneNumber;
                // Uses the first phone of item when present, otherwise the call's phone. It
                // replaces "###" in the share text with it.
                if (cardsPage.item != null && cardsPage.item.getPhones() != null && !cardsPage.item.getPhones().isEmpty() && cardsPage.item.getPhones().get(0) != null) {
                    phoneNumber = ((Phone) cardsPage.item.getPhones().get(0)).getRawNumber();
                } else {
                    phoneNumber = cardsPage.getCallData(cardsPage.context).getPhone();
                }
                IntentUtil.shareIntent(cardsPage.context, LocalizedStrings.getInstance(cardsPage.context).warnShareSubject,
                        LocalizedStrings.getInstance(cardsPage.context).warnShareText.replace("###", phoneNumber) + " " + IntentUtil.getGooglePlayUrl(cardsPage.context.getPackageName()));
                break;
            case 380:
                ClogLogger.logDebug("CardsViewPage", "BANNERFREE");
                if (!cardsPage.getCallData(cardsPage.context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(cardsPage.context, "aftercall_click_gopremium");
                }
                // The broadcast carries a fixed action string and a boolean extra that receivers
                // can read.
                Intent bannerFreeIntent = new Intent("com.ciamedia.caller.id.OPEN_BANNERFREE_FROM_CALLDORADO");
                // The broadcast is limited to this app's own package. From Android O on, implicit
                // broadcasts do not reach manifest receivers, so it is sent to matching receiver
                // components explicitly.
                bannerFreeIntent.setPackage(cardsPage.context.getPackageName());
                bannerFreeIntent.putExtra("fromCalldorado", true);
                // Build.VERSION_CODES.O is API level 26, where the explicit-component path starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    IntentUtil.broadcastToMatchingReceiverComponents(cardsPage.context, bannerFreeIntent);
                } else {
                    cardsPage.context.sendBroadcast(bannerFreeIntent);
                }
                break;
            case 520:
                if (!cardsPage.getCallData(cardsPage.context).isManualSearch()) {
                    StatsReceiver.broadCastAfterCallClickEvent(cardsPage.context, "aftercall_click_quotes");
                }
                break;
            case 440:
                ClogLogger.logDebug("CardsViewPage", "REMINDER");
                // Setting a reminder only logs the chosen time in milliseconds. Cancelling runs no
                // code.
                DialogHandler.showReminderDialog(cardsPage.context, new DialogHandler.ReminderCallback() {
                    @Override
                    public void onReminderSet(long millis) {
                        ClogLogger.logDebug("CardsViewPage", "millis " + millis);

                    }

                    @Override
                    public void onReminderCancelled() {

                    }
                });
                break;
            // This type only logs. No stat is sent and no action is taken.
            case 400:
                ClogLogger.logDebug("CardsViewPage", "NATIVE_ACTION");
                break;
            case 720:
                StatsReceiver.broadCastAfterCallClickEvent(cardsPage.context, "aftercall_click_feature");
                Intent settingsIntent = new Intent(cardsPage.context, SettingsActivity.class);
                settingsIntent.putExtra("FromFeature", "FromFeature");
                // NEW_TASK starts the activity in its own task, CLEAR_TOP reuses an existing
                // SettingsActivity and finishes activities above it, and EXCLUDE_FROM_RECENTS
                // keeps the task out of the recents list.
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // The "FromFeature" extra set above is the only data passed to the settings
                // screen.
                cardsPage.startActivity(settingsIntent);
                // Storing -1 marks the feature card as clicked.
                CalldoradoApplication.getInstance(cardsPage.context).getConfigs().getAftercallConfig().setAftercallSavedTimer(-1L);
                break;
        }
        // Every click is recorded, including types with no case above.
        CardInteractionStore.getInstance(cardsPage.context).reportInteraction(card.getType());
    }


    /**
     * The share overload does no per-type action except the weather case. It passes title and body
     * to the page's handleShare.
     */
    @Override
    public void onItemClick(CardListItem card, boolean onTheRight) {
        String cTitle = card.getTitle();
        String cBodyText = card.getBodyText();
        // Weather cards are shared under the fixed title "Weather", with their title and body
        // joined as the text.
        if (card.getType() == 310) {
            cTitle = "Weather";
            // For example, a weather card titled "Sunny" with body "21°" is shared as "Sunny\n21°"
            // under the title "Weather".
            cBodyText = card.getTitle() + "\n" + card.getBodyText();
        }
        cardsPage.handleShare(cTitle, cBodyText);
        // Share taps are reported under the same card type as ordinary taps, so the store cannot
        // tell the two apart.
        CardInteractionStore.getInstance(cardsPage.context).reportInteraction(card.getType());
    }
}
