/*
 * Turns taps on the page's cards into actions, choosing the action by each card's integer type
 * code: opening a maps search, placing a call, opening a news link, showing a web search, a name
 * dialog, a reminder dialog or a rating dialog, sharing text, or sending a broadcast. Every action
 * reads the owning page's fields at tap time, and type 350 also rewrites an entry in the page's
 * card list. Each tap ends in one trackCardClick call with the tapped card's type. Share taps
 * build a subject and text, hand them to the page, and are tracked the same way.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.search.data_models.Phone;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.TelephonyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.RatingHolder;
import unnamed.CardItem;
import unnamed.CardEventTracker;
import unnamed.AdsDialogStrings;
import unnamed.DialogHelper;
import unnamed.ContactNameListener;

/**
 * Handles clicks and shares for cards built by CardsViewPage. It reads the page's fields directly,
 * so it acts on the page's current state at click time.
 */
class CardActionHandler implements CardItem.CardClickListener {
    /**
     * The single page this handler serves. Every case reads its context, item, search, call data
     * and card list through this reference, so nothing is cached in the handler.
     */
    final CardsViewPage cardsPage;

    CardActionHandler(CardsViewPage cardsPage) {
        this.cardsPage = cardsPage;
    }

    @Override
    public void onCardClicked(CardItem cardItem) {
        // Types with no case go to default and are still tracked below. Several cases only log
        // before being tracked.
        switch (cardItem.getType()) {
            case 300:
                ALog.INSTANCE.d("CardsViewPage", "CALLINFO");
                break;
            case 310:
                ALog.INSTANCE.d("CardsViewPage", "WEATHERINFO");
                break;
            case 350:
                ALog.INSTANCE.d("CardsViewPage", "ALTERNATIVEBUSINESS");
                // The first 350 card is swapped for a 351 card that keeps the same view. This case
                // returns early and tracks its own click, so it is counted once.
                for (int i = 0; i < cardsPage.cardListItems.size(); i++) {
                    // Only the first match in list order is replaced. For example, list types
                    // [300, 350, 350] become [300, 351, 350].
                    if (cardsPage.cardListItems.get(i).getType() == 350) {
                        CardItem alternateCard = new CardItem();
                        alternateCard.setType(351);
                        alternateCard.setView(cardItem.getView());
                        // set replaces in place, so the list keeps its size and every other card
                        // keeps its position.
                        cardsPage.cardListItems.set(i, alternateCard);
                        break;
                    }
                }
                // This tracks the tapped card's own type, read from cardItem and not from the
                // replacement, so it reports 350.
                CardEventTracker.getInstance(cardsPage.context)
                        .trackCardClick(cardItem.getType());
                return;
            case 320:
                ALog.INSTANCE.d("CardsViewPage", "ADDRESS");
                // A null item skips straight to the country lookup below.
                if (cardsPage.item != null) {
                    ALog.INSTANCE.d("CardsViewPage", "item not null");
                    String address = "";
                    // getAddress(0) is called only when the list has at least one entry. Otherwise
                    // address stays empty and the fallback runs.
                    if (cardsPage.item.getAddresses() != null && !cardsPage.item.getAddresses().isEmpty()) {
                        address = cardsPage.getAddress(0);
                    }

                    if (!address.isEmpty()) {
                        ALog.INSTANCE.d("CardsViewPage", "address is not empty");
                        Uri gmmIntentUri = Uri.parse("https://maps.google.co.in/maps?q=" + address);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // Restricted to the maps app package. The resolve check skips the launch
                        // when that app is not installed, instead of letting startActivity fail.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if (mapIntent.resolveActivity(cardsPage.context.getPackageManager()) != null) {
                            // The application is told an external app is opening just before the
                            // launch, and only when the launch will happen.
                            cardsPage.calldoradoApplication.onExternalAppOpened();
                            cardsPage.startActivity(mapIntent);
                        }
                        // This break happens only for a non-empty address. Otherwise control falls
                        // through to the country lookup from the number prefix.
                        break;
                    }
                }
                // This line is reached both when item is null and when the item has no usable
                // address.
                ALog.INSTANCE.d("CardsViewPage", "Item is null -Using country from prefix for MAP card");
                // The call data is fetched again for the lookup. An empty or null zip code skips
                // the map launch entirely.
                if (!TextUtils.isEmpty(cardsPage.getCallData(cardsPage.context).getCountryZipCode())) {
                    String countryFromPipePrefix = TelephonyUtil.getCountryLocaleTranslated(cardsPage.context, cardsPage.getCallData(cardsPage.context).
                            getCountryZipCode(), true);
                    // A null or empty translated country also skips the launch, so this card can
                    // end with no visible action.
                    if (countryFromPipePrefix != null && !countryFromPipePrefix.isEmpty()) {
                        Uri googleMapsIntent = Uri.parse("https://maps.google.co.in/maps?q=" + countryFromPipePrefix);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, googleMapsIntent);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if (mapIntent.resolveActivity(cardsPage.context.getPackageManager()) != null) {
                            cardsPage.calldoradoApplication.onExternalAppOpened();
                            cardsPage.startActivity(mapIntent);
                        }
                    }
                }
                break;
            case 670:
                // handleCallClick needs an Activity. From any other context the tap does nothing,
                // but it is still tracked.
                if (cardsPage.context instanceof Activity) {
                    // Calls the page's stored favourite number, not the number of the current
                    // call.
                    TelephonyUtil.handleCallClick((Activity) cardsPage.context, cardsPage.favouriteNumber);
                }
                break;
            case 490:

                // Both the news object and its link must be present. The intent is not tied to a
                // package, so any app that handles ACTION_VIEW for the link may open it.
                if (cardsPage.cardNews != null && cardsPage.cardNews.getLink() != null) {
                    Intent newsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cardsPage.cardNews.getLink()));
                    cardsPage.startActivity(newsIntent);
                }
                break;
            case 480:
                if (cardsPage.context instanceof Activity) {
                    // Calls the number from the page's current call data.
                    TelephonyUtil.handleCallClick((Activity) cardsPage.context, cardsPage.getCallData(cardsPage.context).getPhone());
                }
                break;
            case 460:
                ALog.INSTANCE.d("CardsViewPage", "SEARCHONGOOGLE");
                // With a null item nothing is shown in either branch.
                if (cardsPage.item != null) {
                    // Without a search, the web query uses the last call's number. With a search,
                    // it uses the item's first phone, and only when that phone is non-empty.
                    if (cardsPage.search == null) {
                        String manualEntry = cardsPage.calldoradoApplication.getLastCallInfo().getPhoneNumber();
                        String encodedmanualEntry = null;
                        try {
                            // UTF-8 is a charset every Java runtime must support, so the catch is
                            // not reached in practice. Encoding turns "+1 555" into "%2B1+555",
                            // which keeps the query valid.
                            encodedmanualEntry = URLEncoder.encode(manualEntry,
                                    "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String googleSearchUrl = "https://www.google.com/search?q=" + encodedmanualEntry;
                        DialogHelper.showWebPage(cardsPage.context, googleSearchUrl);

                    } else {
                        if (!(cardsPage.item == null || cardsPage.item.getPhones() == null || cardsPage.item.getPhones().isEmpty() || ((Phone) cardsPage.item.getPhones().get(0)).getNumber() == null)) {
                            // The first phone is cast to Phone, so the item's phone list is
                            // expected to hold Phone objects.
                            if (!TextUtils.isEmpty(((Phone) cardsPage.item.getPhones().get(0)).getNumber())) {
                                String encoded = null;
                                try {
                                    encoded = URLEncoder.encode(((Phone) cardsPage.item.getPhones().get(0)).getNumber(),
                                            "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                String googleSearchUrl = "https://www.google.com/search?q=" + encoded;
                                DialogHelper.showWebPage(cardsPage.context, googleSearchUrl);
                            }
                        }
                    }
                }
                break;

            case 390:
                ALog.INSTANCE.d("CardsViewPage", "HELPUS");
                // The name is sent only when it is non-empty. The dialog stays open on empty
                // input.
                DialogHelper.showTextInputDialog(cardsPage.context, cardsPage.getCallData(cardsPage.context).
                        isManualSearch(), new ContactNameListener() {
                    @Override
                    public void onNameEntered(Dialog dialog, String contactName) {
                        if (!TextUtils.isEmpty(contactName)) {
                            dialog.dismiss();
                            // The contact update runs before the thank-you toast. Both happen only
                            // after the dialog is dismissed.
                            cardsPage.sendUpdateContact(contactName);
                            Toast.makeText(cardsPage.context, AdsDialogStrings.getInstance(cardsPage.context)
                                    .thankYouMessage, Toast
                                    .LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case 370:
                ALog.INSTANCE.d("CardsViewPage", "WARN");
                String number;
                // The share text uses the item's first phone when there is one, falling back to
                // the call's number. "###" in the text is replaced by that number.
                if (cardsPage.item != null && cardsPage.item.getPhones() != null && !cardsPage.item.getPhones().isEmpty() &&
                        cardsPage.item.getPhones().get(0) != null && ((Phone) cardsPage.item.getPhones().get(0)).getNumber() != null) {
                    number = ((Phone) cardsPage.item.getPhones().get(0)).getNumber();
                } else {
                    number = cardsPage.getCallData(cardsPage.context).getPhone();
                }
                // For example, with shareSpamText "Number ### is spam" and number "123", the text
                // becomes "Number 123 is spam" followed by a space and the store URL for this
                // app's package.
                IntentUtil.shareIntent(cardsPage.context, AdsDialogStrings.getInstance(cardsPage.context).shareSubject,
                        AdsDialogStrings.getInstance(cardsPage.context).shareSpamText
                                .replace("###", number) + " " + IntentUtil.getGooglePlayUrl(cardsPage.context.getPackageName()));
                break;
            case 380:
                ALog.INSTANCE.d("CardsViewPage", "BANNERFREE");
                // The broadcast is limited to this app's own package.
                Intent bannerFreeIntent = new Intent("com.ciamedia.caller.id.OPEN_BANNERFREE_FROM_CALLDORADO");
                bannerFreeIntent.setPackage(cardsPage.context.getPackageName());
                // The receiver gets the boolean extra "fromCalldorado" set to true.
                bannerFreeIntent.putExtra("fromCalldorado", true);
                IntentUtil.broadcastToMatchingReceiverComponents(cardsPage.context, bannerFreeIntent);
                break;
            case 400:
                ALog.INSTANCE.d("CardsViewPage", "NATIVE_ACTION");
                break;
            case 430:
                ALog.INSTANCE.d("CardsViewPage", "GREETINGS");
                break;
            case 440:
                ALog.INSTANCE.d("CardsViewPage", "REMINDER");
                // The selected time arrives in milliseconds and is only logged. Cancelling has no
                // effect beyond closing the dialog.
                DialogHelper.showReminderDialog(cardsPage.context, new DialogHelper.ReminderListener() {
                            @Override
                            public void onOptionSelected(long millis) {
                                ALog.INSTANCE.d("CardsViewPage", "millis " + millis);
                            }

                            @Override
                            public void onCancelled() {
                            }
                        }
                );
                break;
            case 450:
                ALog.INSTANCE.d("CardsViewPage", "RATE");
                // A fresh holder is made for each tap, so every rating dialog gets its own holder.
                // It is passed with this handler to CardRatingListener.
                RatingHolder ratingHolder = new RatingHolder();
                DialogHelper.showRatingDialog(cardsPage.context, new CardRatingListener(this, ratingHolder));
                break;
            // Unknown types take no action but still reach the tracking call.
            default:
                break;
        }
        // Every click except 350, which returns early above, is tracked once here.
        CardEventTracker.getInstance(cardsPage.context)
                .trackCardClick(cardItem.getType());
    }

    @Override
    public void onShareClicked(CardItem cardItem, boolean isWeatherCard) {
        // By default the card's title becomes the share subject and its body becomes the share
        // text.
        String title = cardItem.getTitle();
        String description = cardItem.getBody();
        // Weather shares use a fixed subject. The card's title and body are joined as the text.
        if (cardItem.getType() == 310) {
            title = "Weather";
            description = cardItem.getTitle() + "\n" + cardItem.getBody();
        }
        // The page builds and sends the actual share from the subject and text.
        cardsPage.handleShare(title, description);
        // A share is recorded through the same trackCardClick call as a tap, with the card's type.
        CardEventTracker.getInstance(cardsPage.context)
                .trackCardClick(cardItem.getType());
    }

}
