/*
 * Holds one network callback record: an id, a callback type, network and extra info strings, and a
 * timestamp. toString writes each field as key='value', the exact format NetworkModelList parses
 * back, so changing it breaks that round trip.
 */
package com.calldorado.ui.debug_dialog_items.model;

import java.io.Serializable;

public class NetworkModel implements Serializable {
    private String id;
    private String callbackType;
    private String networkInfo;
    private String additionalInfo;
    private long timestamp;

    public NetworkModel(String id, String callbackType,  String networkInfo,  String additionalInfo, long timestamp) {
        this.id = id;
        this.callbackType = callbackType;
        this.networkInfo = networkInfo;
        this.additionalInfo = additionalInfo;
        this.timestamp = timestamp;
    }

    /**
     * Only accessor; NetworkModelList sorts records by this value.
     */
    public long getTimestamp(){
        return timestamp;
    }

    @Override
    public String toString() {
        return "NetworkModel{" +
                "id='" + id + '\'' +
                ", callbackType='" + callbackType + '\'' +
                ", networkInfo='" + networkInfo + '\'' +
                ", additionalInfo='" + additionalInfo + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
