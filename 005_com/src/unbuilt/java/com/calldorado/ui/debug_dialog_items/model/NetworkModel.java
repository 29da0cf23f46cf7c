/*
 * Holds one network callback record that can be serialized and written as text. toString writes
 * each field as key='value', which NetworkModelList.parseModels reads back, so changing that
 * format breaks parsing.
 */
package com.calldorado.ui.debug_dialog_items.model;

import java.io.Serializable;

public class NetworkModel implements Serializable {

    private String id;
    private String callbackType;
    private String networkInfo;
    private String additionalInfo;
    private long timestamp;

    public NetworkModel(String id, String callbackType, String networkInfo, String additionalInfo, long timestamp) {
        this.id = id;
        this.callbackType = callbackType;
        this.networkInfo = networkInfo;
        this.additionalInfo = additionalInfo;
        this.timestamp = timestamp;
    }

    /**
     * Only timestamp has a getter; NetworkModelList sorts records by it.
     */
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "NetworkModel{" +
                "id='" + id + '\'' +
                ", callbackType='" + callbackType + '\'' +
                ", networkInfo='" + networkInfo + '\'' +
                ", additionalInfo='" + additionalInfo + '\'' +
                ", timestamp='" + String.valueOf(timestamp) + '\'' +
                '}';
    }
}
