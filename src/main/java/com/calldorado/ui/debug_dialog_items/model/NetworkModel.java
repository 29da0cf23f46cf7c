/*
 * A Serializable record of one network callback: id, callback type, network info, extra info and a
 * millisecond timestamp. toString writes each field as key='value', which is the form
 * NetworkModelList.parseList reads back. toFormattedString is a display form with a readable date.
 * A timestamp of 0 is shown as "-".
 */
package com.calldorado.ui.debug_dialog_items.model;

import java.io.Serializable;
import java.text.Format;
import java.text.SimpleDateFormat;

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

    public String getCallbackType() {
        return callbackType;
    }

    public String getNetworkInfo() {
        return networkInfo;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTimeOfDay() {
        // A new formatter is built on each call, using the default locale and time zone. A time
        // comes out as, for example, 14:03:07:042.
        Format format = new SimpleDateFormat("HH:mm:ss:SSS");
        // DateFormat formats a Long as epoch milliseconds. Zero is treated as "no time" and never
        // formatted.
        return timestamp == 0 ? "-" : format.format(timestamp);
    }

    public String getFormattedDate() {
        // Gives full weekday and month names, with Z adding the zone offset, such as +0100.
        Format format = new SimpleDateFormat("EEEEE dd MMMMM yyyy HH:mm:ss.SSSZ");
        return timestamp == 0 ? "-" : format.format(timestamp);
    }

    @Override
    public String toString() {
        // The single quotes around each value are what parseList's key='(.*?)' pattern matches on,
        // and the leading "NetworkModel" marks where a record starts.
        final StringBuilder sb = new StringBuilder("NetworkModel{");
        sb.append("id='").append(id).append('\'');
        sb.append(", callbackType='").append(callbackType).append('\'');
        sb.append(", networkInfo='").append(networkInfo).append('\'');
        sb.append(", additionalInfo='").append(additionalInfo).append('\'');
        sb.append(", timestamp='").append(String.valueOf(timestamp)).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public String toFormattedString() {
        // The values are not closed with quotes, so this output is for display only and parseList
        // cannot read it.
        final StringBuilder sb = new StringBuilder("NetworkModel{");
        sb.append("id='").append(id);
        sb.append(", callbackType='").append(callbackType);
        sb.append(", networkInfo='").append(networkInfo);
        sb.append(", additionalInfo='").append(additionalInfo);
        sb.append(", timestamp='").append(getFormattedDate());
        sb.append('}');
        return sb.toString();
    }
}
