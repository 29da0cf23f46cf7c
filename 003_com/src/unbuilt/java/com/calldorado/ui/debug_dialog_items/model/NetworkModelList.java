/*
 * Keeps network records in a raw list and converts them to and from one flat string. toString
 * joins the toString output of up to the first 100 records with no separator. parseNetworkModels
 * reverses this by splitting on the class name and pulling each key='value' pair out with a regex.
 * The parsed list is sorted by timestamp, oldest first.
 */
package com.calldorado.ui.debug_dialog_items.model;

import android.text.TextUtils;

import com.appvestor.logging.sdk.ALog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkModelList extends ArrayList {
    private final int maxSize = 100;

    private static final String TAG = "NetworkModelList";



    /**
     * Finds the first key='...' occurrence and returns the text between the quotes, or null when
     * the key is absent. The lazy group stops at the next single quote, and the key goes into the
     * regex unescaped. Example: key "id" on {id='7', callbackType='ad'} yields "7".
     */
    private String extractValue(String key, String toBeFoundIn) {
        String regex =
                key +
                        "='(.*?)'";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(toBeFoundIn);

        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return null;
        }
    }


    /**
     * Neither reads nor changes this list; it returns a new one, which is empty when the input is
     * null.
     */
    public NetworkModelList parseNetworkModels(String networkModelListString) {
        NetworkModelList networkModelList = new NetworkModelList();

        if (networkModelListString != null) {

            // Splitting "NetworkModel{id='a'...}NetworkModel{id='b'...}" on the class name gives
            // an empty first piece, which the isEmpty check skips, then one piece per record.
            String[] totalNetworkModels = networkModelListString.split("NetworkModel");
            ALog.INSTANCE.d(TAG, "totalNetworkModels= " + Arrays.toString(totalNetworkModels));

            for (int i = 0; i < totalNetworkModels.length; i++) {
                String totalNetworkModel = totalNetworkModels[i];
                ALog.INSTANCE.d(TAG, "Networkmodel before= " + totalNetworkModel);
                if (!TextUtils.isEmpty(totalNetworkModel)) {
                    String id = extractValue("id", totalNetworkModel);

                    ALog.INSTANCE.d(TAG, "id=" + id);
                    String callbackType = extractValue("callbackType", totalNetworkModel);
                    ALog.INSTANCE.d(TAG, "callbackType=" + callbackType);
                    String networkInfo = extractValue("networkInfo", totalNetworkModel);
                    ALog.INSTANCE.d(TAG, "networkInfo=" + networkInfo);
                    String additionalInfo = extractValue("additionalInfo", totalNetworkModel);
                    ALog.INSTANCE.d(TAG, "additionalInfo=" + additionalInfo);
                    String timestampString = extractValue("timestamp", totalNetworkModel);
                    // A missing timestamp becomes 0; a non-numeric one makes Long.valueOf throw
                    // NumberFormatException, which nothing here catches.
                    long timestamp = timestampString == null ? 0 : Long.valueOf(timestampString);
                    ALog.INSTANCE.d(TAG, "timestamp=" + timestamp);

                    // A null field is written out as 'null', so these two fields are turned back
                    // into real nulls; id and callbackType keep the literal string.
                    if ("null".equalsIgnoreCase(networkInfo)) {
                        networkInfo = null;
                    }

                    if ("null".equalsIgnoreCase(additionalInfo)) {
                        additionalInfo = null;
                    }


                    NetworkModel networkModel = new NetworkModel(id, callbackType, networkInfo, additionalInfo, timestamp);
                    ALog.INSTANCE.d(TAG, "Networkmodel after= " + networkModel.toString());

                    networkModelList.add(networkModel);
                }
            }
        }


        // Sorts ascending by timestamp; records with equal timestamps keep their parsed order
        // because Collections.sort is stable.
        Collections.sort(networkModelList, new Comparator() {
            public int compareByTimestamp(NetworkModel networkModel1, NetworkModel networkModel2) {
                return Long.compare(networkModel1.getTimestamp(), networkModel2.getTimestamp());
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareByTimestamp((NetworkModel) o1, (NetworkModel) o2);
            }
        });

        return networkModelList;
    }

    public String toString() {

        StringBuilder stringBuilder = new StringBuilder();

        // Emits at most maxSize records from the front of the list. For 3 items, indexes 0 to 2
        // are appended, and at i = 3 a single warning is logged and the loop stops.
        for (int i = 0; i < maxSize; i++) {
            if (super.size() > i) {
                NetworkModel networkModel = (NetworkModel) super.get(i);
                stringBuilder.append(networkModel.toString());
            } else {
                ALog.INSTANCE.w(TAG, "Less than " + maxSize + " items. Size is " + super.size());
                break;
            }

        }

        ALog.INSTANCE.d(TAG, "toStringed=" + stringBuilder.toString());
        return stringBuilder.toString();
    }
}
