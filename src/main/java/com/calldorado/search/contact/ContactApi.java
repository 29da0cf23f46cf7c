package com.calldorado.search.contact;

import android.app.Activity;
import android.content.Context;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.search.data_models.Contact;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.data_models.Phone;

import java.util.List;

/**
 * The "container" object that is used throughout the SDK wrapping different possible contact implementations.
 */
public abstract class ContactApi {
    private static final String TAG = "ContactApi";

    private static ContactApi contactApi;

    private Contact contact = null;
    private boolean hasContactBeenSet = false;

    protected ContactApi() {}

    /**
     * Builds the shared instance on first use, always as ContactApiSdk5. The lock is taken only
     * while the instance is unset, and the second check inside it stops two threads that both saw
     * null from each creating one.
     */
    public static ContactApi getApi() {
        if (contactApi == null) {
            synchronized (ContactApi.class) {
                if (contactApi == null) {
                    contactApi = new ContactApiSdk5();
                }
            }
        }
        return contactApi;
    }
    /**
     * The next getApi call builds a new instance. The stored contact and flag belong to the old
     * instance, so they are lost.
     */
    public static void reset() {
        contactApi = null;
    }
    /**
     * Check if an item (contact) exists in to the phone address book
     *
     * @param context  Application context
     * @param phoneNum Phone number of the contact that should be checked
     * @return true if the item was found, otherwise false
     */
    private boolean find(Context context, String phoneNum) {
        // A number counts as found whenever findPhone returns a name rather than null.
        if (findPhone(context, phoneNum) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true at the first phone of the item that matches, tried by raw number. A null or
     * empty phone list gives false.
     */
    public boolean find(Context context, Item item) {
        if (item.getPhones() != null) {
            for (Phone phone : (List<Phone>) item.getPhones()) {
                if (find(context, phone.getRawNumber())) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Looks up the name stored for the given phone number.
     *
     * @param context  Application context
     * @param phoneNum Phone number of the contact
     * @return the name found for the phone number, or null
     */
    public String getName(Context context, String phoneNum) {
        return findPhone(context, phoneNum);
    }

    /**
     * Looks up the contact stored for the given phone number.
     *
     * @param context  Application context
     * @param phoneNum Phone number of the contact
     * @return the contact found for the phone number
     */
    public Contact getContact(Context context, String phoneNum) {
        return getContactByPhone(context, phoneNum);
    }

    /**
     * Use this method if you want to retrieve one of the users current contacts from the
     * "default" contact implementation.
     */
    public abstract Item getContactItem(Context context, int id);

    public abstract Contact getContactByPhone(Context context, String phoneNum);
    /**
     * Check if a contact item or a phone number exists as a phone contact
     *
     * @param context  Application context
     * @param phoneNum Phone number of the contact that should be checked
     * @return name of the phone number if in the address book, otherwise no name is returned
     */
    public abstract String findPhone(Context context, String phoneNum);

    /**
     * Save a contact item
     *
     * @param context Application context
     * @param item    as the contact item
     * @return true if save was successful
     */
    public abstract boolean save(Context context, Item item);

    public abstract boolean saveWithPhoneEditor(Activity activity, Item item);

    public abstract boolean isPhoneOrGoogleContact(Context context, Contact contact);

    public abstract List<Contact> getAllContacts(Context context);
    /**
     * Stores the contact so that it can be retrieved again by the SDK implementations
     */
    public void setContact(Contact contact, boolean hasContactBeenSet,String calledFrom) {
        // Replaces both values together. The flag comes from the caller and is not derived from
        // the contact, so it can be true while the contact is null. calledFrom is used only in the
        // log line.
        ALog.INSTANCE.d(TAG, "contact is null="+(contact == null)+", hasContactBeenSet="+hasContactBeenSet+", from="+calledFrom);
        this.hasContactBeenSet = hasContactBeenSet;
        this.contact = contact;
    }

    public Contact getContact() {
        ALog.INSTANCE.d(TAG, "getContact: ");
        return contact;
    }

    public boolean getHasContactBeenSet() {
        ALog.INSTANCE.d(TAG, "getHasContactBeenSet()     hasContactBeenSet = " + hasContactBeenSet);
        return hasContactBeenSet;
    }

    /**
     * Changes only the flag and leaves the stored contact as it is.
     */
    public void setHasContactBeenSet(boolean newValue) {
        ALog.INSTANCE.d(TAG, "setHasContactBeenSet: current value= "+hasContactBeenSet+", new value="+newValue);
        hasContactBeenSet = newValue;
    }
}
