/*
 * Dispatches taps on the activity's cards by their numeric type and shows an info popup when a
 * card's info part is tapped. Most branches first broadcast a click event whose name starts with
 * search_ or aftercall_ depending on the activity's isSearchMode flag. They then act: open a map,
 * an email composer, a share chooser or a web dialog, launch this app's own launch activity,
 * broadcast to the host package, place a call, or open a dialog whose callback is
 * CallerIdActivity$13$1, $13$2 or $13$4. All state is read from and written to the enclosing
 * CallerIdActivity through this$0, including its item, phone number, cards list and adapter.
 */
package com.calldorado.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import c.AppSettings;
import c.BroadcastHelper;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.DebugLog;
import com.calldorado.android.search_dialog.SearchDialogHelper;
import com.calldorado.android.ui.CardList.Card;
import com.calldorado.android.ui.Dialogs.DialogHandler;
import com.calldorado.android.ui.views.ReviewData;
import com.calldorado.data.Email;
import com.calldorado.data.Phone;
import com.calldorado.data.ReEngagement;
import com.calldorado.util.PhoneDialer;
import com.calldorado.util.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractCollection;

final class CallerIdActivity$13 implements Card.CardItemListener {
    final /* synthetic */ CallerIdActivity this$0;

    CallerIdActivity$13(CallerIdActivity this$0) {
        this.this$0 = this$0;
    }

    /**
     * Every case ends in a return, so one tap runs at most one action; the Intent variable
     * declared above is reused by the map, go-premium and news branches.
     */
    @Override
    public final void onCardClick(Card card) {
        Intent intent;
        switch (card.getType()) {
            // Types 300 (logged as CALLINFO) and 310 (WEATHERINFO) only broadcast a click event
            // and do nothing else.
            case 300:
                DebugLog.debug(CallerIdActivity.TAG, "CALLINFO");
                if (this.this$0.isSearchMode) {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "search_click_call_counter");
                    return;
                } else {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "aftercall_click_call_counter");
                    return;
                }
            case 310:
                DebugLog.debug(CallerIdActivity.TAG, "WEATHERINFO");
                if (this.this$0.isSearchMode) {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "search_click_weather");
                    return;
                } else {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "aftercall_click_weather");
                    return;
                }
            case 320:
                String address;
                DebugLog.debug(CallerIdActivity.TAG, "ADDRESS");
                // In this method the ad helper is told of clicks only for types 320, 340 and 350.
                this.this$0.adHelper.trackCardClick(this.this$0, 320);
                if (this.this$0.isSearchMode) {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "search_click_maps");
                } else {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "aftercall_click_maps");
                }
                // The map query falls back in order: the item's first address, else a country from
                // ViewUtils.getCountryFromPrefix for callerLabel; with no item at all, only the
                // country is tried.
                if (this.this$0.getItem() == null) {
                    DebugLog.debug(CallerIdActivity.TAG, "Item is null -Using country from prefix for MAP card");
                    if (!(this.this$0.callerLabel == null || this.this$0.callerLabel.isEmpty())) {
                        String countryCode = ViewUtils.getCountryFromPrefix(this.this$0, this.this$0.callerLabel);
                        // A null or empty country ends the branch with the event sent but no map
                        // opened.
                        if (!(countryCode == null || countryCode.isEmpty())) {
                            intent = new Intent("android.intent.action.VIEW", Uri.parse("http://maps.google.co.in/maps?q=" + String.valueOf(countryCode)));
                            // The intent is pinned to the Google Maps package and started only if
                            // resolveActivity finds a handler, so without that app the tap only
                            // records the event.
                            intent.setPackage("com.google.android.apps.maps");
                            if (intent.resolveActivity(this.this$0.getPackageManager()) != null) {
                                this.this$0.startActivity(intent);
                                // The search dialog is closed only after the map activity has been
                                // started.
                                SearchDialogHelper.closeSearch(this.this$0);
                                return;
                            }
                            return;
                        }
                    }
                    return;
                }
                DebugLog.debug(CallerIdActivity.TAG, "item not null");
                AbstractCollection addresses = this.this$0.getItem().getAddresses();
                // A null or empty address collection becomes "", so the single isEmpty test below
                // covers both cases.
                if (addresses == null || addresses.isEmpty()) {
                    address = "";
                } else {
                    // Only the address at index 0 is used, even when the item has several.
                    address = this.this$0.getAddressText(0);
                }
                if (!address.isEmpty()) {
                    DebugLog.debug(CallerIdActivity.TAG, "address is not empty");
                    intent = new Intent("android.intent.action.VIEW", Uri.parse("http://maps.google.co.in/maps?q=" + String.valueOf(address)));
                    intent.setPackage("com.google.android.apps.maps");
                    if (intent.resolveActivity(this.this$0.getPackageManager()) != null) {
                        this.this$0.startActivity(intent);
                        SearchDialogHelper.closeSearch(this.this$0);
                        return;
                    }
                    return;
                }
                // The item exists but has no usable address, so the same country fallback as the
                // no-item path runs.
                DebugLog.debug(CallerIdActivity.TAG, "Item is null -Using country from prefix for MAP card");
                if (!(this.this$0.callerLabel == null || this.this$0.callerLabel.isEmpty())) {
                    String country = ViewUtils.getCountryFromPrefix(this.this$0, this.this$0.callerLabel);
                    if (!(country == null || country.isEmpty())) {
                        intent = new Intent("android.intent.action.VIEW", Uri.parse("http://maps.google.co.in/maps?q=" + String.valueOf(country)));
                        intent.setPackage("com.google.android.apps.maps");
                        if (intent.resolveActivity(this.this$0.getPackageManager()) != null) {
                            this.this$0.startActivity(intent);
                            SearchDialogHelper.closeSearch(this.this$0);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 330:
                DebugLog.debug(CallerIdActivity.TAG, "REENGAGEMENT");
                // Without a reEngagement object this card does nothing, not even broadcast an
                // event.
                if (this.this$0.reEngagement != null) {
                    // The event is labelled dynamic for DYNAMIC_BANNER and DYNAMIC_TEXT and static
                    // for every other type.
                    if (this.this$0.reEngagement.getType() == ReEngagement.Type.DYNAMIC_BANNER || this.this$0.reEngagement.getType() == ReEngagement.Type.DYNAMIC_TEXT) {
                        StatsReceiver.broadCastReengagementClicked(this.this$0, "dynamic");
                    } else {
                        StatsReceiver.broadCastReengagementClicked(this.this$0, "static");
                    }
                    PackageManager manager = this.this$0.getPackageManager();
                    try {
                        // A null launch intent is turned into NameNotFoundException so that the
                        // catch below ends the branch quietly.
                        Intent launchIntent = manager.getLaunchIntentForPackage(this.this$0.getPackageName());
                        if (launchIntent == null) {
                            throw new PackageManager.NameNotFoundException();
                        }
                        // The category, the flag and the reEngagement path as data URI are set
                        // before feature_config adds anything, so every launch carries them.
                        launchIntent.addCategory("android.intent.category.LAUNCHER");
                        launchIntent.addFlags(67108864);
                        DebugLog.debug(CallerIdActivity.TAG, "ReEngagementField prefix path: " + this.this$0.reEngagement.getPath());
                        launchIntent.setData(Uri.parse(this.this$0.reEngagement.getPath()));
                        SharedPreferences sharedPref = this.this$0.getSharedPreferences("feature_config", 0);
                        // Without a type key none of the extras below are set and the app opens
                        // with only the data URI.
                        if (sharedPref.contains("type")) {
                            SharedPreferences.Editor prefsEditor;
                            // Type 1 puts the caller's name and number on the intent, type 2
                            // stores them in feature_recorder preferences instead, types 3 and 4
                            // both ask for the last record details only when the recorder is
                            // enabled, and any other value is logged as an error.
                            switch (sharedPref.getInt("type", 0)) {
                                case 1:
                                    launchIntent.putExtra("go_to_callnote_activity", true);
                                    launchIntent.putExtra("name", this.this$0.contactName);
                                    launchIntent.putExtra("number", this.this$0.phoneNumber);
                                    break;
                                case 2:
                                    prefsEditor = this.this$0.getSharedPreferences("feature_recorder", 0).edit();
                                    prefsEditor.putString("name", this.this$0.contactName);
                                    prefsEditor.putString("number", this.this$0.phoneNumber);
                                    // commit writes synchronously, so the name and number are
                                    // stored before the activity below is started.
                                    prefsEditor.commit();
                                    break;
                                case 3:
                                    if (CalldoradoApplication.getInstance(this.this$0).getSettings().isRecorderEnabled()) {
                                        launchIntent.putExtra("go_to_last_record_details", true);
                                        break;
                                    }
                                    break;
                                case 4:
                                    if (CalldoradoApplication.getInstance(this.this$0).getSettings().isRecorderEnabled()) {
                                        launchIntent.putExtra("go_to_last_record_details", true);
                                        break;
                                    }
                                    break;
                                default:
                                    DebugLog.error(CallerIdActivity.TAG, "Wrong feature type specified");
                                    break;
                            }
                        }
                        this.this$0.startActivity(launchIntent);
                        // The reEngagement object goes to access$6800 only after startActivity has
                        // returned without throwing.
                        CallerIdActivity.access$6800(this.this$0, this.this$0.reEngagement);
                        return;
                    } catch (PackageManager.NameNotFoundException e) {
                        return;
                    }
                }
                return;
            case 340:
                DebugLog.debug(CallerIdActivity.TAG, "EMAIL");
                this.this$0.adHelper.trackCardClick(this.this$0, 340);
                if (this.this$0.isSearchMode) {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "search_click_writeemail");
                } else {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "aftercall_click_writeemail");
                }
                // The item's first email is used when item, list and address all exist; in every
                // other case the composer is asked for with an empty address.
                if (!(this.this$0.getItem() == null || this.this$0.getItem().getEmails() == null || this.this$0.getItem().getEmails().isEmpty())) {
                    if (!(((Email) this.this$0.getItem().getEmails().get(0)).getAddress() == null || TextUtils.isEmpty(((Email) this.this$0.getItem().getEmails().get(0)).getAddress()))) {
                        String emailAddress = ((Email) this.this$0.getItem().getEmails().get(0)).getAddress();
                        PhoneDialer.sendEmail(this.this$0, emailAddress, "", "");
                        return;
                    }
                }
                PhoneDialer.sendEmail(this.this$0, "", "", "");
                return;
            case 350:
                DebugLog.debug(CallerIdActivity.TAG, "ALTERNATIVEBUSINESS");
                if (this.this$0.isSearchMode) {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "search_click_call_ab");
                } else {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "aftercall_click_call_ab");
                }
                this.this$0.adHelper.trackCardClick(this.this$0, 350);
                // Replace the clicked card with a type 351 card carrying the same content
                for (int i = 0; i < this.this$0.cards.size(); i++) {
                    // Only the first type-350 card in the list is swapped; setCards and
                    // notifyDataSetChanged then redraw the list, and a list without a type-350
                    // card stays unchanged.
                    if (((Card) this.this$0.cards.get(i)).getType() == 350) {
                        Card c = new Card();
                        c.setType(351);
                        c.setContent(card.getContent());
                        this.this$0.cards.set(i, c);
                        this.this$0.cardAdapter.setCards(this.this$0.cards);
                        this.this$0.cardAdapter.notifyDataSetChanged();
                        return;
                    }
                }
                return;
            case 370:
                DebugLog.debug(CallerIdActivity.TAG, "WARN");
                String phoneNumber;
                if (this.this$0.isSearchMode) {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "search_click_warnyourfriends");
                } else {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "aftercall_click_warnyourfriends");
                }
                // The number to warn about is the item's first phone when item, list and first
                // entry all exist, otherwise the activity's phoneNumber field.
                if (this.this$0.getItem() == null || this.this$0.getItem().getPhones() == null || this.this$0.getItem().getPhones().isEmpty() || this.this$0.getItem().getPhones().get(0) == null) {
                    phoneNumber = this.this$0.phoneNumber;
                } else {
                    phoneNumber = ((Phone) this.this$0.getItem().getPhones().get(0)).getNumber();
                }
                Context context = this.this$0;
                String subject = AppSettings.getInstance(this.this$0).warnFriendsSubject;
                // String.replace swaps every ### for the number, then a space and the store link
                // for this package follow; for example "Beware of ###" with 555 gives "Beware of
                // 555 " plus the link.
                String text = AppSettings.getInstance(this.this$0).warnFriendsMessage.replace("###", phoneNumber) + " " + ViewUtils.getPlayStoreLink(this.this$0.getPackageName());
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.SUBJECT", subject);
                shareIntent.putExtra("android.intent.extra.TEXT", text);
                try {
                    // The chooser has no title, and any exception from starting it is printed and
                    // swallowed, so a failed share leaves the activity as it was.
                    context.startActivity(Intent.createChooser(shareIntent, null));
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
            case 380:
                DebugLog.debug(CallerIdActivity.TAG, "BANNERFREE");
                if (this.this$0.isSearchMode) {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "search_click_gopremium");
                } else {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "aftercall_click_gopremium");
                }
                intent = new Intent("com.ciamedia.caller.id.OPEN_BANNERFREE_FROM_CALLDORADO");
                // The broadcast is limited to the host package taken from settings and carries
                // fromCalldorado set to true.
                intent.setPackage(CalldoradoApplication.getInstance(this.this$0).getSettings().getHostPackage());
                intent.putExtra("fromCalldorado", true);
                // From API level 26 the send goes through BroadcastHelper; on older levels the
                // activity sends it directly.
                if (Build.VERSION.SDK_INT >= 26) {
                    BroadcastHelper.sendBroadcast(this.this$0, intent);
                    return;
                } else {
                    this.this$0.sendBroadcast(intent);
                    return;
                }
            case 390:
                DebugLog.debug(CallerIdActivity.TAG, "HELPUS");
                if (this.this$0.isSearchMode) {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "search_click_helpusimprove");
                } else {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "aftercall_click_helpusimprove");
                }
                // The entered name is handled by CallerIdActivity$13$2; nothing else runs here
                // once the dialog is open.
                DialogHandler.showIdentifyContactDialog(this.this$0, this.this$0.isSearchMode, new CallerIdActivity$13$2(this));
                return;
            case 400:
                // Type 400 only logs: no event is broadcast and no action runs.
                DebugLog.debug(CallerIdActivity.TAG, "NATIVE_ACTION");
                return;
            case 430:
                DebugLog.debug(CallerIdActivity.TAG, "GREETINGS");
                if (this.this$0.isSearchMode) {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "search_click_greetings");
                    return;
                } else {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "aftercall_click_greetings");
                    return;
                }
            case 440:
                DebugLog.debug(CallerIdActivity.TAG, "REMINDER");
                if (this.this$0.isSearchMode) {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "search_click_reminder");
                } else {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "aftercall_click_reminder");
                }
                // The chosen reminder time comes back through CallerIdActivity$13$1.
                DialogHandler.showReminderDialog(this.this$0, new CallerIdActivity$13$1(this));
                return;
            case 450:
                DebugLog.debug(CallerIdActivity.TAG, "RATE");
                if (this.this$0.isSearchMode) {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "search_click_rate");
                }
                // One ReviewData per tap is shared by the rating and review callbacks, so a review
                // written later keeps the rating picked first; outside search mode no click event
                // is sent for this card.
                final ReviewData review = new ReviewData();
                DialogHandler.showRatingDialog(this.this$0, new CallerIdActivity$13$4(this, review));
                return;
            case 460:
                DebugLog.debug(CallerIdActivity.TAG, "SEARCHONGOOGLE");
                if (this.this$0.isSearchMode) {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "search_click_searchongoogle");
                } else {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "aftercall_click_searchongoogle");
                }
                // The activity's item field must be non-null; hasSearch then picks the query,
                // false using the call info's number and true the item's first phone, and true
                // with no usable phone does nothing.
                if (this.this$0.item != null) {
                    if (!this.this$0.hasSearch) {
                        String searchKeyword = this.this$0.application.getCallInfo().getPhoneNumber();
                        String encodedKeyword = null;
                        try {
                            // URL encoding escapes characters such as the plus sign, so +4512
                            // becomes %2B4512 in the query.
                            encodedKeyword = URLEncoder.encode(searchKeyword, "utf-8");
                        } catch (UnsupportedEncodingException e22) {
                            e22.printStackTrace();
                        }
                        String url = "http://www.google.com/search?q=" + String.valueOf(encodedKeyword);
                        // The result is shown inside the activity through
                        // DialogHandler.showWebDialog, not by starting another app.
                        DialogHandler.showWebDialog(this.this$0, url);
                        return;
                    } else if (this.this$0.getItem() != null && this.this$0.getItem().getPhones() != null && !this.this$0.getItem().getPhones().isEmpty() && ((Phone) this.this$0.getItem().getPhones().get(0)).getNumber() != null && !TextUtils.isEmpty(((Phone) this.this$0.getItem().getPhones().get(0)).getNumber())) {
                        String phone = null;
                        try {
                            phone = URLEncoder.encode(((Phone) this.this$0.getItem().getPhones().get(0)).getNumber(), "utf-8");
                        } catch (UnsupportedEncodingException e222) {
                            e222.printStackTrace();
                        }
                        String url = "http://www.google.com/search?q=" + String.valueOf(phone);
                        DialogHandler.showWebDialog(this.this$0, url);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 480:
                // Type 480 places the call before broadcasting its event, the reverse of the order
                // used by the other branches.
                this.this$0.callNumber(this.this$0.phoneNumber);
                if (this.this$0.isSearchMode) {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "search_click_calllog");
                    return;
                } else {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "aftercall_click_calllog");
                    return;
                }
            case 490:
                if (this.this$0.isSearchMode) {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "search_click_news");
                } else {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "aftercall_click_news");
                }
                // Both newsCard and its link must be non-null; the link is opened with a VIEW
                // intent and the search dialog is then closed.
                if (this.this$0.newsCard != null && this.this$0.newsCard.getLink() != null) {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(this.this$0.newsCard.getLink()));
                    this.this$0.startActivity(intent);
                    SearchDialogHelper.closeSearch(this.this$0);
                    return;
                }
                return;
            case 670:
                if (this.this$0.isSearchMode) {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "search_click_favourite");
                } else {
                    StatsReceiver.broadCastAfterCallClickEvent(this.this$0, "aftercall_click_favourite");
                }
                // This call goes to favouriteId, not to the activity's phoneNumber.
                this.this$0.callNumber(this.this$0.favouriteId);
                return;
            // Any other type, including the 351 set by the type-350 branch, does nothing.
            default:
                return;
        }
    }

    /**
     * The popup gets the card's own title and text, except for type 310, which gets the title
     * Weather and text with the card title on one line and its text on the next; for example Oslo
     * and 12° give Weather with Oslo above 12°, and access$7300 receives that pair.
     */
    @Override
    public final void onCardInfoClick(Card card) {
        String cardTitle = card.getTitle();
        String cardText = card.getText();
        switch (card.getType()) {
            case 310:
                cardTitle = "Weather";
                cardText = card.getTitle() + "\n" + card.getText();
                break;
            default:
                break;
        }
        CallerIdActivity.access$7300(this.this$0, cardTitle, cardText);
    }
}
