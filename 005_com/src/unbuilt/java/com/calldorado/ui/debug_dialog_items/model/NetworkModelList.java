/*
 * Holds network callback records and converts them to and from text. toString joins the text of at
 * most the first 100 records, and parseModels splits such text back into records sorted by
 * timestamp. Parsing depends on the key='value' format that NetworkModel.toString writes.
 */
package com.calldorado.ui.debug_dialog_items.model;

import android.text.TextUtils;

import com.calldorado.log.ClogLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkModelList extends ArrayList<NetworkModel> {

    private static final String TAG = "NetworkModelList";
    /**
     * Cap on the records written by toString; records past index 99 are left out of the text.
     */
    private final int maxSize = 100;



    public NetworkModelList() {
        super();
    }



    /**
     * Returns the shortest text between the first key=' and the next quote, e.g. a1 for id='a1',
     * or null if the key is absent.
     */
    private String findValue(String key ,String  textToBeFoundIn){
        Pattern p = Pattern.compile(key + "='(.*?)'");
        Matcher m = p.matcher(textToBeFoundIn);
        if (m.find()) {
            return m.group(1);
        } else {
            return null;
        }
    }

    /**
     * Returns a new list and leaves this one unchanged; a null input gives an empty list.
     * Splitting 'NetworkModel{id='1'...}NetworkModel{id='2'...}' on NetworkModel leaves an empty
     * first piece, skipped below, then one piece per record.
     */
    public  NetworkModelList parseModels(String s){
        NetworkModelList list = new NetworkModelList();
        if(s!=null){
            String totalNetworkModels[] = s.split("NetworkModel");
            ClogLogger.logDebug(TAG,"totalNetworkModels= "+ Arrays.toString(totalNetworkModels));
            for (int i = 0; i <totalNetworkModels.length ; i++) {
                String newtworkModelText = totalNetworkModels[i];
                ClogLogger.logDebug(TAG,"Networkmodel before= "+ newtworkModelText);
                if(!TextUtils.isEmpty(newtworkModelText)){
                    String id = findValue("id",newtworkModelText);
                    ClogLogger.logDebug(TAG,"id="+ id);
                    String  callbackType = findValue("callbackType",newtworkModelText);
                    ClogLogger.logDebug(TAG,"callbackType="+  callbackType);
                    String networkInfo = findValue("networkInfo",newtworkModelText);
                    ClogLogger.logDebug(TAG,"networkInfo="+networkInfo);
                    String additionalInfo = findValue("additionalInfo",newtworkModelText);
                    ClogLogger.logDebug(TAG,"additionalInfo="+additionalInfo);
                    String timestampText = findValue("timestamp",newtworkModelText);

                    // A missing timestamp becomes 0 and sorts first; non-numeric text makes
                    // Long.valueOf throw NumberFormatException.
                    long timestamp = 0;
                    if (timestampText!=null){
                        timestamp = Long.valueOf(timestampText);
                    }
                    ClogLogger.logDebug(TAG,"timestamp="+ timestamp );

                    // Null fields were written as the text null, so these two become real nulls
                    // again; id and callbackType keep the text as found.
                    if ("null".equalsIgnoreCase(networkInfo)){
                        networkInfo = null;
                    }

                    if ("null".equalsIgnoreCase(additionalInfo)){
                        additionalInfo = null;
                    }

                    NetworkModel networkModel = new NetworkModel(id,callbackType,networkInfo,additionalInfo,timestamp);
                    ClogLogger.logDebug(TAG,"Networkmodel after= "+ networkModel.toString());
                    list.add(networkModel);
                }
            }
        }

        // sort in time ascending order -oldest is first
        Collections.sort(list, new Comparator<NetworkModel>() {
            public int compare(NetworkModel one, NetworkModel other) {
                // Compares with > and < so the long timestamps are not cast to int, which could
                // overflow and invert the order.
                return one.getTimestamp() > other.getTimestamp() ? 1 : (one.getTimestamp() < other.getTimestamp() ? -1 : 0);
            }
        });
        return list;

    }



    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Stops at the list size, so 3 records give three joined strings plus one warning, and an
        // empty list gives an empty string.
        for (int i = 0; i <maxSize; i++) {

            int sze = super.size();
            if(!(sze>i)){
                ClogLogger.logWarn(TAG,"Less than 100 items. Size is " + sze);
                break;
            }


            sb.append(super.get(i).toString());
        }
        ClogLogger.logDebug(TAG, "toStringed=" + sb.toString());

        return sb.toString();
    }
}
