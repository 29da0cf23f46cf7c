/*
 * Keeps a priority list of unanswered calls as one delimited string in default shared preferences.
 * Each item is six fields joined by the field separator: number, name, timestamp, count,
 * microphone flag and overlay flag. Each item ends with the item separator. addItem either
 * prepends a new item or bumps an existing one, then re-sorts and saves. getNextCall reads the
 * head and drops expired or excluded heads as it goes. notifyCallCompleted and removeFirst delete
 * items. Every public method holds the list in memory in storedList and writes it back through
 * saveList.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.appvestor.logging.sdk.ALog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class UnansweredCallStore {

    public static final String TAG = "jQq";
    private static UnansweredCallStore instance;
    private Context context;
    private String storedList;
    private String itemSeparator = "_;@";
    private String fieldSeparator = "_,@";

    /**
     * Each call with a non-null context discards any held instance and builds a new one that
     * rereads preferences. A null context leaves the field null and returns null.
     */
    public static UnansweredCallStore getInstance(Context context) {
        if(instance != null){
            instance = null;
        }

        if(context != null){
            synchronized (UnansweredCallStore.class) {
                instance = new UnansweredCallStore(context);
            }
        }

        return instance;
    }

    private UnansweredCallStore(Context context){
        this.context = context;
        // The preference key here must match the one in saveList, or saved items would not be read
        // back.
        storedList = PreferenceManager.getDefaultSharedPreferences(context).getString("unanswered_calls_linked_list_pref", "");
        ALog.INSTANCE.d(TAG, "StringLinkedList: " + storedList);
        // A stored value that is only the item separator is treated as an empty list.
        if (TextUtils.equals(itemSeparator, storedList)){
            storedList = "";
        }
    }

    /**
     * The count field always starts at 1. The trailing item separator lets the presence checks in
     * addItem match a number at the start of any item.
     */
    private String buildItemString(String phoneNumber, String firstName, long firstRecordedDate, boolean microphoneEnabled, boolean overlayPermission){
        ALog.INSTANCE.d(TAG, "getNewItemString");
        return phoneNumber
                +fieldSeparator
                +firstName
                +fieldSeparator
                +String.valueOf(firstRecordedDate)
                +fieldSeparator
                +String.valueOf(1)
                +fieldSeparator
                +microphoneEnabled
                +fieldSeparator
                +overlayPermission
                +itemSeparator;
    }

    /**
     * Removes the head item by deleting every occurrence of its text plus separator, then saves.
     * If anything throws, the whole list is wiped and saved.
     */
    private void clearFirst() {
        try{
            ALog.INSTANCE.d(TAG, "clearFirst");
            if (!storedList.isEmpty()) {
                String[] list = storedList.split(itemSeparator);

                if (storedList.contains(list[0] + itemSeparator)) {
                    storedList = storedList.replace(list[0] + itemSeparator, "");
                }
                saveList();
            }
        } catch (Exception e){
            storedList = "";
            saveList();
            ALog.INSTANCE.d(TAG, "clearFirst: " + e.getMessage());
        }
    }

    /**
     * Finds the first item whose number field equals phoneNumber exactly. It sets that item's
     * timestamp to now and adds one to its count. Because replace acts on the matched "timestamp,
     * separator, count" text, the timestamp becomes the last time the number was recorded. Nothing
     * is saved here; addItem saves through sortList afterwards.
     */
    private void incrementAmount(String phoneNumber) {
        ALog.INSTANCE.d(TAG, "addToAmount " + phoneNumber);
        int itemPosition = -1;
        for (int i = 0; i < numberOfItems(); i++) {
            if (getFieldForPosition(i, 0).equals(phoneNumber)) {
                itemPosition = i;
                break;
            }
        }
        if (itemPosition == -1) {
            ALog.INSTANCE.d(TAG, "addToAmount: could not find the item");
            return;
        }
        int amount = Integer.valueOf(getFieldForPosition(itemPosition, 3));
        int increasedAmount = amount + 1;

        storedList = storedList.replace(getFieldForPosition(itemPosition, 2) + fieldSeparator + String.valueOf(amount),
                String.valueOf(System.currentTimeMillis()) + fieldSeparator + String.valueOf(increasedAmount));
    }

    /**
     * Re-splits the whole string on each call. A position or field past the end throws, which the
     * public callers catch by clearing the list.
     */
    private String getFieldForPosition(int position, int field) {
        String[] list = storedList.split(itemSeparator);
        String[] splitItem = list[position].split(fieldSeparator);
        ALog.INSTANCE.d(TAG, "getFieldForPosition " + list.length + ", " + splitItem.length);
        return splitItem[field];
    }

    private String getFieldValue(String entry, int field) {
        ALog.INSTANCE.d(TAG, "getFieldValue");
        return entry.split(fieldSeparator)[field];
    }

    private int numberOfItems() {
        ALog.INSTANCE.d(TAG, "numberOfItems");
        if(storedList.isEmpty()){
            return 0;
        }
        try {
            // split drops trailing empty strings, so "a_;@b_;@" counts as 2 items, not 3.
            return storedList.split(itemSeparator).length;
        } catch (Exception e){
            ALog.INSTANCE.d(TAG, "numberOfItems: "+ e.getMessage());
            return 0;
        }
    }

    /**
     * Orders items by count, highest first, and breaks ties by timestamp, newest first. For
     * example, an item with count 3 comes before one with count 1 whatever their times. Two
     * count-1 items at 500 and 900 ms put 900 first. The list is then rebuilt with a separator
     * after each item and saved.
     */
    private void sortList() {
        ALog.INSTANCE.d(TAG, "sortList");
        String[] stringArray = storedList.split(itemSeparator);

        Arrays.sort(stringArray, new Comparator<String>() {
            public int compare(String o1, String o2) {
                long lastRecorded1 = Long.parseLong(getFieldValue(o1, 2));
                long lastRecorded2 = Long.parseLong(getFieldValue(o2, 2));
                int amount1 = Integer.parseInt(getFieldValue(o1, 3));
                int amount2 = Integer.parseInt(getFieldValue(o2, 3));

                if (amount1 < amount2) {
                    return 1;
                } else if (amount1 > amount2) {
                    return -1;
                }
                if (lastRecorded1 > lastRecorded2) {
                    return -1;
                } else if (lastRecorded1 < lastRecorded2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        storedList = "";
        for(String line : stringArray) {
            storedList = storedList + line + itemSeparator;
        }
        saveList();
    }

    private void saveList() {
        ALog.INSTANCE.d(TAG, "updateChanges");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("unanswered_calls_linked_list_pref", storedList).apply();
        ALog.INSTANCE.d(TAG, "StringLinkedList: " + storedList);
    }

    /**
     * Presence is an exact match on an item's number field. Any exception clears the whole list.
     */
    public void addItem(String phoneNumber, String firstName, long firstRecordedDate, boolean microphoneEnabled, boolean overlayPermission){
        try{
            ALog.INSTANCE.d(TAG, "addItem");
            // A number is present only if it starts the string or follows an item separator,
            // directly followed by the field separator. So "123" does not match an item for
            // "1234".
            if(!storedList.startsWith(phoneNumber + fieldSeparator) && !storedList.contains(itemSeparator + phoneNumber + fieldSeparator)){
                storedList = buildItemString(phoneNumber, firstName, firstRecordedDate, microphoneEnabled, overlayPermission) + storedList;
            } else {
                incrementAmount(phoneNumber);
            }
            // The sort runs on both branches, so a new item leaves the front if others have higher
            // counts.
            sortList();
        } catch (Exception e){
            storedList = "";
            saveList();
            ALog.INSTANCE.d(TAG, "addItem: " + e.getMessage());
        }
    }

    /** Deletes the contact with the most priority **/
    public void removeFirst(){
        // The head is the highest-priority item, because every addItem re-sorts the list.
        clearFirst();
    }
    /**
     * Removes the item with the given number from the list
     * @param phoneNumber the number to remove
     */
    public void notifyCallCompleted(String phoneNumber){
        try{
            ALog.INSTANCE.d(TAG, "notifyCallCompleted: " + storedList);
            // This first check is a plain substring test on the whole string. The per-item test
            // below then removes any item whose number contains phoneNumber or is contained in it.
            // For example, "12345678" removes an item stored as "+4512345678".
            if(storedList.contains(phoneNumber)){
                String[] list = storedList.split(itemSeparator);
                List<String> modifiedList = new ArrayList<>();

                for(int i = 0; i < list.length; i++){
                    if(!getFieldForPosition(i, 0).contains(phoneNumber) && !phoneNumber.contains(getFieldForPosition(i, 0))){
                        modifiedList.add(modifiedList.size(), list[i]);
                    }
                }

                storedList = "";
                for(String line : modifiedList) {
                    storedList = storedList + line + itemSeparator;
                }
                saveList();

            }
        } catch (Exception e){
            storedList = "";
            saveList();
            ALog.INSTANCE.d(TAG, "notifyCallCompleted: " + e.getMessage());
        }
    }

    /**
     * Finds the next item in the list which satisfies the excluded phoneNumber and expiry date
     * @param excludedPhoneNumber the number to exclude
     * @return phoneNumber,
     *         firstName,
     *         lastRecordedDate,
     *         amount,
     *         microphoneEnabled,
     *         overlayPermission,
     *         OR null if items were either removed or non-existent at all
     */
    public String[] getNextCall(String excludedPhoneNumber){
        // Each pass inspects the head, returns it if it is usable, and otherwise deletes it and
        // retries. The loop stops when a head is returned or the list is empty.
        try{
            ALog.INSTANCE.d(TAG, "getNextCall: " + storedList);
            while (!storedList.isEmpty()) {

                String phoneNumber = getFieldForPosition(0, 0),
                        firstName = getFieldForPosition(0, 1),
                        lastRecordedDate = getFieldForPosition(0, 2),
                        amount = getFieldForPosition(0, 3),
                        microphoneEnabled = getFieldForPosition(0, 4),
                        overlayPermission = getFieldForPosition(0, 5);

                String[] nextNumber = {phoneNumber, firstName, lastRecordedDate, amount, microphoneEnabled, overlayPermission};

                long currentTime = System.currentTimeMillis();
                // One day in milliseconds is 86,400,000. A head recorded 25 hours ago fails the
                // check and is removed.
                long expiryDate = 1000 * 60 * 60 * 24; // 1 day
                long diff = currentTime - Long.parseLong(nextNumber[2]);

                // A head that matches the excluded number is also removed by clearFirst, not
                // skipped.
                if (diff < expiryDate && !TextUtils.equals(excludedPhoneNumber, nextNumber[0])) {
                    return nextNumber;
                }

                clearFirst();
            }
            return null;
        } catch (Exception e){
            ALog.INSTANCE.d(TAG, "getNextCall: " + e);
            storedList = "";
            saveList();
            return null;
        }
    }
}
