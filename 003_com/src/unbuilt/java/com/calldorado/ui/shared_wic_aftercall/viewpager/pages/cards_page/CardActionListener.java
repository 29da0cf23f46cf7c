/*
 * Turns taps on after-call cards into actions and forwards card share requests from the cards
 * page. Every branch reads and writes state owned by the page: its context, call data, search item
 * and search, news card, favourite number and card list. A click runs the case for its card type,
 * which often sends a stats event, shows a dialog or starts an external intent. It then records
 * the click in the interaction store. A share request builds a title and body, hands them to the
 * page's share handler and records the interaction the same way.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.badge.SearchBadge;
import com.calldorado.search.data_models.Address;
import com.calldorado.ui.dialogs.DialogHandler;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.TelephonyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import unnamed.CardInteractionStore;
import unnamed.CardListItem;
import unnamed.DialogActionListener;
import unnamed.LocalizedStrings;
import unnamed.Review;

/**
 * Handles clicks on cards and share actions for CardsViewPage. Every click is recorded in
 * CardInteractionStore after the switch, including card types that have no case.
 */
class CardActionListener implements CardListItem.CardListener {

    /**
     * The page this listener acts for; the listener keeps no state of its own, so every result
     * depends on the page's fields at the moment of the click.
     */
    final CardsViewPage cardsViewPage;

    /**
     * Takes the page as its single dependency; it must not be null, because every callback
     * dereferences it straight away.
     */
    CardActionListener(CardsViewPage cardsViewPage) {
        this.cardsViewPage = cardsViewPage;
    }

    /**
     * Picks the action by the card's integer type; a type with no case, such as 351, does nothing
     * in the switch but is still recorded after it.
     */
    @Override
    public void onCardClick(CardListItem card) {
        switch (card.getType()) {
            case 370: {
                ALog.INSTANCE.d("CardsViewPage", "WARN");
                
                // Stats events are only dispatched when the call data is not a manual search, so
                // results opened from a manual lookup are left out of click statistics. The same
                // guard repeats in most cases below.
                if (!cardsViewPage.getCallData(cardsViewPage.context).isManualSearch()) {
                    CalldoradoStats.dispatchCDOEvent(cardsViewPage.context, "aftercall_click_warnyourfriends");
                }
                
                String phoneNumber;
                // Uses the search item's first phone and falls back to the call data number. The
                // shared text has its "###" placeholder replaced by that number.
                if(cardsViewPage.item != null && cardsViewPage.item.getPhones() != null && !cardsViewPage.item.getPhones().isEmpty() && cardsViewPage.item.getPhones().get(0) != null) {
                    phoneNumber = cardsViewPage.item.getPhones().get(0).getRawNumber();
                } else {
                    phoneNumber = cardsViewPage.getCallData(cardsViewPage.context).getPhone();
                }

                // The subject and text come from the localized strings. For example, a template
                // "Call from ###" and the number 12345 give "Call from 12345", then a space, then
                // the URL IntentUtil builds from this app's package name.
                IntentUtil.shareIntent(
                        cardsViewPage.context,
                        LocalizedStrings.getInstance(cardsViewPage.context).warnFriendsSubject,
                        LocalizedStrings.getInstance(cardsViewPage.context)
                                .warnFriendsShareText
                                .replace("###", phoneNumber)
                                + " "
                                + IntentUtil.getGooglePlayUrl(cardsViewPage.context.getPackageName())
                );
                break;
            }
            case 300: {
                // Logs and maybe dispatches a stats event, with no other action.
                ALog.INSTANCE.d("CardsViewPage", "CALLINFO");
                
                if (!cardsViewPage.getCallData(cardsViewPage.context).isManualSearch()) {
                    CalldoradoStats.dispatchCDOEvent(cardsViewPage.context, "aftercall_click_call_counter");
                }
                
                break;
            }
            case 390: {
                ALog.INSTANCE.d("CardsViewPage", "HELPUS");
                
                if (!cardsViewPage.getCallData(cardsViewPage.context).isManualSearch()) {
                    CalldoradoStats.dispatchCDOEvent(cardsViewPage.context, "aftercall_click_helpusimprove");
                }
                
                // The manual-search flag is passed to the dialog as well as used for the stats
                // guard above.
                DialogHandler.showHelpUsDialog(cardsViewPage.context, cardsViewPage.getCallData(cardsViewPage.context).isManualSearch(), new DialogActionListener() {
                    @Override
                    public void onDialogAction(Dialog dialog, String msg) {
                        // An empty message leaves the dialog open and sends nothing.
                        if (!TextUtils.isEmpty(msg)) {
                            dialog.dismiss();
                            // The typed message goes to the page's sendUpdateContact, and the
                            // dialog is dismissed before it is sent.
                            cardsViewPage.sendUpdateContact(msg);
                            Toast.makeText(cardsViewPage.context, LocalizedStrings.getInstance(cardsViewPage.context).feedbackSentMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            }
            case 400: {
                // Only logged; the click is still recorded after the switch.
                ALog.INSTANCE.d("CardsViewPage", "NATIVE_ACTION");
                
                break;
            }
            case 490: {
                // Needs both the news card and its link; without them the tap opens nothing but is
                // still recorded.
                if (cardsViewPage.cardNews != null && cardsViewPage.cardNews.getLink() != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cardsViewPage.cardNews.getLink()));
                    cardsViewPage.startActivity(browserIntent);

                    if (cardsViewPage.context instanceof Activity) {
                        // The badge is only created when the page's context is an Activity,
                        // because SearchBadge.create needs one.
                        SearchBadge.create((Activity) cardsViewPage.context);
                    }
                }
                break;
            }
            case 440: {
                ALog.INSTANCE.d("CardsViewPage", "REMINDER");
                // The reminder time is only logged, and a cancel has no effect, so this dialog
                // does not change any page state.
                DialogHandler.showReminderDialog(cardsViewPage.context, new DialogHandler.ReminderCallback() {
                    @Override
                    public void onReminderSet(long time) {
                        ALog.INSTANCE.d("CardsViewPage", "millis " + time);
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
                break;
            }
            case 520: {
                
                if (!cardsViewPage.getCallData(cardsViewPage.context).isManualSearch()) {
                    CalldoradoStats.dispatchCDOEvent(cardsViewPage.context, "aftercall_click_quotes");
                }
                
                break;
            }
            case 320: {
                ALog.INSTANCE.d("CardsViewPage", "ADDRESS");
                
                if (!cardsViewPage.getCallData(cardsViewPage.context).isManualSearch()) {
                    CalldoradoStats.dispatchCDOEvent(cardsViewPage.context, "aftercall_click_maps");
                }

                // A null item skips this block and goes straight to the country lookup below.
                if (cardsViewPage.item != null) {
                    ALog.INSTANCE.d("CardsViewPage", "item not null");
                    ArrayList<Address> addresses = null;

                    String addressLine = "";
                    if (cardsViewPage.item != null) {
                        addresses = cardsViewPage.item.getAddresses();
                    }
                    if (addresses != null && !addresses.isEmpty()) {
                        // Reads the formatted line of the first address from the page, so only the
                        // first address is ever shown on the map.
                        addressLine = cardsViewPage.getAddress(0);
                    }

                    // An address takes the user to the maps app and exits this case. Without an
                    // address line, the code falls through to the country lookup below.
                    if (!addressLine.isEmpty()) {
                        ALog.INSTANCE.d("CardsViewPage", "address is not empty");
                        // The address line becomes the q query of the maps URL.
                        String uriAddress = "https://maps.google.co.in/maps?q=" + addressLine;
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriAddress));
                        mapIntent.setPackage("com.google.android.apps.maps");
                        // Nothing opens if no maps app can handle the intent.
                        if (mapIntent.resolveActivity(cardsViewPage.context.getPackageManager()) != null) {
                            // Tells the application an external activity is starting before it is
                            // launched.
                            cardsViewPage.calldoradoApplication.onExternalActivityStarted();
                            cardsViewPage.startActivity(mapIntent);
                            if (cardsViewPage.context instanceof Activity) {
                                SearchBadge.create((Activity) cardsViewPage.context);
                            }
                        }
                        // Once an address line exists this break leaves the switch, so the country
                        // fallback is skipped even when no maps app resolved the intent.
                        break;
                    }
                }
                // No address known: show the caller's country on the map instead
                ALog.INSTANCE.d("CardsViewPage", "Item is null -Using country from prefix for MAP card");
                if (!TextUtils.isEmpty(cardsViewPage.getCallData(cardsViewPage.context).getCountryZipCode())) {
                    // The country zip code from the call data is turned into a translated country
                    // name, and that name becomes the map query.
                    String country = TelephonyUtil.getCountryLocaleTranslated(cardsViewPage.context, cardsViewPage.getCallData(cardsViewPage.context).getCountryZipCode(), true);
                    if (country != null && !country.isEmpty()) {
                        String uriAddress = "https://maps.google.co.in/maps?q=" + country;
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriAddress));
                        mapIntent.setPackage("com.google.android.apps.maps");
                        // As in the address branch, nothing starts when the package manager finds
                        // no activity for the maps intent.
                        if (mapIntent.resolveActivity(cardsViewPage.context.getPackageManager()) != null) {
                            cardsViewPage.calldoradoApplication.onExternalActivityStarted();
                            cardsViewPage.startActivity(mapIntent);
                            if (cardsViewPage.context instanceof Activity) {
                                SearchBadge.create((Activity) cardsViewPage.context);
                            }
                        }
                    }
                }
                break;
            }
            case 460: {
                ALog.INSTANCE.d("CardsViewPage", "SEARCHONGOOGLE");
                
                if (!cardsViewPage.getCallData(cardsViewPage.context).isManualSearch()) {
                    CalldoradoStats.dispatchCDOEvent(cardsViewPage.context, "aftercall_click_searchongoogle");
                }
                // A null item ends this case with no dialog.
                if (cardsViewPage.item != null) {
                    // With no search, it searches for the current call's number. Otherwise it
                    // needs the item's first raw number to be non-empty. The number is URL-encoded
                    // as UTF-8 before it goes into the query.
                    if(cardsViewPage.search == null) {
                        // This branch takes the number from the application's call info rather
                        // than from the page's call data.
                        String phone = cardsViewPage.calldoradoApplication.getCallInfo().getPhoneNumber();
                        String encoded = null;
                        String searchUri = null;
                        try {
                            encoded = URLEncoder.encode(phone, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // For example, "+1 555" is encoded to "%2B1+555", because URLEncoder turns
                        // '+' into "%2B" and a space into '+'.
                        searchUri = "https://www.google.com/search?q=" + encoded;
                        DialogHandler.showSearchDialog(cardsViewPage.context, searchUri);
                    } else if (cardsViewPage.item != null && cardsViewPage.item.getPhones() != null
                            && !cardsViewPage.item.getPhones().isEmpty()
                            && cardsViewPage.item.getPhones().get(0).getRawNumber() != null
                            && !TextUtils.isEmpty(cardsViewPage.item.getPhones().get(0).getRawNumber())) {
                        String encoded = null;
                        String searchUri = null;
                        try {
                            encoded = URLEncoder.encode(cardsViewPage.item.getPhones().get(0).getRawNumber(), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        searchUri = "https://www.google.com/search?q=" + encoded;
                        // The search dialog receives the full search URL, not the bare number.
                        DialogHandler.showSearchDialog(cardsViewPage.context, searchUri);
                    }
                }
                break;
            }
            case 430: {
                ALog.INSTANCE.d("CardsViewPage", "GREETINGS");
                
                if (!cardsViewPage.getCallData(cardsViewPage.context).isManualSearch()) {
                    CalldoradoStats.dispatchCDOEvent(cardsViewPage.context, "aftercall_click_greetings");
                }
                
                break;
            }
            case 450: {
                ALog.INSTANCE.d("CardsViewPage", "RATE");
                // A new Review is made for each tap and handed, with this listener, to the rating
                // listener that receives the dialog's result.
                Review review = new Review();
                DialogHandler.showRatingDialog(cardsViewPage.context, new CardRatingListener(this, review));
                break;
            }
            case 380: {
                ALog.INSTANCE.d("CardsViewPage", "BANNERFREE");
                
                if (!cardsViewPage.getCallData(cardsViewPage.context).isManualSearch()) {
                    CalldoradoStats.dispatchCDOEvent(cardsViewPage.context, "aftercall_click_gopremium");
                }
                
                Intent openFromCalldorado = new Intent("com.ciamedia.caller.id.OPEN_BANNERFREE_FROM_CALLDORADO");
                // Limited to this app's own package, so only matching receivers inside the app get
                // the broadcast.
                openFromCalldorado.setPackage(cardsViewPage.context.getPackageName());
                openFromCalldorado.putExtra("fromCalldorado", true);
                // Sends the broadcast through IntentUtil, which targets the receiver components
                // matching this intent rather than starting an activity.
                IntentUtil.broadcastToMatchingReceiverComponents(cardsViewPage.context, openFromCalldorado);
                break;
            }
            case 310: {
                ALog.INSTANCE.d("CardsViewPage", "WEATHERINFO");

                if (!cardsViewPage.getCallData(cardsViewPage.context).isManualSearch()) {
                    CalldoradoStats.dispatchCDOEvent(cardsViewPage.context, "aftercall_click_weather");
                }

                break;
            }
            case 350: {
                ALog.INSTANCE.d("CardsViewPage", "ALTERNATIVEBUSINESS");
                
                if (!cardsViewPage.getCallData(cardsViewPage.context).isManualSearch()) {
                    CalldoradoStats.dispatchCDOEvent(cardsViewPage.context, "aftercall_click_call_ab");
                }

                // Replace the first alternative business card with its clicked state
                for (int i = 0; i < cardsViewPage.cardListItems.size(); i++) {
                    CardListItem item = cardsViewPage.cardListItems.get(i);
                    if (item.getType() == 350) {
                        CardListItem newCard = new CardListItem();

                        newCard.setType(351);

                        newCard.setView(card.getView());

                        // The new card replaces the old one in place at the same index, so the
                        // list keeps its size and order.
                        cardsViewPage.cardListItems.set(i, newCard);

                        break;
                    }

                }

            }

            // This break ends the type 350 case; it sits outside that case's braces.
            break;
            case 480: {
                if (cardsViewPage.context instanceof Activity) {
                    // Dials the call data's phone number, only when the context is an Activity;
                    // the stats event below is sent either way.
                    TelephonyUtil.handleCallClick((Activity) cardsViewPage.context, cardsViewPage.getCallData(cardsViewPage.context).getPhone());
                }
                if (!cardsViewPage.getCallData(cardsViewPage.context).isManualSearch()) {
                    CalldoradoStats.dispatchCDOEvent(cardsViewPage.context, "aftercall_click_calllog");
                }
                break;

            }
            case 670: {
                if (!cardsViewPage.getCallData(cardsViewPage.context).isManualSearch()) {
                    CalldoradoStats.dispatchCDOEvent(cardsViewPage.context, "aftercall_click_favourite");
                }
                if (cardsViewPage.context instanceof Activity) {
                    // favouriteNumber is set when the favourite card is built in addCards.
                    TelephonyUtil.handleCallClick((Activity) cardsViewPage.context, cardsViewPage.favouriteNumber);
                }
                break;

            }
        }
        // Each path through the switch, including the early break in the map case, reaches this
        // line, so every tap that returns normally is counted by card type.
        CardInteractionStore.getInstance(cardsViewPage.context).recordInteraction(card.getType());
    }

    /**
     * Builds a title and body from the card and passes them to the page's share handler. The
     * collapsed flag does not change what is shared.
     */
    @Override
    public void onCardStateChanged(CardListItem cardListItem, boolean collapsed) {
        String title = cardListItem.getTitle();
        String body = cardListItem.getBodyText();
        // For the card of type 310 the title is fixed and the old title moves into the body. For
        // example, title "Sunny" and body "20°" become "Weather" and "Sunny\n20°".
        if (cardListItem.getType() == 310) {
            title = "Weather";
            body = cardListItem.getTitle() + "\n" + cardListItem.getBodyText();
        }
        cardsViewPage.handleShare(title, body);
        // Share actions are recorded in the same store and under the same card type as clicks, so
        // both raise the same interaction count.
        CardInteractionStore.getInstance(cardsViewPage.context).recordInteraction(cardListItem.getType());

    }
}
