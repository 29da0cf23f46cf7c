/*
 * Holds one search result entry (its name, type, data-source details, and lists of categories,
 * addresses, phones, emails and urls) and converts it to and from org.json objects. fromJson
 * starts from the defaults the constructor sets and overwrites a field only when its key reads
 * without error, so a partial response still yields an item. toJson writes the same keys back and
 * hands each list element to Address, Phone, Email or Url. getFirstAddress returns null for a null
 * item or an empty address list, and the first-address helpers pass that result on to Address.
 */
package com.calldorado.search.data_models;

import com.appvestor.logging.sdk.ALog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item implements Serializable {
    private String id;
    private String unusedText;
    private String type;
    private String name;
    private String datasourceId;
    private String datasourceName;
    private String deeplink;
    private String datasourceUrl;
    /**
     * categories holds Strings; the other lists hold Address, Phone, Email and Url objects. The
     * lists are raw, so the casts in toJson and toString depend on that element type being kept.
     */
    private ArrayList categories;
    private ArrayList addresses;
    private ArrayList phones;
    private ArrayList emails;
    private ArrayList urls;
    /**
     * Starts null and is created on first use by getContacts; neither fromJson nor toJson reads or
     * writes it.
     */
    private List contacts;
    private float rating;
    private Boolean ratingEnabled;
    private Boolean business;
    private boolean verified;
    private Boolean spam;
    private String targetInfo;
    /**
     * spamRating and listPosition start at -1 and are set nowhere in this class; toString is the
     * only method here that shows them.
     */
    private Integer spamRating;
    private Integer listPosition;
    private Boolean tbContact;
    private Long unusedLong1;
    private Long unusedLong2;
    private int unusedCounter;

    /**
     * These defaults are what fromJson keeps for any key it cannot read, so most strings are ""
     * rather than null, while id and targetInfo stay null.
     */
    public Item() {
        id = null;
        unusedText = null;
        type = "unknown";
        name = "";
        datasourceId = "";
        datasourceName = "";
        deeplink = "";
        datasourceUrl = "";
        categories = new ArrayList();
        addresses = new ArrayList();
        phones = new ArrayList();
        emails = new ArrayList();
        urls = new ArrayList();
        contacts = null;
        rating = 0.0F;
        ratingEnabled = Boolean.valueOf(false);
        business = Boolean.valueOf(false);
        spam = Boolean.valueOf(false);
        targetInfo = null;
        spamRating = Integer.valueOf(-1);
        listPosition = Integer.valueOf(-1);
        tbContact = Boolean.valueOf(false);
        unusedLong1 = null;
        unusedLong2 = null;
        unusedCounter = 0;
    }

    /**
     * Returns null in three cases: null item, null address list, or empty address list; otherwise
     * it returns element 0 cast to Address.
     */
    public static Address getFirstAddress(Item item) {
        if (item != null && item.addresses != null && item.addresses.size() > 0) {
            return (Address) item.addresses.get(0);
        } else {
            return null;
        }
    }

    public static String getItemName(Item item) {
        if (item != null && item.getName() != null) {
            return item.getName();
        } else {
            return null;
        }
    }

    public static String getFirstAddressLongitude(Item item) {
        return Address.longitudeOrNull(getFirstAddress(item));
    }

    public static String getFirstAddressPostbox(Item item) {
        return Address.postboxOrNull(getFirstAddress(item));
    }

    public static String getFirstAddressLine(Item item) {
        return Address.formatAddressLine(getFirstAddress(item));
    }

    public static void addAddress(Item item, Address address) {
        if (item != null) {
            item.addresses.add(address);
        }
    }

    public static void addPhone(Item item, Phone phone) {
        if (phone != null) {
            item.phones.add(phone);
        }
    }

    public static void addEmail(Item item, Email email) {
        if (email != null) {
            item.emails.add(email);
        }
    }

    /**
     * Each key is read in its own try block, so a missing or wrongly typed key only leaves that
     * field at its constructor default and never aborts the parse.
     */
    public static Item fromJson(JSONObject jsonobject) {
        Item item_jv = new Item();

        try {
            item_jv.id = jsonobject.getString("id");
        }
        catch (JSONException e) {
        }

        try {
            item_jv.type = jsonobject.getString("type");
            // Only set when "type" reads: "Business" gives true, "person" gives false, and a
            // missing type leaves type "unknown" and business false.
            item_jv.business = "business".equalsIgnoreCase(item_jv.type);
        } catch (JSONException e) {
        }

        try {
            item_jv.name = jsonobject.getString("name");
        } catch (JSONException e) {
        }

        try {
            item_jv.spam = jsonobject.getBoolean("spam");
        } catch (JSONException e2) {
        }

        try {
            // The rating is read as text and parsed, so "4.5" becomes 4.5F; text that does not
            // parse keeps 0.0F.
            item_jv.rating = Float.parseFloat(jsonobject.getString("rating"));
        } catch (JSONException | NumberFormatException e) {
        }

        try {
            item_jv.ratingEnabled = jsonobject.getBoolean("rating_enable");

            // Reads the key a second time for the log line; this runs only if the read above
            // succeeded.
            ALog.INSTANCE.d("Item", "ratingEnabled " + jsonobject.getBoolean("rating_enable"));
        } catch (JSONException e3) {
        }

        // A verified entry (the server vouches for the name) is marked on the aftercall and told to feature views.
        item_jv.verified = jsonobject.optBoolean("verified", false);

        try {
            item_jv.datasourceId = jsonobject.getString("datasource_id");
        } catch (JSONException e) {
        }

        try {
            item_jv.datasourceName = jsonobject.getString("datasource_name");
        } catch (JSONException typeException1) {
        }

        try {
            item_jv.deeplink = jsonobject.getString("deeplink");
        } catch (JSONException e5) {
        }

        try {
            item_jv.datasourceUrl = jsonobject.getString("datasource_url");
        } catch (JSONException e6) {
        }

        // One try block wraps the whole loop, so if element 3 fails to read, elements 0 to 2 stay
        // in the list and the rest are dropped.
        try {
            JSONArray jsonarray = jsonobject.getJSONArray("category");

            for (int i = 0; i < jsonarray.length(); i++) {
                item_jv.categories.add(jsonarray.getString(i));
            }
        } catch (JSONException e7) {
        }

        try {
            JSONArray jsonarray = jsonobject.getJSONArray("addresses");

            for (int i = 0; i < jsonarray.length(); i++) {
                // The other three array loops below follow the same rule: elements read before a
                // failing element are kept.
                item_jv.addresses.add(Address.fromJson(jsonarray.getJSONObject(i)));
            }
        } catch (JSONException e7) {
        }

        try {
            JSONArray jsonarray = jsonobject.getJSONArray("phones");

            for (int i = 0; i < jsonarray.length(); i++) {
                item_jv.phones.add(Phone.fromJson(jsonarray.getJSONObject(i)));
            }
        } catch (JSONException e7) {
        }

        try {
            JSONArray jsonarray = jsonobject.getJSONArray("emails");

            for (int i = 0; i < jsonarray.length(); i++) {
                item_jv.emails.add(Email.fromJson(jsonarray.getJSONObject(i)));
            }
        } catch (JSONException e7) {
        }

        try {
            JSONArray jsonarray = jsonobject.getJSONArray("urls");

            for (int i = 0; i < jsonarray.length(); i++) {
                item_jv.urls.add(Url.fromJson(jsonarray.getJSONObject(i)));
            }
        } catch (JSONException e7) {
        }

        try {
            item_jv.tbContact = jsonobject.getBoolean("tbc");
        }
        catch (JSONException e2) {
        }

        return item_jv;
    }

    /**
     * Mirrors fromJson key for key; each list is written as a JSON array, and an empty list gives
     * an empty array rather than a missing key.
     */
    public static JSONObject toJson(Item item_jv) {
        JSONObject jsonobject = new JSONObject();
        try {
            // org.json's put removes the key when the value is null, so an item with no id
            // produces no "id" key.
            jsonobject.put("id", item_jv.getId());
        } catch (JSONException e) {
        }

        try {
            jsonobject.put("type", item_jv.getType());
        } catch (JSONException e) {
        }


        try {
            jsonobject.put("spam", item_jv.getSpam());
        } catch (JSONException e2) {
        }


        try {
            jsonobject.put("name", item_jv.getName());
        } catch (JSONException e) {
        }


        try {
            // The float is widened to double; a NaN or infinite rating makes put throw, and the
            // catch leaves "rating" out.
            jsonobject.put("rating", item_jv.getRating());
        } catch (JSONException e) {
        }


        try {
            jsonobject.put("rating_enable", item_jv.isRatingEnabled());
        } catch (JSONException e3) {
        }

        try {
            jsonobject.put("verified", item_jv.isVerified());
        } catch (JSONException e) {
        }


        try {
            jsonobject.put("datasource_id", item_jv.getDatasourceId());
        } catch (JSONException e) {
        }


        try {
            jsonobject.put("datasource_name", item_jv.getDatasourceName());
        } catch (JSONException typeException1) {
        }


        try {
            jsonobject.put("deeplink", item_jv.getDeeplink());
        } catch (JSONException e5) {
        }


        try {
            jsonobject.put("datasource_url", item_jv.getDatasourceUrl());
        } catch (JSONException e6) {
        }

        JSONArray jsonarray = new JSONArray();

        // The loop body is in the update clause: each element is cast to String and put into the
        // array, so any non-String element throws ClassCastException.
        for (Iterator iterator1 = item_jv.getCategories().iterator();
             iterator1.hasNext(); jsonarray.put((String) iterator1.next())) {
        }

        try {
            jsonobject.put("category", jsonarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonarray = new JSONArray();

        for (Iterator iterator2 = item_jv.getAddresses().iterator();
             iterator2.hasNext(); jsonarray.put(Address.toJson((Address) iterator2.next()))) {
        }

        try {
            jsonobject.put("addresses", jsonarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonarray = new JSONArray();

        // Iterates a shallow copy, so changes made to the item's own phone list while this loop
        // runs do not affect it.
        ArrayList arraylist1 = (ArrayList) item_jv.getPhones().clone();
        for (Iterator iterator3 = arraylist1.iterator();
             iterator3.hasNext(); jsonarray.put(Phone.toJson((Phone) iterator3.next()))) {
        }

        try {
            jsonobject.put("phones", jsonarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonarray = new JSONArray();

        for (Iterator iterator4 = item_jv.getEmails().iterator();
             iterator4.hasNext(); jsonarray.put(Email.toJson((Email) iterator4.next()))) {
        }

        try {
            jsonobject.put("emails", jsonarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonarray = new JSONArray();

        for (Iterator iterator5 = item_jv.getUrls().iterator();
             iterator5.hasNext(); jsonarray.put(Url.toJson((Url) iterator5.next()))) {
        }

        try {
            jsonobject.put("urls", jsonarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonobject.put("tbc", item_jv.getTbContact());
        } catch (JSONException e2) {
        }

        return jsonobject;
    }

    public Boolean getSpam() {
        return spam;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String s) {
        name = s;
    }

    public String getDatasourceId() {
        return datasourceId;
    }

    public String getDatasourceName() {
        return datasourceName;
    }

    public void setDatasourceName(String s) {
        datasourceName = s;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getDatasourceUrl() {
        return datasourceUrl;
    }

    /**
     * These getters return the item's own lists, so a caller adding to them changes the item
     * directly.
     */
    public ArrayList getCategories() {
        return categories;
    }

    public ArrayList getAddresses() {
        return addresses;
    }

    public ArrayList getPhones() {
        return phones;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes to that list show in the
     * item.
     */
    public void setPhones(ArrayList arraylist) {
        phones = arraylist;
    }

    public ArrayList getEmails() {
        return emails;
    }

    public ArrayList getUrls() {
        return urls;
    }

    public float getRating() {
        return rating;
    }

    public Boolean isRatingEnabled() {
        return ratingEnabled;
    }

    public Boolean isBusiness() {
        return business;
    }

    public boolean isVerified() {
        return verified;
    }

    @Override
    public String toString() {
        // spam, verified and the contacts list are not part of this text.
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("Item [id=").append(id).append(", type=").append(type)
                .append(", name=").append(name).append(", datasource_id=")
                .append(datasourceId).append(", datasource_name=").append(datasourceName)
                .append(", deeplink=").append(deeplink).append(", datasource_url=")
                .append(datasourceUrl).append(", tbContact=").append(tbContact);

        // Each category gets its own ", category=" prefix; the address, phone, email and url
        // entries that follow are appended directly after one another with no separator.
        for (Iterator iterator = categories.iterator(); iterator.hasNext(); stringbuilder
                .append(", category=").append((String) iterator.next())) {
        }

        for (Iterator iterator1 = addresses.iterator();
             iterator1.hasNext(); stringbuilder.append(((Address) iterator1.next()).toString())) {
        }

        // Phones and emails are iterated through shallow copies; addresses and urls are iterated
        // directly.
        for (Iterator iterator2 = ((ArrayList) phones.clone()).iterator();
             iterator2.hasNext(); stringbuilder.append((Phone) iterator2.next())) {
        }

        for (Iterator iterator3 = ((ArrayList) emails.clone()).iterator();
             iterator3.hasNext(); stringbuilder.append(((Email) iterator3.next()).toString())) {
        }

        for (Iterator iterator4 = urls.iterator();
             iterator4.hasNext(); stringbuilder.append(((Url) iterator4.next()).toString())) {
        }

        stringbuilder.append(", rating=").append(rating).append(", ratingEnabled=")
                .append(ratingEnabled).append(", isBusiness=").append(business)
                .append(", targetInfo=").append(targetInfo).append(", spamRating=")
                .append(spamRating).append(", listPosition=").append(listPosition)
                .append("]");
        return stringbuilder.toString();
    }

    public Boolean getTbContact() {
        return tbContact;
    }

    public boolean hasAddresses() {
        return !addresses.isEmpty();
    }

    public boolean hasPhones() {
        return !phones.isEmpty();
    }

    /**
     * Creates an empty list on first call, and again after setContacts(null), so callers never get
     * null.
     */
    public List getContacts() {
        if (contacts == null) {
            contacts = new ArrayList();
        }

        return contacts;
    }

    public void setContacts(List list) {
        contacts = list;
    }


}
