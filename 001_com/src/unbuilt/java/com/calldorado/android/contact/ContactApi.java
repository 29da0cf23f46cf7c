/*
 * Gives access to the device contact store through one shared instance, created on first use as a
 * ContactApiSdk5. Subclasses supply the actual lookups. The concrete methods here build on
 * findPhone: a non-null result counts as a match, and that same string is returned as the contact
 * name.
 */
package com.calldorado.android.contact;

import android.app.Activity;
import android.content.Context;

import com.calldorado.data.Item;
import com.calldorado.data.Phone;

import java.util.List;

/**
 * API interface to provide access to the platform contact database
 *
 */
public abstract class ContactApi {

    /**
     * Created on the first getApi call and returned unchanged on every later call.
     */
    private static ContactApi api;

    public static ContactApi getApi() {
        if (api == null) {
            api = new ContactApiSdk5();
        }
        return api;
    }

    public abstract boolean save(Context context, Item sug);

    public abstract boolean saveWithPhoneEditor(Activity context, Item sug);

    public abstract String findPhone(Context context, String phone);

    /**
     * Returns true as soon as any phone of the item has a findPhone match. Returns false when the
     * item has no phone list, the list is empty, or no number matches.
     */
    public boolean find(Context context, Item sug) {
        if (sug.getPhones() != null) {
            for (Phone phone : sug.getPhones()) {
                if (find(context, phone.getNumber())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean find(Context context, String phone) {
        return findPhone(context, phone) != null;
    }

    public String getName(Context context, String phone) {
        return findPhone(context, phone);
    }

    /**
     * Same lookup as getContactByPhone, always with makeNumbers set to true.
     */
    public Contact getContact(Context context, String phone) {
        return this.getContactByPhone(context, phone, true);
    }

    public abstract Contact getContactByPhone(Context context, String phone, boolean makeNumbers);

    public abstract boolean isPhoneOrGoogleContact(Context context, Contact contact);

    public abstract Item getContactItem(Context context, int contactId);

    public abstract List<Contact> getAllContacts(Context context);

}
