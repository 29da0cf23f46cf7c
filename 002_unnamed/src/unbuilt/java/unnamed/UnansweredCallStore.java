/*
 * Keeps unanswered calls as one delimited string under "unanswered_calls_linked_list_pref" in the
 * default SharedPreferences. Each item holds six fields: text, number, date in ms, count and two
 * flags. Fields are joined by FIELD_SEPARATOR, and each item ends with ITEM_SEPARATOR. addItem
 * either bumps the count of an item with the same text or prepends a new item, then sortList
 * reorders the list and saves it. getNextCall drops stale items from the front,
 * notifyCallCompleted removes matching items, and the public methods wipe the store on any
 * exception.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;

public class UnansweredCallStore {

    public static final String TAG = "r49";

    private static UnansweredCallStore instance;
    private Context context;
    /**
     * These hold no regular expression metacharacters, so split() matches them literally; the
     * same strings are also concatenated into the stored text.
     */
    private String ITEM_SEPARATOR = "_;@";
    private String FIELD_SEPARATOR = "_,@";
    private String list;

    /**
     * Each call with a non-null context builds a new instance that rereads the stored string, so
     * instances never share in-memory edits. A null context returns null.
     */
    public static UnansweredCallStore getInstance(Context context) {
        if (instance != null) {
            instance = null;
        }
        if (context != null) {
            synchronized (UnansweredCallStore.class) {
                instance = new UnansweredCallStore(context);
            }
        }
        return instance;

    }

    private UnansweredCallStore(Context context) {
        this.context = context;

        list = PreferenceManager.getDefaultSharedPreferences(context).getString("unanswered_calls_linked_list_pref", "");
        DebugLog.log(TAG, "StringLinkedList: " + list);
        // A value that is only the item separator is read as an empty list, so the isEmpty checks
        // elsewhere hold.
        if (TextUtils.equals(ITEM_SEPARATOR, list)) {
            list = "";
        }
    }

    private String buildItemString(final String text, final String number, final long dateInMilis, boolean isSdk, boolean isCountry) {

        DebugLog.log(TAG, "getNewItemString");
        // Field order is text, number, date, a starting count of 1, then the two flags as "true"
        // or "false". getField indexes depend on this order.
        String itemString = text +
                FIELD_SEPARATOR +
                number +
                FIELD_SEPARATOR +
                String.valueOf(dateInMilis) +
                FIELD_SEPARATOR +
                String.valueOf(1) +
                FIELD_SEPARATOR +
                isSdk +
                FIELD_SEPARATOR +
                isCountry +
                ITEM_SEPARATOR;

        return itemString;
    }


    private void clearFirst() {
        try {
            DebugLog.log(TAG, "clearFirst");
            if (list.isEmpty()) {
                return;
            }
            // split drops trailing empty strings, so ff[0] is the first item without its
            // terminator. replace then removes every occurrence of that item plus its terminator.
            String ff[] = list.split(ITEM_SEPARATOR);
            if (list.contains(ff[0] + ITEM_SEPARATOR))
                list = list.replace(ff[0] + ITEM_SEPARATOR, "");
            save();
        } catch (Exception e) {
            list = "";
            save();
            DebugLog.log(TAG, "clearFirst: " + e.getMessage());
        }


    }

    /**
     * Increase the amount for an already contained number
     *
     * @param number
     */
    private void incrementCount(final String number) {
        DebugLog.log(TAG, "addToAmount " + number);
        int i = -1;
        for (int j = 0; j < count(); j++) {
            // Field 0 is the text field, which is what addItem passes in.
            if (getField(j, 0).equals(number)) {
                i = j;
                break;
            }
        }
        if (i == -1) {
            DebugLog.log(TAG, "addToAmount: could not find the item");
            return;
        }
        int count = Integer.valueOf(getField(i, 3));
        int newCount = count + 1;
        // This rewrites the item's date-and-count pair. For example, date 1000 with count 1
        // becomes the current time with count 2. Nothing is saved here; addItem's sortList saves.
        list = list.replace(getField(i, 2) + FIELD_SEPARATOR + String.valueOf(count), String.valueOf(System.currentTimeMillis()) + FIELD_SEPARATOR + String.valueOf(newCount));
    }

    /**
     * @param position The item number
     * @param field    0 = text, 1 = number, 2 = date, 3 = count
     */

    private String getField(int position, int field) {
        // The whole list is re-split on every call. A position or field out of range throws, and
        // the public callers catch that by wiping the store.
        String fd[] = list.split(ITEM_SEPARATOR);
        String f = fd[position];
        String ls[] = f.split(FIELD_SEPARATOR);
        DebugLog.log(TAG, "getFieldForPosition " + fd.length + ", " + ls.length);
        return ls[field];
    }

    /**
     * @param str      String
     * @param position The index
     */
    private String splitField(String str, int position) {
        DebugLog.log(TAG, "getFieldValue");
        String ff[] = str.split(FIELD_SEPARATOR);
        return ff[position];
    }

    /**
     * Get the number of items in the list
     */
    private int count() {
        DebugLog.log(TAG, "numberOfItems");
        // An empty string would split into one empty element, so it is caught here to report zero.
        if (list.isEmpty()) {
            return 0;
        }
        try {
            String[] split = list.split(ITEM_SEPARATOR);
            return split.length;
        } catch (Exception e) {
            DebugLog.log(TAG, "numberOfItems: " + e.getMessage());
            return 0;
        }

    }

    private void sortList() {
        DebugLog.log(TAG, "sortList");
        String[] split = list.split(ITEM_SEPARATOR);
        String iId = ITEM_SEPARATOR;

        // Highest count first, then most recent date first
        Arrays.sort(split, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {


                long date1 = Long.parseLong(splitField(o1, 2));
                long date2 = Long.parseLong(splitField(o2, 2));
                int count1 = Integer.parseInt(splitField(o1, 3));
                int count2 = Integer.parseInt(splitField(o2, 3));


                // Example: counts 3 and 1 put the count-3 item first. Two items with count 2 and
                // dates 5000 and 4000 put the 5000 item first. A non-numeric date or count makes
                // the sort throw.
                if (count1 < count2) {
                    return 1;
                } else if (count1 > count2) {
                    return -1;
                } else if (date1 > date2) {
                    return -1;
                } else if (date1 < date2) {
                    return 1;
                }
                return 0;
            }
        });
        // The list is rebuilt with a terminator after every item, including the last, which
        // matches what buildItemString writes.
        list = "";
        for (String ss : split) {
            list = list + ss + iId;

        }
        save();
    }

    private void save() {

        DebugLog.log(TAG, "updateChanges");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("unanswered_calls_linked_list_pref", list).apply();
        DebugLog.log(TAG, "StringLinkedList: " + list);
    }

    public void addItem(final String text, final String number, final long dateInMilis, boolean isSdkNeedsToBeExcluded, boolean isCountryNeedsToBeExcluded) {
        try {
            DebugLog.log(TAG, "addItem");
            // Only an item whose text field equals text takes the increment path. New items are
            // prepended and then sorted.
            if (list.startsWith(text + FIELD_SEPARATOR) || list.contains(ITEM_SEPARATOR + text + FIELD_SEPARATOR)) {
                incrementCount(text);
            } else {

                // A new item has count 1, so after sorting it lands behind items with higher
                // counts.
                list = buildItemString(text, number, dateInMilis, isSdkNeedsToBeExcluded, isCountryNeedsToBeExcluded) + list;
            }
            // Both branches are persisted here, because sortList saves.
            sortList();
        } catch (Exception e) {
            // On failure the whole store is emptied and saved rather than left half-edited.
            list = "";
            save();
            DebugLog.log(TAG, "addItem: " + e.getMessage());
        }

    }

    public void removeFirst() {
        clearFirst();
    }

    public void notifyCallCompleted(String nameOrNumber) {
        try {
            DebugLog.log(TAG, "notifyCallCompleted: " + list);
            if (list.contains(nameOrNumber)) {
                String[] s1 = list.split(ITEM_SEPARATOR);
                ArrayList<String> mutList = new ArrayList<>();
                int max = s1.length;
                for (int i = 0; i < max; i++) {
                    // An item is kept only when its text and nameOrNumber do not contain each
                    // other. With "Ann", an item whose text is "Anna" is removed, and an empty
                    // nameOrNumber removes every item.
                    if (!getField(i, 0).contains(nameOrNumber) && !nameOrNumber.contains(getField(i, 0))) {
                        mutList.add(mutList.size(), s1[i]);
                    }
                }
                list = "";
                for (String ss : mutList) {
                    list = list + ss + ITEM_SEPARATOR;

                }
                save();
            }
        } catch (Exception e) {
            list = "";
            save();
            DebugLog.log(TAG, "notifyCallCompleted: " + e.getMessage());
        }
    }

    public String[] getNextCall(String mostRecentCall_text) {
        try {
            DebugLog.log(TAG, "getNextCall: " + list);

            while (!list.isEmpty()) {
                String s1 = getField(0, 0);
                String s2 = getField(0, 1);
                String s3 = getField(0, 2);
                String s4 = getField(0, 3);
                String s5 = getField(0, 4);
                String s6 = getField(0, 5);

                String[] s = new String[6];
                s[0] = s1;
                s[1] = s2;
                s[2] = s3;
                s[3] = s4;
                s[4] = s5;
                s[5] = s6;


                // The front item is returned only if it is under 24 hours (86,400,000 ms) old and
                // its text differs from mostRecentCall_text. Otherwise clearFirst drops it and the
                // loop tests the new front item. The returned array follows the stored field
                // order.
                if (System.currentTimeMillis() - Long.parseLong(s[2]) < (24 * 60 * 60 * 1000) && !TextUtils.equals(mostRecentCall_text, s[0])) {


                    return s;
                } else {
                    clearFirst();
                }
            }
        } catch (Exception e) {

            // Any parse or index error empties the store and falls through to return null, the
            // same result as finding no usable item.
            DebugLog.log(TAG, "getNextCall: " + e);
            list = "";
            save();
        }
        return null;
    }
}
