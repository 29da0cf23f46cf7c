/*
 * Holds one caller lookup result, a return code plus a list of Item records, built either by
 * parsing a server JSON reply in fromJson or from a local contact in createFromContact, and
 * written back out with toJson. Many accessors look only at the first item and its first phone,
 * contact or address. The apply helpers create that first item, phone or address when missing and
 * fill one field. A static listener list, shared by every instance, is notified on the main
 * thread. getCallState and getDisplayName derive UI state from the spam flag, the return code and
 * whether the result came from a contact.
 */
package com.calldorado.search;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.search.data_models.Address;
import com.calldorado.search.data_models.Contact;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.data_models.Phone;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.util.TelephonyUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calldorado.ui.debug_dialog_items.DebugUtils;
import unnamed.LocalizedStrings;

/**
 * Result of a caller lookup, built from the server response or from a local contact.
 */
public class Search implements Serializable {

    private static final String TAG = "Search";
    /**
     * Static, so one list serves every Search in the process; it holds SearchListener entries and
     * changes only through addListener and removeListener.
     */
    private static List listeners = new ArrayList();
    // 0 = items found, 100 = number is unknown
    private Integer returnCode = -1;

    /**
     * Nothing in this class assigns it after construction; it is only read, by toJson as "clid"
     * and by toString.
     */
    private String clientId = "";
    /**
     * Raw list; every helper casts its elements to Item, so putting any other type in it makes
     * those casts throw ClassCastException.
     */
    private ArrayList items = new ArrayList();
    /**
     * Set by createFromContact; it switches getDisplayName to the contact name and keeps
     * getCallState from reporting an unknown caller.
     */
    private boolean fromContact = false;
    private boolean manualSearch = false;

    /**
     * Private, so outside code gets instances only from fromJson, createFromContact or
     * createEmpty.
     */
    private Search() {
    }


    /**
     * A null search or null list is ignored without error; the item is appended, so the first item
     * changes only when the list was empty.
     */
    public static void addItem(Search search,Item item) {
        if (search == null || search.getItems() == null) {
            return;
        }
        search.getItems().add(item);
    }

    /**
     * Returns null for a null search, a null list or an empty list.
     */
    public static Item getFirstItem(Search search) {
        if (search != null && search.getItems() != null && search.getItems().size() > 0) {
            return (Item) search.getItems().get(0);
        }
        return null;
    }

    /**
     * Parse json to Search object
     *
     * @param json
     * @return Search object with apply json data to it
     */
    public static Search fromJson(JSONObject json) {
        // A null reply yields null rather than an empty Search, so callers must null-check.
        if (json == null) {
            return null;
        }
        Search search = new Search();

        // A missing or non-integer "ret" leaves returnCode at -1, which matches neither branch
        // below, so the result has no items.
        try {
            search.returnCode = json.getInt("ret");
        } catch (JSONException e) {
        }
        // returnCode is an Integer; comparing it with an int literal unboxes it, so this compares
        // values, not references.
        if (search.returnCode == 0) {
            // number found
            try {
                // A malformed entry ends the loop there, but items parsed before it stay; for
                // example, if the third entry is not an object, two items are kept.
                JSONArray jsonItems = json.getJSONArray("items");
                for (int i = 0; i < jsonItems.length(); i++) {
                    JSONObject jsonItem = jsonItems.getJSONObject(i);
                    Item item = Item.fromJson(jsonItem);
                    search.items.add(item);
                }
            } catch (JSONException e) {
            }
        } else {
            if (search.returnCode == 100) {
                // see if the server returned a phone number
                try {
                    // Phone and country ISO both write into the same first item, so a reply
                    // carrying both gives one item with one phone and one address.
                    String formattedNumberFromServer = json.getString("phone");
                    applyServerPhone(formattedNumberFromServer, search);
                } catch (JSONException e) {
                }
                // country iso
                try {
                    String countryIso = json.getString("country-iso");
                    applyCountryIso(countryIso, search);
                } catch (JSONException e) {

                }
            }
        }


        return search;
    }

    private static void applyServerPhone(String formattedNumberFromServer, Search search) {

        // Reuses the first item and its first phone when they exist, otherwise creates them; new
        // objects are attached only when their lists were empty, so an existing phone keeps its
        // raw number and only the formatted number changes.
        if (!TextUtils.isEmpty(formattedNumberFromServer)) {

            Item item = search.items.isEmpty() ? new Item() : (Item) search.items.get(0);
            Phone phone = item.getPhones().isEmpty() ? new Phone() : (Phone) item.getPhones().get(0);
            phone.setFormattedNumber(formattedNumberFromServer);
            if (item.getPhones().isEmpty()) {
                item.getPhones().add(phone);
            }
            if (search.items.isEmpty()) {
                search.items.add(item);
            }
        }
    }

    /**
     * Same fill pattern as applyServerPhone but for the raw number; it expects a non-null search
     * and a non-null phone list on the first item.
     */
    public static void applyRawPhone(String rawPhoneNumber, Search search) {

        if (!TextUtils.isEmpty(rawPhoneNumber)) {

            Item item = search.items.isEmpty() ? new Item() : (Item) search.items.get(0);
            Phone phone = item.getPhones().isEmpty() ? new Phone() : (Phone) item.getPhones().get(0);
            phone.setRawNumber(rawPhoneNumber);
            if (item.getPhones().isEmpty()) {
                item.getPhones().add(phone);
            }
            if (search.items.isEmpty()) {
                search.items.add(item);
            }
        }
    }

    /**
     * Same fill pattern applied to the first address; an empty or null ISO leaves the search
     * unchanged.
     */
    private static void applyCountryIso(String countryIso, Search search) {

        if (!TextUtils.isEmpty(countryIso)) {

            Item item = search.items.isEmpty() ? new Item() : (Item) search.items.get(0);
            Address address = item.getAddresses().isEmpty() ? new Address() : (Address) item.getAddresses().get(0);
            address.setCountryIso(countryIso);
            if (item.getAddresses().isEmpty()) {
                item.getAddresses().add(address);
            }
            if (search.items.isEmpty()) {
                search.items.add(item);
            }
        }
    }

    public static JSONObject toJson(Search search) {

        // A null search is logged and gives null instead of an empty object.
        if (search == null) {
            ALog.INSTANCE.d(TAG, "bad Json");
            return null;
        }

        JSONObject root = new JSONObject();

        // Each put sits in its own try, so a failure on one key does not drop the others.
        try {
            root.put("ret", search.getRet());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            root.put("clid", search.getClientId());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JSONArray jsonItemArray = new JSONArray();

        // Items are written in list order through Item.toJson.
        for (Object item : search.getItems()) {

            JSONObject jsonItem = Item.toJson((Item) item);
            jsonItemArray.put(jsonItem);

        }

        try {
            root.put("items", jsonItemArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return root;
    }

    // return false if the search has no items in it -  empty search
    public static boolean hasItems(Search search) {
        if (search == null || search.getItems() == null || search.getItems().size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Gives the raw number of the first item's first phone, not the formatted one, and null when
     * that item has no phones.
     */
    public static String getFirstPhoneNumber(Search search) {

        if (!hasItems(search)) {
            return null;
        }
        if (((Item) search.getItems().get(0)).getPhones() != null && ((Item) search.getItems().get(0)).getPhones().size() > 0) {
            return ((Phone) ((Item) search.getItems().get(0)).getPhones().get(0)).getRawNumber();
        } else {
            return null;
        }
    }

    public static String getFirstName(Search search) {
        if (!hasItems(search)) {
            return null;
        }
        return ((Item) search.getItems().get(0)).getName();
    }

    /**
     * True as soon as the first item has any address; it does not check that a country ISO is set,
     * which getCountryZipCode does.
     */
    public static boolean hasCountryCode(Search search) {
        boolean retBool = true;
        if (search == null || search.getItems() == null || search.getItems().size() <= 0 || ((Item) search.getItems().get(0)).getAddresses() == null || ((Item) search.getItems().get(0)).getAddresses().size() <= 0) {
            retBool = false;
        }
        return retBool;
    }

    /**
     * @param context
     * @param normalizedPhoneNumber number used to look up the contact
     * @param phoneNumber           phone number as received for the call
     * @param searchFromWic         hand the result to the wic queue instead of the regular one
     * @return the search built from the contact, or null if there is no contact
     */

    public static Search createFromContact(Context context, String normalizedPhoneNumber, String phoneNumber, boolean searchFromWic) {
        // Records a timestamp under a debug key before the contact lookup starts.
        DebugUtils.saveCurrentTime(context, "INVESTIGATION_KEY_SERVER_RESULT");

        CalldoradoApplication app = CalldoradoApplication.getInstance(context);
        // The lookup uses the normalized number, while the phone stored below uses the number as
        // received.
        Contact contact = ContactApi.getApi().getContact(context, normalizedPhoneNumber);
        // Without a matching contact nothing is stored in either config and null is returned.
        if (contact != null) {
            Search search = new Search();
            search.setRet(0);
            search.setFromContact(true);
            ALog.INSTANCE.d(TAG, "createSearchFromContact: normalizedPhoneNumber = " + normalizedPhoneNumber + ", rawNumber = " + phoneNumber + ", contact.getId())= " + contact.getId());

            // We have a contact. Get address info.
            Item item = ContactApi.getApi().getContactItem(context, contact.getId());

            List contactList;
            if (item != null) {
                // When the contact item has no phones, one is made from the received number with
                // type "unknown"; isUnknown then reports true for this search even though ret is
                // 0.
                if (item.getPhones() == null || item.getPhones().size() == 0) {
                    // add the phone number into arraylist
                    Phone phone = new Phone();
                    phone.setRawNumber(phoneNumber);
                    phone.setFormattedNumber(phoneNumber);
                    phone.setType("unknown");
                    ArrayList phones = new ArrayList();
                    phones.add(phone);
                    item.setPhones(phones);
                } else {
                    // always set the number received from the phonestate
                    ALog.INSTANCE.d(TAG, "createSearchFromContact always set the number received from the phonestate");
                    // Only the first phone's raw number is replaced; its formatted number and type
                    // from the contact stay.
                    if (item.getPhones() != null) {
                        ((Phone) item.getPhones().get(0)).setRawNumber(phoneNumber);
                    }
                }
                // an empty item name is replaced with the contact name
                if (item.getName() != null && item.getName().equals("")) {
                    // Only the exact empty string triggers this; a null name stays null.
                    item.setName(contact.getName());
                }
                item.setDatasourceName("contact");
                contactList = new ArrayList();
                contactList.add(contact);
                item.setContacts(contactList);
                addItem(search, item);
                // apply the local country iso
                String phoneNumberIso = TelephonyUtil.getPhoneNumberISO(context, phoneNumber);
                applyCountryIso(phoneNumberIso, search);
            } else {
                // A contact without a contact item also yields null, and no config receives a
                // search.
                return null;
            }

            // getFirstItem cannot be null here because addItem just added the item to a freshly
            // built, non-null list.
            ALog.INSTANCE.i(TAG, "createSearchFromContact item getIsBusiness(): " + getFirstItem(search).isBusiness());

            // hand the search result to the matching store (the WIC's or the call's last search)
            if (searchFromWic) {
                // Only one store receives the search. The caller also gets it returned.
                app.getConfigs().getWicConfig().requestSearch(search, TAG);
            } else {
                app.getConfigs().getCommunicationConfig().setSearch(search, TAG);
            }
            return search;
        }
        return null;
    }

    public static Search createEmpty() {
        // Builds one item holding one phone whose raw number is an empty string, so hasItems is
        // true and getPhoneNumber returns that empty string rather than null; returnCode stays -1.
        Search search = new Search();
        search.setItems(new ArrayList());
        Item item = new Item();
        item.setPhones(new ArrayList());
        Phone phone = new Phone();
        phone.setRawNumber("");
        item.getPhones().add(phone);
        search.getItems().add(item);

        return search;
    }

    public static void addListener(SearchListener listener, boolean clear) {
        // Duplicates are allowed, so a listener added twice is called twice per notification.
        listeners.add(listener);
    }

    public static void removeListener(SearchListener listener) {
        // Removes only the first occurrence of the listener.
        listeners.remove(listener);
    }

    /** Hands a stored search reply to the listeners, on the main thread (the call service's notification is built there). */
    public static void notifyListeners(Search search) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Iterates over a copy made when the task runs, so a listener may add or remove
            // listeners inside its callback without a ConcurrentModificationException;
            // shouldAnimate is always false from here.
            for (Object listener : new ArrayList(listeners)) {
                ((SearchListener) listener).onSearchResult(search, false);
            }
        });
    }

    public static void broadcastSearchUpdate(Context context) {

        // The intent carries no extras, and it is sent through LocalBroadcastManager, so it stays
        // within this app's process.
        ComponentName receiver = new ComponentName(context, CallerIdActivity.class);
        Intent intent = new Intent("SEARCH_BROADCAST_ACTION");
        intent.setAction("SEARCH_BROADCAST_ACTION");
        intent.setComponent(receiver);
        intent.setPackage(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Return code
     *
     * @return The ret
     */
    public Integer getRet() {
        return returnCode;
    }

    /**
     * @param ret The ret
     */
    public void setRet(Integer ret) {
        this.returnCode = ret;
    }

    /**
     * Application client id
     *
     * @return The clid
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Set of one or more Item objects.
     *
     * @return The items
     */
    public ArrayList getItems() {
        return items;
    }

    /**
     * @param itemArrayList The items
     */
    public void setItems(ArrayList itemArrayList) {
        this.items = itemArrayList;
    }

    /**
     * @return The number of items
     */
    public Integer getItemCount() {
        // Throws NullPointerException if setItems was given null.
        return getItems().size();
    }

    public String getNameAt(int position) {
        // Only the upper bound is checked; a negative position still makes get throw
        // IndexOutOfBoundsException.
        if (getItemCount() > position) {
            ALog.INSTANCE.d(TAG, "***getNAme(). getITemCount() = " + getItemCount());
            return ((Item) getItems().get(position)).getName();
        } else {
            return null;
        }
    }

    public Integer getScoreAt(int position) {
        if (getItemCount() > position) {
            // Math.round rounds half up, so a rating of 3.5 gives 4 and 3.4 gives 3.
            return Math.round(((Item) getItems().get(position)).getRating());
        } else {
            return null;
        }
    }

    public Phone getPhoneAt(int position) {
        if (getItemCount() > position) {
            // Assumes the item at this position has at least one phone; an empty phone list makes
            // get throw.
            return (Phone) ((Item) getItems().get(position)).getPhones().get(0);
        } else {
            return null;
        }
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Search [ret=").append(returnCode)
                .append(", clid=").append(clientId);
        for (Object item : items) {
            sb.append(((Item) item).toString());
        }
        sb.append("]");
        return sb.toString();
    }

    public String getPhoneNumber() {
        // Returns an empty string rather than null when no first phone exists, unlike
        // getFirstPhoneNumber.
        String phonenumberString = "";
        if (getItems() != null && !getItems().isEmpty() && getItems().get(0) != null && ((Item) getItems().get(0)).getPhones() != null && !((Item) getItems().get(0)).getPhones().isEmpty() && ((Item) getItems().get(0)).getPhones().get(0) != null) {
            phonenumberString = ((Phone) ((Item) getItems().get(0)).getPhones().get(0)).getRawNumber();
        }
        return phonenumberString;
    }

    public boolean isUnknown() {
        // Starts from the return code; a first phone typed "unknown" forces true even when ret is
        // 0, and every other path falls back to ret == 100.
        boolean isUnknown = getRet() == 100 ? true : false;

        if (getItems() == null) return isUnknown;
        if (getItems().isEmpty()) return isUnknown;
        if (getItems().get(0) == null) return isUnknown;
        if (((Item) getItems().get(0)).getPhones() == null) return isUnknown;
        if (((Item) getItems().get(0)).getPhones().isEmpty()) return isUnknown;
        if (((Item) getItems().get(0)).getPhones().isEmpty()) return isUnknown;
        if (((Item) getItems().get(0)).getPhones().get(0) == null) return isUnknown;
        try {
            if (((Phone) ((Item) getItems().get(0)).getPhones().get(0)).getType() == null) {
                return isUnknown;
            }
            if (((Phone) ((Item) getItems().get(0)).getPhones().get(0)).getType().equals("unknown")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUnknown;
    }


    public String getDisplayName(Context context) {
        String displayName = null;
        // For contact results the contact name is used even when the item is flagged as spam;
        // otherwise the spam label takes precedence over the item name.
        if (fromContact) {
            Contact contact = getContact();
            if (contact != null) {
                displayName = contact.getName();
            }
        } else {
            if (isFlagged()) {
                displayName = LocalizedStrings.getInstance(context).spamCaller;
            } else if (getItems() != null && getItems().size() > 0 && getItems().get(0) != null) {
                displayName = ((Item) getItems().get(0)).getName();
                ALog.INSTANCE.d(TAG, "Search is: " + this.toString());
            }
        }
        return displayName;
    }

    public Contact getContact() {
        if (getItems() != null && getItems().size() > 0 && ((Item) getItems().get(0)).getContacts() != null && ((Item) getItems().get(0)).getContacts().size() > 0) {
            return (Contact) ((Item) getItems().get(0)).getContacts().get(0);
        } else {
            return null;
        }
    }


    public boolean isFromContact() {
        return fromContact;
    }

    public void setFromContact(boolean contact) {
        this.fromContact = contact;
    }

    /**
     * Codes: 8 spam, 6 unknown, 2 known and finished, 3 known and incoming, 4 known and outgoing.
     * For example, a contact search taken during an unfinished incoming call gives 3. Unknown here
     * means ret 100 and not from a contact, ignoring the phone type that isUnknown checks.
     */
    public int getCallState(boolean isIncomingCall, boolean isCurrentCallCompleted) {
        int state;

        if (isFlagged()) {
            // flagged as spam
            state = 8;
        } else {
            boolean isUnknown = !isFromContact() && getRet() == 100;

            if (isUnknown) {
                state = 6;
            } else {
                if (isCurrentCallCompleted) {
                    // Is known and completed
                    state = 2;

                } else {
                    // It is not completed
                    if (isIncomingCall) {
                        // Is known and incoming
                        state = 3;

                    } else {
                        // Is known and outgoing
                        state = 4;
                    }
                }
            }
        }


        return state;
    }

    /**
     * Returns the first address's country ISO, or an empty string when no non-empty ISO is
     * present.
     */
    public String getCountryZipCode() {
        String countryZipCode = "";
        if (getItems() != null && getItems().size() > 0) {
            if (((Item) getItems().get(0)).getAddresses() != null && ((Item) getItems().get(0)).hasAddresses()) {

                String countryIso = ((Address) ((Item) getItems().get(0)).getAddresses().get(0)).getCountryIso();
                if (countryIso != null && !countryIso.isEmpty()) {
                    ALog.INSTANCE.d(TAG, "countryZipCode = " + countryIso);
                    countryZipCode = countryIso;
                }
            }
        }
        return countryZipCode;
    }


    /**
     * Only the first item's spam flag counts; later items are ignored.
     */
    public boolean isFlagged() {
        boolean isFlagged = false;
        if (hasItems(this)) {
            isFlagged = ((Item) getItems().get(0)).getSpam();
        }
        return isFlagged;
    }

    public boolean isManualSearch() {
        return manualSearch;
    }

    public void setManualSearch(boolean manualSearch) {
        this.manualSearch = manualSearch;
    }

    public String getPhoneFormatted() {
        String formattedNumber = null;
        // Returns null when there are no items or the first item has no phones.
        if (getItems() != null && !getItems().isEmpty() && !((Item) getItems().get(0)).getPhones().isEmpty() && ((Item) getItems().get(0)).getPhones().get(0) != null) {
            formattedNumber = ((Phone) ((Item) getItems().get(0)).getPhones().get(0)).getFormattedNumber();
        }
        return formattedNumber;
    }

    /**
     * Implemented by code registered through addListener; notifyListeners calls it on the main
     * thread.
     */
    public interface SearchListener {
        void onSearchResult(Search search, boolean shouldAnimate);
    }

}
