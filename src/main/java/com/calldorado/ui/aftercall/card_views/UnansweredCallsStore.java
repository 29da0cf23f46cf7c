package com.calldorado.ui.aftercall.card_views;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.calldorado.log.ClogLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;

/*
class UnansweredCallsStore: storage of recently unanswered calls.
The data is kept as a String and saved and retrieved from sharedPreferences.
 */
public class UnansweredCallsStore {

    public static final String TAG = "UnansweredCallsStore";

    private static UnansweredCallsStore instance = null;

    private Context context;
    /**
     * Each item is number, name, time, amount, incoming flag and business flag, joined by
     * fieldSeparator and ended by itemSeparator. These fields hold the quoted forms, which are
     * written into the stored text as they are. split quotes them again so they match that text
     * literally.
     */
    private String itemSeparator = Pattern.quote("_;@");
    private String fieldSeparator = Pattern.quote("_,@");
    private String storedList;

    /**
     * Every call builds a new instance that rereads preferences, so no state is kept between
     * callers. A null context returns null.
     */
    public static UnansweredCallsStore getInstance(Context context) {
        if (instance != null) {
            instance = null;
        }
        if (context != null) {
            synchronized (UnansweredCallsStore.class) {
                instance = new UnansweredCallsStore(context);
            }
        }
        return instance;
    }

    private UnansweredCallsStore(Context context) {
        this.context = context;
        storedList = PreferenceManager.getDefaultSharedPreferences(context).getString("unanswered_calls_linked_list_pref", "");
        ClogLogger.logDebug(TAG, "StringLinkedList: " + storedList);
        // A stored value made of a single separator is treated as an empty list.
        if(TextUtils.equals(itemSeparator, storedList)) storedList = "";
    }

    // return the string to be added to sharedpreferences
    private String buildItemString(String number, String name, long date, boolean isIncoming, boolean isBusiness) {
        ClogLogger.logDebug(TAG, "getNewItemString");
        // New items always start with an amount of 1. The trailing separator lets items be joined
        // by plain concatenation.
        return number + fieldSeparator + name + fieldSeparator
                + String.valueOf(date) + fieldSeparator + String.valueOf(1)
                + fieldSeparator + isIncoming + fieldSeparator + isBusiness
                + itemSeparator;
    }

    // clear the first item in the string so the next call in line is ready to display.
    private void removeFirstItem() {
        // Any failure clears and saves the whole list.
        try {
            ClogLogger.logDebug(TAG, "clearFirst");
            if (storedList.isEmpty()) return;
            String[] items = storedList.split(Pattern.quote(itemSeparator));
            // only remove the first item if it is present together with its separator
            if (storedList.contains(items[0] + itemSeparator)) {
                // replace removes every identical copy of the first item, not just the leading
                // one.
                storedList = storedList.replace(items[0] + itemSeparator, "");
            }
            save();
        } catch (Exception exception) {
            storedList = "";
            save();
            ClogLogger.logDebug(TAG, "clearFirst: " + exception.getMessage());
        }
    }

    // add 1 to the amount of the current item
    private void incrementAmount(String number) {
        ClogLogger.logDebug(TAG, "addToAmount " + number);
        int numberPlace = -1;
        for (int i = 0; i < getItemCount(); i++) {
            if (getField(i, 0).equals(number)) {
                numberPlace = i;
                break;
            }
        }
        if (numberPlace == -1) {
            ClogLogger.logDebug(TAG, "addToAmount: could not find the item");
            return;
        }
        // Not saved here; the sortList call in addItem saves. A non-numeric amount throws, and
        // addItem handles that by clearing the list.
        int previousAmount = Integer.valueOf(getField(numberPlace, 3));
        int currentAmount = previousAmount + 1;
        // The matched time and amount are replaced by the current time and the amount plus one,
        // e.g. time 5000 with amount 2 becomes now with amount 3.
        storedList = storedList.replace(getField(numberPlace, 2) + fieldSeparator + String.valueOf(previousAmount), String.valueOf(System.currentTimeMillis()) + fieldSeparator + String.valueOf(currentAmount));
    }

    // return the value of the given field for the item at the given position.
    private String getField(int position, int dataType) {
        // Splits the whole list on every call. A position past the end throws, which the public
        // callers catch.
        String[] items = storedList.split(Pattern.quote(itemSeparator));
        String[] itemArray = items[position].split(Pattern.quote(fieldSeparator));
        ClogLogger.logDebug(TAG, "getFieldForPosition " + items.length + ", " + itemArray.length);
        return itemArray[dataType];
    }

    // return the given field of a single item string
    private String splitField(String item, int field) {
        ClogLogger.logDebug(TAG, "getFieldValue");
        return item.split(Pattern.quote(fieldSeparator))[field];
    }

    // number of items in the stored list
    private int getItemCount() {
        ClogLogger.logDebug(TAG, "numberOfItems");
        // Checked first because splitting an empty string yields one empty item, not zero.
        if (storedList.isEmpty()) return 0;
        try {
            return storedList.split(Pattern.quote(itemSeparator)).length;
        } catch (Exception exception) {
            ClogLogger.logDebug(TAG, "numberOfItems: " + exception.getMessage());
            return 0;
        }
    }

    // order the list by importance as specified by the comparator
    private void sortList() {
        ClogLogger.logDebug(TAG, "sortList");
        String[] stringList = storedList.split(Pattern.quote(itemSeparator));
        // Higher amount first, then newer time first. Amounts 3 and 1 put the 3 first; with equal
        // amounts the later time comes first.
        Arrays.sort(stringList, new Comparator() {
            // higher amount first, then newest time first.
            private int compareItems(String s1, String s2) {
                long s1Time = Long.parseLong(splitField(s1, 2));
                long s2Time = Long.parseLong(splitField(s2, 2));

                int s1WasMissed = Integer.parseInt(splitField(s1, 3));
                int s2WasMissed = Integer.parseInt(splitField(s2, 3));

                if (s1WasMissed < s2WasMissed) return 1;
                if (s1WasMissed > s2WasMissed) return -1;
                if (s1Time > s2Time) return -1;
                if (s1Time < s2Time) return 1;
                return 0;
            }

            @Override
            public int compare(Object o, Object t1) {
                return compareItems((String) o, (String) t1);
            }
        });
        storedList = "";
        for (String item : stringList) {
            // Rebuilt with a separator after every item, the same format buildItemString produces.
            storedList = storedList + item + itemSeparator;
        }
        save();
    }

    // save the data to sharedPreferences
    private void save() {
        ClogLogger.logDebug(TAG, "updateChanges");
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putString("unanswered_calls_linked_list_pref", storedList).apply();
        ClogLogger.logDebug(TAG, "StringLinkedList: " + storedList);
    }

    /*_______public methods__________*/


    // add a new item or increase the amount of an existing one, then order the list.
    public void addItem(String number, String name, long date, boolean isIncoming, boolean isBusiness) {
        try {
            ClogLogger.logDebug(TAG, "addItem");
            // Only an item whose number field equals number takes the increment path, so a
            // number that only appears inside other fields is added as a new item.
            if (storedList.startsWith(number + fieldSeparator) || storedList.contains(itemSeparator + number + fieldSeparator)) {
                incrementAmount(number);
            } else {
                // New items go in front and are then placed by sortList, which also saves.
                storedList = buildItemString(number, name, date, isIncoming, isBusiness) + storedList;
            }
            sortList();
        } catch (Exception exception) {
            storedList = "";
            save();
            ClogLogger.logDebug(TAG, "addItem: " + exception.getMessage());
        }
    }

    // remove the first item in the String
    public void clearFirst() {
        removeFirstItem();
    }

    // remove the given number from the list(if present)
    public void removeCompletedNumber(String number) {
        try {
            ClogLogger.logDebug(TAG, "notifyCallCompleted: " + storedList);
            if (storedList.contains(number)) {
                String[] items = storedList.split(Pattern.quote(itemSeparator));
                ArrayList<String> tempList = new ArrayList();
                for (int i = 0; i < items.length; i++) {
                    // Matches in both directions, so "12345" and "4512345" remove each other. An
                    // empty number matches every item and empties the list.
                    if (!getField(i, 0).contains(number) && !number.contains(getField(i, 0))) {
                        tempList.add(tempList.size(), items[i]);
                    }
                }
                storedList = "";
                for (String item : tempList) {
                    storedList += (item + itemSeparator);
                }
                save();
            }
        } catch (Exception exception) {
            storedList = "";
            save();
            ClogLogger.logDebug(TAG, "notifyCallCompleted: " + exception.getMessage());
        }
    }

    // returns the most important item data in the String or null if no items exist
    // items older than a day or belonging to the current number are removed until one is returned
    public String[] getNextCall(String curNumber) {
        try {
            ClogLogger.logDebug(TAG, "getNextCall: " + storedList);

            while (!storedList.isEmpty()) {
                String number = getField(0, 0);
                String name = getField(0, 1);
                String time = getField(0, 2);
                String amount = getField(0, 3);
                String incoming = getField(0, 4);
                String isBusiness = getField(0, 5);
                String[] returnString = new String[]{number, name, time, amount, incoming, isBusiness};
                // An item is dropped once it is a day old (86,400,000 ms) or belongs to the
                // current number. Each removal is saved and the next head is tried.
                if ((System.currentTimeMillis() - Long.parseLong(returnString[2]) >= 1000 * 60 * 60 * 24) || TextUtils.equals(curNumber, returnString[0])) {
                    removeFirstItem();
                } else {
                    // Fields come back as strings in stored order: number, name, time, amount,
                    // incoming, business.
                    return returnString;
                }
            }

            return null;
        } catch (Exception exception) {
            ClogLogger.logDebug(TAG, "getNextCall: " + exception);
            storedList = "";
            save();
            return null;
        }
    }
}
