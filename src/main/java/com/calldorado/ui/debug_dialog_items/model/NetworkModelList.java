/*
 * A raw ArrayList of NetworkModel entries that can be rebuilt from its own toString text.
 * parseList splits the text at each "NetworkModel" marker and pulls every quoted field out with a
 * regex. It returns a new list sorted oldest first. toString and toFormattedString write out at
 * most the first maxItems (100) entries.
 */
package com.calldorado.ui.debug_dialog_items.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.calldorado.log.ClogLogger;

public class NetworkModelList extends ArrayList {

    private static final String TAG = NetworkModelList.class.getSimpleName();
    /**
     * Caps how many entries the string forms write out; the list itself can hold more.
     */
    private final int maxItems = 100;

    /**
     * Builds key='(.*?)' so the match stops at the first closing quote, and takes the first match
     * anywhere in the text. It returns null when the key is absent.
     */
    private String extractValue(String key, String toBeFoundIn) {
        String toReturn = null;

        String regex = key + "='(.*?)'";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(toBeFoundIn);
        if (matcher.find()) {
            toReturn = matcher.group(1);
        }

        return toReturn;
    }

    /**
     * Reads only its argument and leaves this list's own entries untouched. A null string gives an
     * empty list.
     */
    public NetworkModelList parseList(String networkModelString) {
        NetworkModelList networkModelList = new NetworkModelList();
        if (networkModelString != null) {
            // For "NetworkModel{id='a'...}NetworkModel{id='b'...}" the split gives a leading empty
            // string and then one piece per record. The empty piece is skipped below.
            String[] totalNetworkModels = networkModelString.split("NetworkModel");
            ClogLogger.logDebug(TAG, "totalNetworkModels= " + Arrays.toString(totalNetworkModels));

            for (int i = 0; i < totalNetworkModels.length; i++) {

                String theNetworkModel = totalNetworkModels[i];
                ClogLogger.logDebug(TAG, "Networkmodel before= " + theNetworkModel);

                if (!TextUtils.isEmpty(theNetworkModel)) {
                    String id = extractValue("id", theNetworkModel);
                    ClogLogger.logDebug(TAG, "id=" + id);

                    String callbackType = extractValue("callbackType", theNetworkModel);
                    ClogLogger.logDebug(TAG, "callbackType=" + callbackType);

                    String networkInfo = extractValue("networkInfo", theNetworkModel);
                    ClogLogger.logDebug(TAG, "networkInfo=" + networkInfo);

                    String additionalInfo = extractValue("additionalInfo", theNetworkModel);
                    ClogLogger.logDebug(TAG, "additionalInfo=" + additionalInfo);

                    String temp = extractValue("timestamp", theNetworkModel);
                    // A missing timestamp becomes 0, which the model shows as "-". A value that is
                    // present but not numeric makes Long.valueOf throw a NumberFormatException.
                    long time = temp == null ? 0 : Long.valueOf(temp);
                    ClogLogger.logDebug(TAG, "timestamp=" + time);

                    // StringBuilder writes a null field as the text "null", so these two fields
                    // map that text back to null. id and callbackType keep the text as it is.
                    networkInfo = "null".equalsIgnoreCase(networkInfo) ? null : networkInfo;
                    additionalInfo = "null".equalsIgnoreCase(additionalInfo) ? null : additionalInfo;

                    NetworkModel item = new NetworkModel(id, callbackType, networkInfo, additionalInfo, time);
                    ClogLogger.logDebug(TAG, "Networkmodel after= " + item.toString());

                    networkModelList.add(item);
                }
            }
        }

        // Sorts in ascending timestamp order. Collections.sort is stable, so equal timestamps keep
        // their order from the text, and entries with timestamp 0 come first.
        Collections.sort(networkModelList, new Comparator<NetworkModel>() {
            @Override
            public int compare(NetworkModel item1, NetworkModel item2) {
                return (item1).getTimestamp() > (item2).getTimestamp() ? 1 : ((item1).getTimestamp() < (item2).getTimestamp() ? -1 : 0);
            }
        });

        return networkModelList;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < maxItems; i++) {
            // Stops at whichever comes first, 100 entries or the end of the list. Any shorter
            // list, empty included, logs a warning.
            if (super.size() <= i) {
                ClogLogger.logWarn(TAG, "Less than " + maxItems + " items. Size is " + super.size());
                break;
            }
            // The records are joined with no separator. This is enough for parseList, because each
            // record starts with the "NetworkModel" marker it splits on.
            builder.append(((NetworkModel) super.get(i)).toString());
        }
        ClogLogger.logDebug(TAG, "toStringed=" + builder.toString());
        return builder.toString();
    }

    public String toFormattedString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < maxItems; i++) {
            if (super.size() <= i) {
                ClogLogger.logWarn(TAG, "Less than " + maxItems + " items. Size is " + super.size());
                break;
            }
            // Entries are separated by blank lines for reading on screen.
            builder.append(((NetworkModel) super.get(i)).toFormattedString()).append("\n").append("\n");
        }
        ClogLogger.logDebug(TAG, "toFormattedString=" + builder.toString());
        return builder.toString();
    }
}
