/*
 * Holds the outcome of one ad load: the loader, whether it filled, when it finished, its priority,
 * profile and trigger origin. Results sort by ascending priority through compareTo. isExpired
 * measures age against the profile's timeout, and describe builds multi-line debug text. Being
 * Serializable, results can be placed in intent extras.
 */
package com.calldorado.ad;

import android.content.Context;

import com.calldorado.ad.data_models.AdProfileModel;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * Comparable is used raw, so compareTo casts its argument and throws ClassCastException for
 * anything that is not an AdResultSet.
 */
public class AdResultSet implements Comparable, Serializable {
    private AdLoader2 adLoader;
    private boolean fillResultSuccess;
    private int priority;
    private long timeStamp;
    private AdProfileModel profileModel;
    private LoadedFrom loadedFrom;
    private String noFillCause;

    public AdResultSet(AdLoader2 adLoader, boolean fillResult,
                       long timeStamp, int priority,
                       AdProfileModel profileModel, LoadedFrom loadedFrom) {
        this.adLoader = adLoader;
        this.profileModel = profileModel;
        this.fillResultSuccess = fillResult;
        this.timeStamp = timeStamp;
        this.priority = priority;
        this.loadedFrom = loadedFrom;
    }

    public AdProfileModel getProfileModel() {
        return profileModel;
    }

    public AdLoader2 getAdLoader() {
        return adLoader;
    }

    public boolean isFillSuccess() {
        return fillResultSuccess;
    }

    /**
     * True only when there is a loader and that loader returns a non-null view.
     */
    public boolean hasView() {
        return adLoader != null && adLoader.getAdView() != null;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return "AdResultSet{" +
                "adLoader=" + adLoader +
                ", fillResultSuccess=" + fillResultSuccess +
                ", hasView=" + hasView() +
                ", priority=" + priority +
                ", timeStamp=" + timeStamp +
                ", profileModel=" + profileModel +
                ", loadedFrom=" + loadedFrom +
                '}';
    }

    /**
     * Dereferences adLoader, profileModel and loadedFrom, so all must be non-null. The time prints
     * as, for example, 14:05:09:123, and integer division shows a 90500 ms timeout as 90sec.
     */
    public String describe(Context context) {
        Timestamp timestamp = new Timestamp(timeStamp);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:S");
        String noFillCauseDescribed = "";
        if (noFillCause != null) {
            noFillCauseDescribed = ",\n     nofill cause=" + noFillCause + "";
        }
        return "AdResultSet{" +
                "\n    hashCode=" + hashCode() +
                ",\n     provider=" + adLoader.getProviderName() +
                ",\n     fillResultSuccess=" + fillResultSuccess +
                noFillCauseDescribed +
                ",\n     hasView=" + hasView() +
                ",\n     priority=" + priority +
                ",\n     click zone=" + profileModel.getClickZone() +
                ",\n     loaded from=" + loadedFrom.toString() +
                ",\n     ad key=" + profileModel.getAdUnitId() +
                ",\n     timestamp=" + sdf.format(timestamp) +
                ",\n     ad timeout=" + profileModel.getAdTimeout(context, loadedFrom) / 1000 + "sec." +
                "\n}";
    }

    /**
     * A result with no profile never expires. With timeStamp 1000 and timeout 60000, it counts as
     * expired from time 61000 on, that instant included.
     */
    public boolean isExpired(Context context) {
        if (profileModel == null) {
            return false;
        }
        long timeout = profileModel.getAdTimeout(context, loadedFrom);
        long now = System.currentTimeMillis();
        return timeStamp + timeout <= now;
    }


    /**
     * Plain difference of priorities: 3 against 50 gives -47, so the priority-3 result sorts
     * first.
     */
    public int comparePriority(AdResultSet rhs) {
        return getPriority() - rhs.getPriority();
    }

    public LoadedFrom getLoadedFrom() {
        return loadedFrom;
    }

    public void setNoFillCause(String errorMessage) {
        noFillCause = errorMessage;
    }

    /**
     * Empty string when no profile is attached.
     */
    public String getProfileKey() {
        return profileModel != null ? profileModel.getAdUnitId() : "";
    }

    @Override
    public int compareTo(Object o) {
        AdResultSet other = (AdResultSet) o;
        return comparePriority(other);
    }


    /**
     * Trigger origins; loaders and the loading service branch on some of them, such as CALL,
     * SEARCH, CARD_LIST, WEATHER and LIVE_NEWS.
     */
    public enum LoadedFrom implements Serializable {
        INIT_SDK,
        UPGRADE,
        CALL,
        TIMER,
        SEARCH,
        RECOVERED,
        END_CALL,
        AFTERCALL_INTENT,
        DISMIS_SERVICE,
        REFRESH_AD,
        CARD_LIST,
        WEATHER,
        LIVE_NEWS;
    }
}
