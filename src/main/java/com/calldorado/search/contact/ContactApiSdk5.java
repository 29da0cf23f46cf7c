/*
 * Reads, looks up and writes device contacts through Android's ContactsContract provider,
 * translating between provider rows and the app's Item, Phone, Email, Url, Address and Contact
 * models. Number lookups go through PhoneLookup: findPhone returns only a display name, while
 * getContactByPhone builds a Contact and passes the outcome to the superclass's setContact, so a
 * later call can return getContact() without querying. getContactItem reads the name synchronously
 * and starts three threads that append addresses, phones and emails to the same Item after it has
 * been returned. Saving first checks the item's first number with findPhone. It then either
 * applies a ContentProviderOperation batch built by saveItem and the create helpers, or opens the
 * system insert screen with prefilled extras.
 */
package com.calldorado.search.contact;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.search.data_models.Address;
import com.calldorado.search.data_models.Contact;
import com.calldorado.search.data_models.Email;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.data_models.Phone;
import com.calldorado.search.data_models.Url;

import java.util.ArrayList;
import java.util.List;

import unnamed.LocalizedStrings;
import unnamed.PermissionUtil;

/**
 * Phone types are translated between provider constants and the strings "private",
 * "private-mobile", "private-fax", "business", "business-mobile" and "business-fax". Reading gives
 * "unknown" for any other numeric type, and writing falls back to TYPE_OTHER for strings that
 * match none of these.
 */
public class ContactApiSdk5 extends ContactApi {
    /**
     * Tag for this class's debug logs; most catch blocks log under "calldorado" instead.
     */
    private static final String TAG = "ContactApiSdk5";

    /**
     * Returns at once with at most the name set. The query selects the contact's StructuredName
     * data row by CONTACT_ID and MIMETYPE, and three background threads are started only when such
     * a row exists. Nothing here waits for those threads, so a caller reading the Item's lists
     * right after the return may see some, all or none of the addresses, phones and emails. With
     * no matching row or on any exception, the Item comes back empty or with only its name.
     */
    @Override
    public Item getContactItem(final Context context, final int id) {
        Item contactItem = new Item();
        Cursor cursor = null;

        ALog.INSTANCE.d(TAG, "getContactItem 1");
        try {
            ALog.INSTANCE.d(TAG, "getContactItem 2");
            // Both placeholders are bound as selection arguments: the id as a string and the
            // StructuredName item type. Binding the item type keeps the contact's phone, email and
            // other data rows out of this cursor.
            cursor = context.getContentResolver()
                    .query(
                            ContactsContract.Data.CONTENT_URI,
                            new String[]{
                                    ContactsContract.Data._ID,
                                    ContactsContract.Contacts.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.StructuredName.DATA1,
                                    ContactsContract.CommonDataKinds.StructuredName.DATA4,
                                    ContactsContract.CommonDataKinds.StructuredName.DATA3,
                                    ContactsContract.CommonDataKinds.StructuredName.DATA2,
                                    ContactsContract.CommonDataKinds.StructuredName.DATA4,
                                    ContactsContract.CommonDataKinds.StructuredName.DATA5},

                            ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ?" +
                                    " AND " + ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + " = ?",

                            new String[]{""+id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE},
                            null);

            if (cursor != null) {
                ALog.INSTANCE.d(TAG, "getContactItem c != null ");
                if (cursor.moveToFirst()) {
                    ALog.INSTANCE.d(TAG, "NAME StructuredName: " + cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA1)));
                    ALog.INSTANCE.d(TAG, "NAME PhoneLookup : " + cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));
                    // For StructuredName rows DATA1 is the display-name column, so the Item
                    // receives the combined name the provider stores, not a single name part.
                    contactItem.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA1)));
                    // Each thread captures the same context, id and Item and runs its own query.
                    // Their add calls may interleave in any order, so only the order within each
                    // kind follows cursor order.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getAddress(context, id, contactItem);
                        }
                    }).start();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getPhone(context, id, contactItem);
                        }
                    }).start();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getEmail(context, id, contactItem);
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            // A failure here still returns the Item created above; any threads already started
            // keep running and keep adding to it.
            ALog.INSTANCE.d("calldorado", "getContactItem", e);
        } finally {
            try {
                // The threads open and close their own cursors, so closing this one in finally
                // does not affect them.
                if (cursor != null) cursor.close();
            } catch (Exception e) {
                ALog.INSTANCE.d("calldorado", "close", e);
            }
        }
        return contactItem;
    }

    /**
     * Appends one Address per StructuredPostal row of the contact to the Item through
     * Item.addAddress, in cursor order. The int id is concatenated straight into the selection
     * instead of being bound. Runs on one of the threads started by getContactItem.
     */
    private void getAddress(Context context, int contactId, Item contactItem) {
        Cursor c = null;
        ALog.INSTANCE.d(TAG, "getContactItem 4 ");
        try {
            c = context.getContentResolver()
                    .query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + contactId,
                            null,
                            null);
            if (c != null) {
                ALog.INSTANCE.d(TAG, "getContactItem 5 ");

                if (c.moveToFirst()) {
                    // Column indexes are resolved once before the loop. In the StructuredPostal
                    // kind, DATA4 is STREET, DATA5 POBOX, DATA7 CITY, DATA8 REGION, DATA9 POSTCODE
                    // and DATA10 COUNTRY, so each Address field is read from its matching generic
                    // column.
                    final int streetColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA4);
                    final int cityColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA7);
                    final int postalCodeColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA9);
                    final int stateColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA8);
                    final int poBoxColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA5);
                    final int countryColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA10);

                    ALog.INSTANCE.d(TAG, "getContactItem streetColumn " + streetColumn);
                    ALog.INSTANCE.d(TAG, "getContactItem cityColumn " + cityColumn);
                    ALog.INSTANCE.d(TAG, "getContactItem postalCodeColumn " + postalCodeColumn);
                    ALog.INSTANCE.d(TAG, "getContactItem stateColumn " + stateColumn);
                    ALog.INSTANCE.d(TAG, "getContactItem poBoxColumn " + poBoxColumn);
                    ALog.INSTANCE.d(TAG, "getContactItem countryColumn " + countryColumn);

                    // A do-while fits because moveToFirst has already placed the cursor on the
                    // first row. A contact with two postal rows yields two Address objects, and
                    // each is added even when all its fields are null.
                    do {
                        final Address address = new Address();
                        address.setStreet(c.getString(streetColumn));
                        address.setCity(c.getString(cityColumn));
                        address.setPostbox(c.getString(poBoxColumn));
                        address.setZip(c.getString(postalCodeColumn));
                        address.setState(c.getString(stateColumn));
                        address.setCountry(c.getString(countryColumn));
                        ALog.INSTANCE.d(TAG, "getContactItem love me DO loop ");
                        Item.addAddress(contactItem, address);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            // Nothing is rolled back: addresses added before a failure stay in the Item.
            ALog.INSTANCE.d("calldorado", "get address", e);
        } finally {
            try {
                if (c != null) c.close();
            } catch (Exception e) {
                ALog.INSTANCE.d("calldorado", "close", e);
            }
        }
    }

    /**
     * Returns the DISPLAY_NAME of the first PhoneLookup match, or null when nothing matches, the
     * cursor is null or the query throws. The number is URI-encoded before it is appended to
     * CONTENT_FILTER_URI, so characters such as '+' or '#' stay inside the path segment. save and
     * saveWithPhoneEditor treat a non-null result as meaning the number is already in contacts.
     */
    @Override
    public String findPhone(Context context, String number) {
        Cursor contactLookup = null;

        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            contactLookup = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

            if (contactLookup != null && contactLookup.moveToFirst()) {
                String displayName = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                // The finally block still runs after this return, and it is the code that releases
                // the cursor on the no-match and exception paths.
                contactLookup.close();
                return displayName;
            }
        } catch (Exception e) {
            ALog.INSTANCE.d("calldorado", "find phone", e);
        } finally {
            try {
                if (contactLookup != null) contactLookup.close();
            } catch (Exception e) {
                ALog.INSTANCE.d("calldorado", "close", e);
            }
        }
        return null;
    }


    /**
     * Reports whether the contact id belongs to at least one raw contact whose account type is
     * null or equals com.google. The selection embeds a subquery on the provider's
     * view_raw_contacts view, so the answer relies on the provider accepting that subquery inside
     * a Contacts query. A null cursor or any exception leaves the result false.
     */
    @Override
    public boolean isPhoneOrGoogleContact(Context context, Contact contact) {

        Cursor c = null;
        boolean result = false;
        ALog.INSTANCE.d(TAG, "isSyncData contact id " + contact.getId());

        try {
            String selection = ContactsContract.Contacts._ID + " = ? AND " + ContactsContract.Contacts._ID + " IN " +
                    "(SELECT "+ ContactsContract.RawContacts.CONTACT_ID +" FROM view_raw_contacts" +
                    " WHERE "+ ContactsContract.RawContacts.ACCOUNT_TYPE+" IS NULL" +
                    " OR "+ ContactsContract.RawContacts.ACCOUNT_TYPE + " = 'com.google')";

            // Only the outer id is bound as a selection argument; the subquery has no
            // placeholders.
            c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                            null,
                            selection,
                            new String[]{String.valueOf(contact.getId())},
                            null);
            // moveToFirst is true exactly when at least one row matched, and that is the whole
            // answer; no column is read.
            result = c.moveToFirst();

        } catch (Exception e) {
            ALog.INSTANCE.d("calldorado", "isSyncData find phone", e);
        } finally {
            try {
                // close sits in its own try, so a null cursor left by a failed query only produces
                // a log entry instead of an exception escaping finally.
                c.close();
            } catch (Exception e) {
                ALog.INSTANCE.d("calldorado", "isSyncData close", e);
            }
        }
        return result;
    }

    /**
     * Resolves a phone number to a Contact and records the outcome through setContact. Null input,
     * empty input and input equal to LocalizedStrings' ownNumber return null before the cache
     * check and without calling setContact. Once getHasContactBeenSet() reports true, this method
     * returns getContact() without comparing it to the phone argument.
     */
    @Override
    public Contact getContactByPhone(Context context, String phone) {

        ALog.INSTANCE.d(TAG, "getContactByPhone()    phone = " + phone);
        if(phone == null || phone.isEmpty() || LocalizedStrings.getInstance(context).ownNumber.equals(phone)){
            return null;
        }

        // The cache check follows the input check, so empty and own-number inputs never receive a
        // stored contact.
        if(getHasContactBeenSet()){
            ALog.INSTANCE.d(TAG, "Returning reused Contact Object");
            return getContact();
        }

        ALog.INSTANCE.d(TAG, "Contact Object null. Fetching a new");
        // Without READ_CONTACTS no query is attempted, and execution falls through to the end,
        // which records a null contact.
        if(PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_CONTACTS)) {

            Cursor phoneLookupCursor = null;
            Contact contact = null;
            try {
                ALog.INSTANCE.d(TAG, "getContactByPhone()  x1");
                Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
                phoneLookupCursor = context.getContentResolver().query(
                        lookupUri,
                        new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.LOOKUP_KEY, ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.TYPE, ContactsContract.PhoneLookup.PHOTO_URI},
                        null, null, null);

                if (phoneLookupCursor != null) {
                    ALog.INSTANCE.d(TAG, "getContactByPhone()  x2");
                    if (phoneLookupCursor.moveToFirst()) {
                        ALog.INSTANCE.d(TAG, "getContactByPhone()  x3");
                        // Only the first row is read, so a number stored on two contacts resolves
                        // to whichever row the provider returns first. The contact id is read from
                        // the PhoneLookup _ID column.
                        int contactIdIdx = phoneLookupCursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
                        int lookupIdx = phoneLookupCursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY);
                        int mobileIdx = phoneLookupCursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
                        int contactNameIdx = phoneLookupCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);


                        String lookup = phoneLookupCursor.getString(lookupIdx);
                        String contactName = phoneLookupCursor.getString(contactNameIdx);
                        String id = phoneLookupCursor.getString(contactIdIdx);
                        int numberType = phoneLookupCursor.getInt(phoneLookupCursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE));
                        String photoUri = phoneLookupCursor.getString(phoneLookupCursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));

                        ALog.INSTANCE.d(TAG, "contact name = " + contactName);
                        phoneLookupCursor.close();

                        // The id is parsed from its string form, and the second constructor
                        // argument is always 0 here. If parsing or any earlier read throws, the
                        // catch logs at error level and control falls through to the
                        // null-recording path.
                        contact = new Contact(Integer.parseInt(id), 0, lookup, contactName, phone, numberType, photoUri);


                        // A successful lookup records the contact with the flag true and the
                        // suffix 1. Every unsuccessful path ends at the call below with null,
                        // false and suffix 2.
                        setContact(contact, true, TAG+" 1");
                        ALog.INSTANCE.d(TAG, "getContactByPhone: " + contact.getName());
                        return contact;
                    }
                }
            } catch (Exception e) {
                ALog.INSTANCE.e(TAG, "find phone", e);
            } finally {
                try {
                    if (phoneLookupCursor != null) phoneLookupCursor.close();
                } catch (Exception e) {
                    ALog.INSTANCE.d(TAG, "close", e);
                }
            }
        }
        // Reached when the permission is missing, no row matches, the cursor is null or an
        // exception was caught.
        ALog.INSTANCE.d(TAG, "getContactByPhone()  saving null contact");
        setContact(null, false, TAG+" 2");
        return null;
    }

    /**
     * Precondition: the item holds at least one phone, because get(0) on an empty list throws and
     * nothing here catches it. Only the first number is checked against existing contacts. With no
     * match the batch insert runs and true is returned, even if applyBatch then fails, because
     * saveItem only logs its errors. A match returns false and writes nothing.
     */
    @Override
    public boolean save(final Context context, final Item item) {
        if (findPhone(context, ((Phone) item.getPhones().get(0)).getRawNumber()) == null) {
            saveItem(context, item);
            return true;
        }
        return false;
    }

    /**
     * Uses the same first-number duplicate check as save, but with no match it opens the system
     * contact editor prefilled with the item instead of writing directly. true means starting the
     * editor was attempted, not that the user saved anything.
     */
    @Override
    public boolean saveWithPhoneEditor(final Activity activity, final Item item) {
        if (findPhone(activity, ((Phone) item.getPhones().get(0)).getRawNumber()) == null) {
            saveItemPhoneEditor(activity, item);
            return true;
        }
        return false;
    }

    /**
     * Builds an ACTION_INSERT intent for the contacts content type. The name goes in the NAME
     * extra; phones, emails and websites become ContentValues rows in the DATA extra list; one
     * formatted postal string goes in the POSTAL extra. The editor is started with request code 0.
     * Any exception while building or starting is logged and swallowed.
     */
    private void saveItemPhoneEditor(Activity activity, final Item item) {
        try {
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

            // The emptiness test reads item.getName(), while the value put in the extra comes from
            // Item.getItemName(item).
            if (!TextUtils.isEmpty(item.getName())) {
                intent.putExtra(ContactsContract.Intents.Insert.NAME, Item.getItemName(item));
            }

            ArrayList<ContentValues> contactData = new ArrayList<>();
            for (Phone phone : (List<Phone>) item.getPhones()) {
                // Null or unmatched type strings keep TYPE_OTHER. Here "private-mobile" and
                // "business-mobile" both map to TYPE_MOBILE, while createPhone maps
                // "business-mobile" to TYPE_WORK_MOBILE, so the two save paths can store different
                // types for the same phone.
                int type = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;

                if (phone.getType() != null) {
                    if (phone.getType().equals("private")) {
                        type = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
                    } else if (phone.getType().equals("private-mobile")) {
                        type = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                    } else if (phone.getType().equals("private-fax")) {
                        type = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;
                    } else if (phone.getType().equals("business")) {
                        type = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
                    } else if (phone.getType().equals("business-mobile")) {
                        type = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                    } else if (phone.getType().equals("business-fax")) {
                        type = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
                    }
                }

                // Phones without a raw number are left out of the data list. Emails and websites
                // below are added without such a check.
                if (!TextUtils.isEmpty(phone.getRawNumber())) {
                    ContentValues phoneRow = new ContentValues();
                    phoneRow.put(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    phoneRow.put(ContactsContract.CommonDataKinds.Phone.TYPE, type);
                    phoneRow.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getRawNumber());
                    contactData.add(phoneRow);
                }
            }

            for (Email email : (List<Email>) item.getEmails()) {
                // Only "business" changes the email type, to TYPE_WORK. Every other value stays
                // TYPE_OTHER, whereas createEmail defaults to TYPE_HOME.
                int type = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
                if (email.getType() != null) {
                    if (email.getType().equals("business")) {
                        type = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
                    }
                }

                ContentValues emailRow = new ContentValues();
                emailRow.put(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                emailRow.put(ContactsContract.CommonDataKinds.Email.TYPE, type);
                emailRow.put(ContactsContract.CommonDataKinds.Email.DATA, email.getAddress());
                contactData.add(emailRow);
            }

            for (Url url : (List<Url>) item.getUrls()) {
                // Websites default to TYPE_HOME and become TYPE_WORK only for "business".
                int type = ContactsContract.CommonDataKinds.Website.TYPE_HOME;
                if (url != null && url.getType() != null) {
                    if (url.getType().equals("business")) {
                        type = ContactsContract.CommonDataKinds.Website.TYPE_WORK;
                    }
                }

                ContentValues websiteRow = new ContentValues();
                websiteRow.put(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                websiteRow.put(ContactsContract.CommonDataKinds.Website.TYPE, type);
                websiteRow.put(ContactsContract.CommonDataKinds.Website.URL, url.getAddress());
                contactData.add(websiteRow);
            }
            // The DATA extra is attached once, after the three loops, so it carries every phone,
            // email and website row in that order.
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA,
                    contactData);
            // Addresses do not go into the DATA list; each one becomes a plain string for the
            // POSTAL extra. putExtra replaces an earlier value under the same key, so only the
            // last address that yields a non-empty string reaches the editor.
            for (Address address : (List<Address>) item.getAddresses()) {
                if (address != null) {

                    // Parts are joined in the order street, state, postcode, city, country,
                    // separated by line breaks, except that city follows a postcode after one
                    // space. For example, street "Main St 1", no state, postcode "1234", city
                    // "Town" and country "Land" give "Main St 1", a line break, "1234 Town", a
                    // line break, "Land". With only a city and a country the result is "Town", a
                    // line break, "Land".
                    String adr = "";

                    String street = Address.longitudeOrNull(address);
                    if (!TextUtils.isEmpty(street)) {
                        adr += street;
                    }

                    String stateOrProvince = address.getState();
                    if (!TextUtils.isEmpty(stateOrProvince)) {
                        if (adr.length() > 0) {
                            adr += "\n";
                        }
                        adr += stateOrProvince;
                    }

                    String postalCode = address.getZip();
                    if (!TextUtils.isEmpty(postalCode)) {
                        // Before the postcode, adr can only hold a street or a state, so a
                        // non-empty adr already satisfies the second test and the postcode starts
                        // a new line whenever anything precedes it.
                        if (adr.length() > 0 && (!TextUtils.isEmpty(street) || !TextUtils.isEmpty(stateOrProvince))) {
                            adr += "\n";
                        }
                        adr += postalCode;
                    }

                    String city = address.getCity();
                    if (!TextUtils.isEmpty(city)) {
                        if (adr.length() > 0) {
                            // After a postcode the city shares its line after a space. Without a
                            // postcode, a non-empty adr means a street or state was written, so
                            // the city starts a new line.
                            if (adr.length() > 0 && !TextUtils.isEmpty(postalCode)) {
                                adr += " ";
                            } else if (adr.length() > 0 && (!TextUtils.isEmpty(street) || !TextUtils.isEmpty(stateOrProvince))) {
                                adr += "\n";
                            }
                        }
                        adr += city;
                    }

                    String country = address.getCountry();
                    if (!TextUtils.isEmpty(country)) {
                        // The country gets its own line whenever any earlier part was written.
                        if (adr.length() > 0 && (!TextUtils.isEmpty(street) || !TextUtils.isEmpty(stateOrProvince) || !TextUtils.isEmpty(postalCode) || !TextUtils.isEmpty(city))) {
                            adr += "\n";
                        }
                        adr += country;
                    }

                    // An address whose parts are all empty sets no extras and leaves any earlier
                    // address's POSTAL value in place.
                    if(adr.length() > 0) {
                        intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
                        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, adr);
                    }
                }
            }
            // Request code 0 is the value the calling activity receives in onActivityResult for
            // this editor.
            activity.startActivityForResult(intent, 0);

        } catch (Exception e) {
            ALog.INSTANCE.e("calldorado", "saveWithPhoneEditor exception ", e);
        }
    }

    /**
     * Writes a new contact with a single applyBatch call. Operation 0 inserts a raw contact, and
     * every later insert takes its RAW_CONTACT_ID by back reference to index 0, so that insert
     * must stay first in the list. The name row follows, then all phones, emails, websites and
     * addresses in that order. Each helper is passed a null insertPos, which selects its
     * back-reference branch. Batch exceptions are only logged, so the caller cannot see a failed
     * write.
     */
    private void saveItem(final Context context, final Item item) {
        ALog.INSTANCE.d("calldorado", "save:" + Item.getItemName(item));

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // A null account type and name make this a raw contact that belongs to no account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, Item.getItemName(item))
                .build());


        createPhone(ops, null, item);
        createEmail(ops, null, item);
        createUrl(ops, null, item);
        createAddress(ops, null, item);

        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            ALog.INSTANCE.d("calldorado", "save", e);
        }
    }

    /**
     * Appends one Phone per Phone data row of the contact to the Item through Item.addPhone, in
     * cursor order. An empty, null or unparseable TYPE value becomes -1, and rows with -1 or with
     * a null or empty number are skipped. Any other numeric type is kept; for example, a
     * TYPE_OTHER row with a number is added as "unknown".
     */
    public void getPhone(Context context, int contactId, Item contactItem) {

        ALog.INSTANCE.d(TAG, "getPhone(..) from Contacts thread");
        Cursor phones = null;
        try {
            phones = context.getContentResolver()
                    .query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                            null,
                            null);
            if (phones != null) {
                final int typeColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                final int numberColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                if (phones.moveToFirst()) {
                    do {

                        final Phone phone = new Phone();
                        int phoneType;
                        // The type is read as a string so that a missing value can be detected and
                        // turned into -1 before the switch.
                        String phoneTypeString = phones.getString(typeColumn);
                        try {
                            phoneType = (phoneTypeString == null || phoneTypeString.length() <= 0) ? -1 : Integer.parseInt(phoneTypeString);
                        } catch (Exception e) {
                            phoneType = -1;
                        }

                        // Each case is the inverse of createPhone's string-to-type mapping, so a
                        // phone read here and then saved through save keeps its provider type.
                        // Types such as TYPE_MAIN or TYPE_OTHER come out as "unknown", which
                        // createPhone turns into TYPE_OTHER.
                        switch (phoneType) {
                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                phone.setType("private");
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                phone.setType("private-mobile");
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                                phone.setType("business-mobile");
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                                phone.setType("private-fax");
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                phone.setType("business");
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                                phone.setType("business-fax");
                                break;
                            default:
                                phone.setType("unknown");
                                break;
                        }
                        // The number is read up to three times per row. A row is kept only with a
                        // parsed type and a non-empty number.
                        if (phoneType != -1 && phones.getString(numberColumn) != null && phones.getString(numberColumn).length() > 0) {
                            phone.setRawNumber(phones.getString(numberColumn));
                            Item.addPhone(contactItem, phone);
                        }
                    } while (phones.moveToNext());
                }
            }
        } catch (Exception e) {
            ALog.INSTANCE.d("calldorado", "get phone", e);
        } finally {
            try {
                if (phones != null) phones.close();
            } catch (Exception e) {
                ALog.INSTANCE.d("calldorado", "close", e);
            }
        }
    }

    //TODO: Make system use the previous function so we don't use the same code twice
    public void setPhoneNumbersInItem(Context context, String contactId, Item contactItem) {

        // Unlike getPhone, this method builds a fresh list and replaces the Item's phones with it
        // through setPhones, so existing phones are discarded, and it runs on the caller's thread.
        // The contact id arrives as a String and is concatenated into the selection, and the
        // projection asks only for TYPE and NUMBER. Type parsing, the -1 rule and the
        // type-to-string mapping match getPhone; the type string is set only on phones that pass
        // the filter.
        ArrayList<Phone> moddedPhones = new ArrayList<Phone>();
        Cursor phones = null;
        try {
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};


            phones = context.getContentResolver()
                    .query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            projection,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                            null,
                            null);

            // If the query returns null, this getColumnIndex call throws, the catch logs it, and
            // setPhones below still replaces the phones with the empty list.
            final int typeColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
            final int numberColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            if (phones.moveToFirst()) {
                do {

                    final Phone phone = new Phone();
                    int phoneType;
                    String phoneTypeString = phones.getString(typeColumn);
                    try {
                        phoneType = (phoneTypeString == null || phoneTypeString.length() <= 0) ? -1 : Integer.parseInt(phoneTypeString);
                    } catch (Exception e) {
                        phoneType = -1;
                    }
                    String type = "unknown";
                    switch (phoneType) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                            type = "private";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            type = "private-mobile";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:

                            type = "business-mobile";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                            type = "private-fax";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:

                            type = "business";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:

                            type = "business-fax";
                            break;

                        default:

                            type = "unknown";
                            break;
                    }
                    if (phoneType != -1 && phones.getString(numberColumn) != null && phones.getString(numberColumn).length() > 0) {
                        phone.setRawNumber(phones.getString(numberColumn));
                        phone.setType(type);
                        moddedPhones.add(phone);
                    }
                } while (phones.moveToNext());
            }
        } catch (Exception e) {
            ALog.INSTANCE.d("calldorado", "get phone", e);
        } finally {
            if (phones != null) phones.close();
        }
        // Runs after the try both on success and after a caught failure, so a failure partway
        // through keeps only the phones collected before it.
        contactItem.setPhones(moddedPhones);
    }

    /**
     * Adds one StructuredPostal insert per address of the item, in list order, passing insertPos
     * through unchanged.
     */
    private void createAddress(ArrayList<ContentProviderOperation> ops, ArrayList<Integer> insertPos, Item item) {
        for (Address address : (List<Address>) item.getAddresses()) {
            createAddress(ops, insertPos, address);
        }
    }

    /**
     * Builds the insert for one postal row. The STREET column holds the string from
     * Address.longitudeOrNull, followed by a space and Address.postboxOrNull's value when that is
     * non-null; for example, "Main St 1" and "Box 7" give "Main St 1 Box 7". A non-null insertPos
     * supplies its first element as a literal RAW_CONTACT_ID for an existing raw contact. A null
     * insertPos uses a back reference to operation 0, which requires the raw-contact insert to
     * come first in ops. Every caller in this class passes null.
     */
    private void createAddress(ArrayList<ContentProviderOperation> ops, ArrayList<Integer> insertPos, Address address) {
        String addressField = Address.longitudeOrNull(address);
        if (Address.postboxOrNull(address) != null) {
            addressField = Address.longitudeOrNull(address) + " " + Address.postboxOrNull(address);
        }

        if (insertPos != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, insertPos.get(0))
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, addressField)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, address.getCity())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, address.getState())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address.getZip())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry())
                    .build());
        } else {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, addressField)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, address.getCity())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, address.getState())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address.getZip())
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry())
                    .build());
        }
    }

    /**
     * Adds one Phone data insert per phone of the item, in list order.
     */
    private void createPhone(ArrayList<ContentProviderOperation> ops, ArrayList<Integer> insertPos, Item item) {
        for (Phone phone : (List<Phone>) item.getPhones()) {
            createPhone(ops, insertPos, phone);
        }
    }

    /**
     * Maps the type string to a provider type, keeping TYPE_OTHER for null or unmatched strings
     * such as "unknown", and stores the raw number as given. insertPos follows the same rule as in
     * createAddress.
     */
    private void createPhone(ArrayList<ContentProviderOperation> ops, ArrayList<Integer> insertPos, Phone phone) {
        int phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
        if (phone.getType() != null) {
            if (phone.getType().equals("private")) {
                phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
            } else if (phone.getType().equals("private-mobile")) {
                phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
            } else if (phone.getType().equals("private-fax")) {
                phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;
            } else if (phone.getType().equals("business")) {
                phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
            } else if (phone.getType().equals("business-mobile")) {
                phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE;
            } else if (phone.getType().equals("business-fax")) {
                phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
            }
        }

        if (insertPos != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, insertPos.get(0))
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getRawNumber())
                    .build());
        } else {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getRawNumber())
                    .build());
        }
    }

    /**
     * Appends one Email per Email data row of the contact to the Item through Item.addEmail.
     * TYPE_WORK becomes "business" and every other type, including an unparsed one, becomes
     * "private". Rows whose type parsed to -1, or whose address is null or empty, are then
     * dropped. Runs on one of the threads started by getContactItem.
     */
    private void getEmail(Context context, int contactId, Item contactItem) {
        Cursor emails = null;
        try {
            emails = context.getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId,
                            null,
                            null);

            if (emails != null) {
                final int typeColumn = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
                // Email.ADDRESS and Email.DATA name the same column, so this reads the value that
                // saveItemPhoneEditor writes under DATA.
                final int addressColumn = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
                if (emails.moveToFirst()) {
                    do {
                        final Email email = new Email();
                        int emailType;
                        String emailTypeString = emails.getString(typeColumn);
                        try {
                            emailType = (emailTypeString == null || emailTypeString.length() <= 0) ? -1 : Integer.parseInt(emailTypeString);
                        } catch (Exception e) {
                            emailType = -1;
                        }

                        if (emailType == ContactsContract.CommonDataKinds.Email.TYPE_WORK) {
                            email.setType("business");
                        } else {
                            email.setType("private");
                        }

                        if (emailType != -1 && emails.getString(addressColumn) != null && emails.getString(addressColumn).length() > 0) {
                            email.setAddress(emails.getString(addressColumn));
                            Item.addEmail(contactItem, email);
                        }

                    } while (emails.moveToNext());
                }
            }
        } catch (Exception e) {
            ALog.INSTANCE.d("calldorado", "get email", e);
        } finally {
            try {
                if (emails != null) emails.close();
            } catch (Exception e) {
                ALog.INSTANCE.d("calldorado", "close", e);
            }
        }
    }

    /**
     * Adds one Email data insert per email of the item, in list order.
     */
    private void createEmail(ArrayList<ContentProviderOperation> ops, ArrayList<Integer> insertPos, Item item) {
        for (Email email : (List<Email>) item.getEmails()) {
            createEmail(ops, insertPos, email);
        }
    }

    /**
     * Only "business" yields TYPE_WORK; null or any other string yields TYPE_HOME, which getEmail
     * reads back as "private". So "business" and "private" both survive a save and reload.
     */
    private void createEmail(ArrayList<ContentProviderOperation> ops, ArrayList<Integer> insertPos, Email email) {
        int emailtype = (email.getType() != null && email.getType().equals("business")) ? ContactsContract.CommonDataKinds.Email.TYPE_WORK : ContactsContract.CommonDataKinds.Email.TYPE_HOME;
        if (insertPos != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, insertPos.get(0))
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, emailtype)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email.getAddress())
                    .build());
        } else {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, emailtype)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email.getAddress())
                    .build());
        }
    }

    /**
     * Adds one Website data insert per url of the item, in list order.
     */
    private void createUrl(ArrayList<ContentProviderOperation> ops, ArrayList<Integer> insertPos, Item item) {
        for (Url url : (List<Url>) item.getUrls()) {
            createUrl(ops, insertPos, url);
        }
    }

    /**
     * Only "business" yields TYPE_WORK; null or any other string yields TYPE_HOME. No method in
     * this class reads websites back.
     */
    private void createUrl(ArrayList<ContentProviderOperation> ops, ArrayList<Integer> insertPos, Url url) {
        int urlType = (url.getType() != null && url.getType().equals("business")) ? ContactsContract.CommonDataKinds.Website.TYPE_WORK : ContactsContract.CommonDataKinds.Website.TYPE_HOME;
        if (insertPos != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, insertPos.get(0))
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Website.TYPE, urlType)
                    .withValue(ContactsContract.CommonDataKinds.Website.URL, url.getAddress())
                    .build());
        } else {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Website.TYPE, urlType)
                    .withValue(ContactsContract.CommonDataKinds.Website.URL, url.getAddress())
                    .build());
        }
    }

    /**
     * Returns one Contact per phone number, not one per person. For each contact row with a
     * positive HAS_PHONE_NUMBER, a second query over Phone rows bound by CONTACT_ID adds an entry
     * for every number. A contact with two numbers therefore appears twice, with the same id and
     * name but the number, type and photo URI of each phone row. Contacts without numbers are left
     * out, and the lookup key is passed as an empty string. One extra query runs per contact with
     * numbers, on the caller's thread.
     */
    @Override
    public List<Contact> getAllContacts(Context context){
        List<Contact> contactList = new ArrayList<Contact>();
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // getCount guards the loop, so a null or empty cursor returns an empty list.
        int contPhoneNumber = 0;
        if(cur!=null){
            contPhoneNumber = cur.getCount();
        }
        if (contPhoneNumber > 0) {
            while (cur != null && cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?",
                            new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        int numberType = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String photoUri = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                        contactList.add(new Contact(Integer.parseInt(id), 0 , "", name, phoneNo, numberType, photoUri));
                    }
                    // Each inner cursor is closed before the next contact is read, so at most one
                    // phone cursor is open at a time.
                    pCur.close();
                }
            }
        }
        if(cur!=null){
            cur.close();
        }

        return contactList;
    }
}
