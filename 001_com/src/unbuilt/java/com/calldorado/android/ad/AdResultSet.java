/*
 * Holds the outcome of one ad request: the adapter that made it, whether it filled, its priority,
 * load time, profile and triggering LoadTrigger. Instances are Serializable and sort by priority.
 * The profile's timeout for the trigger decides expiry and also appears in the log text.
 */
package com.calldorado.android.ad;

import android.content.Context;
import android.support.annotation.NonNull;

import com.calldorado.android.ad.adaptor.AdAdapter;
import com.calldorado.data.AdProfileModel;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * A class to handle and manage data from the various Ad providers.
 */
public class AdResultSet implements Serializable, Comparable {
    private AdAdapter adLoader;
    private boolean filled;
    private int priority;
    /**
     * Load time in epoch milliseconds; isExpired adds the profile timeout to it.
     */
    private long timeStamp;
    private AdProfileModel profileModel;
    private LoadTrigger loadedFrom;
    /**
     * Optional text that toLogString shows only when it has been set.
     */
    private String noFillCause;

    public final AdProfileModel getProfileModel() {
        return profileModel;
    }

    public AdResultSet(AdAdapter adLoader, boolean filled, long timeStamp, int priority,
                       AdProfileModel profileModel, LoadTrigger from) {
        this.adLoader = adLoader;
        this.profileModel = profileModel;
        this.filled = filled;
        this.timeStamp = timeStamp;
        this.priority = priority;
        this.loadedFrom = from;
    }

    public enum LoadTrigger implements Serializable {
        INIT_SDK,
        REBOOT,
        UPGRADE,
        CALL,
        TIMER,
        SEARCH,
        RECOVERED,
        END_CALL
    }



    public final AdAdapter getAdLoader() {
        return adLoader;
    }

    public final boolean isFilled() {
        return filled;
    }

    public final int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return "AdResultSet{"
                + "adLoader=" + adLoader
                + ", fillResultSuccess=" + filled
                + ", priority=" + priority
                + ", timeStamp=" + timeStamp
                + ", profileModel=" + profileModel
                + ", loadedFrom=" + loadedFrom + '}';
    }

    /**
     * Builds a multi-line log entry, and adLoader, profileModel and loadedFrom must be non-null.
     * The timeout is shown in whole seconds by integer division, so 90500 ms prints as 90sec.
     */
    public final String toLogString(Context context) {
        Timestamp timestamp = new Timestamp(timeStamp);
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss:S");
        String nofillCause = "";
        if (noFillCause != null) {
            nofillCause = ",\n     nofill cause=" + noFillCause;
        }
        return "AdResultSet{"
                + "\n    hashCode=" + this.hashCode()
                + ",\n     provider=" + adLoader.getProvider()
                + ",\n     fillResultSuccess=" + filled
                + nofillCause
                + ",\n     priority=" + priority
                + ",\n     click zone=" + profileModel.getClickZone()
                + ",\n     loaded from=" + loadedFrom.toString()
                + ",\n     ad key=" + profileModel.getAdUnitId()
                + ",\n     timestamp=" + dateFormat.format(timestamp)
                + ",\n     ad timeout=" + (profileModel.getAdTimeout(context, loadedFrom) / 1000) + "sec."
                + "\n" +
                '}';
    }

    /**
     * A result expires once timeStamp plus the profile timeout is at or before now. For example,
     * timeStamp 1000, timeout 500 and now 1500 gives 1500 > 1500, which is false, so it is
     * expired. Without a profile a result never expires.
     */
    public final boolean isExpired(Context context) {
        if (profileModel == null) {
            return false;
        }
        long timeout = profileModel.getAdTimeout(context, loadedFrom);
        long currentTime = System.currentTimeMillis();
        if ((timeStamp + timeout) > currentTime) {
            return false;
        } else {
            return true;
        }
    }

    public final LoadTrigger getLoadedFrom() {
        return loadedFrom;
    }

    public final void setNoFillCause(String noFillCause) {
        this.noFillCause = noFillCause;
    }

    /**
     * Returns an empty string when no profile is set.
     */
    public final String getAdKey() {
        if (profileModel != null) {
            return profileModel.getAdUnitId();
        } else {
            return "";
        }
    }

    /**
     * Sorts by ascending priority, so the lower number comes first; an argument that isn't an
     * AdResultSet throws ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        AdResultSet adResultSet = (AdResultSet) o;


        return this.priority - adResultSet.priority;
    }
}
