/*
 * Holds one ad-provider profile: fromJson copies the raw JSON keys, then setupProfileValues2 must
 * run to split the semicolon-separated config into provider-specific ids, sizes and the valid
 * flag. toJson writes back only the raw keys, so a profile read from that output needs
 * setupProfileValues2 again before its ids are filled. The other fields track one ad request, such
 * as status, start and end times and network state, set through setters while fetching and cleared
 * by AdProfileList. getAdTimeout chooses between the stored timeout and a debug value from the
 * client config.
 */
package com.calldorado.data;

import android.content.Context;
import android.text.TextUtils;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger2;
import com.calldorado.android.ad.AdFetchState;
import com.calldorado.android.ad.AdResultSet;
import com.calldorado.util.IdValidator;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class AdProfileModel implements Serializable {

    private static final String logTag = AdProfileModel.class.getSimpleName();

    private int siteId = 0;
    private int pageId = 0;
    private int formatId = 0;
    /**
     * height and width are public; parseSmartAd fills height, while nothing in this class assigns
     * width.
     */
    public int height = 0;
    public int width = 0;

    private String name = null;
    private String provider = null;
    private String config = null;
    private boolean valid = false;

    private String adSize = "";
    private Boolean strict = false;
    private String publisherId = "";
    private String adUnitId = "";
    private String apiKey;
    /**
     * Starts at 1 and is only read through getClickZone within this class.
     */
    private int clickZone = 1;

    /**
     * 60 * 60 * 1000 gives 3,600,000; fromJson replaces it when the JSON carries ad-timeout, and
     * getAdTimeout returns it unless the debug override applies.
     */
    private long adTimeout = 60 * 60 * 1000L;

    private boolean didSendRequest = false;
    /**
     * Null until set, or until the first read through getRequestStatus fills it.
     */
    private String requestStatus;

    private long requestStarted = 0;
    private long requestEnded = 0;

    private boolean useTestAdunit = false;
    private boolean fill = true;

    private String networkState;
    private String networkStateDetailed;
    private String networkAllDetails;
    private int kbpsOnStart = 0;

    private AdResultSet.LoadTrigger loadedFrom;
    private boolean testNetwork = false;

    public AdProfileModel() {
    }

    /**
     * Sets a fixed name and the given provider; config stays null, so setupProfileValues2 returns
     * at once and valid stays false.
     */
    public AdProfileModel(String provider) {
        this.name = "xxx-xxx-xxx-xx-xxx";
        this.provider = provider;
    }

    /**
     * Each key sits in its own try block, so a missing or mistyped key leaves that field at its
     * default and the remaining keys are still read. ad-timeout is read as an int and widened into
     * the long field. Provider ids are not read here; setupProfileValues2 derives them from
     * config.
     */
    protected static AdProfileModel fromJson(JSONObject jsProfile) {
        AdProfileModel model = new AdProfileModel();
        try {
            model.name = jsProfile.getString("name");
        } catch (JSONException ignored) {
        }

        try {
            model.provider = jsProfile.getString("sdk-provider");
        } catch (JSONException ignored) {
        }

        try {
            model.adTimeout = jsProfile.getInt("ad-timeout");
        } catch (JSONException ignored) {
        }

        try {
            model.config = jsProfile.getString("config");
        } catch (JSONException ignored) {
        }

        try {
            model.fill = jsProfile.getBoolean("fill");
        } catch (JSONException ignored) {
        }

        try {
            model.useTestAdunit = jsProfile.getBoolean("useTestAdunit");
        } catch (JSONException ignored) {
        }

        try {
            model.testNetwork = jsProfile.getBoolean("network-test");
        } catch (JSONException ignored) {
        }

        return model;
    }

    /**
     * Returns null for a null profile. ad-timeout comes from getAdTimeout with a null trigger,
     * which skips the debug override, so the stored value is written. Derived fields such as
     * adUnitId, adSize and valid are left out.
     */
    public static JSONObject toJson(Context context, AdProfileModel adProfile) {

        if (adProfile == null) {
            return null;
        }
        JSONObject js = new JSONObject();

        try {
            js.put("name", adProfile.name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            js.put("sdk-provider", adProfile.provider);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            js.put("config", adProfile.config);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            js.put("ad-timeout", adProfile.getAdTimeout(context, null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            js.put("useTestAdunit", adProfile.useTestAdunit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            js.put("fill", adProfile.fill);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            js.put("network-test", adProfile.testNetwork);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return js;
    }

    public final int getClickZone() {
        return clickZone;
    }

    /**
     * Derives the provider-specific fields from config; a null config leaves every field as it
     * was.
     */
    public final void setupProfileValues2() {
        Logger2.debug(logTag, "setupProfileValues()    provider = " + provider);
        if (config == null) {
            Logger2.debug(logTag, "config is null, returning");
            return;
        }

        // Clears values from an earlier run first, so a field a provider parser does not set stays
        // blank. valid is not reset here, so an unrecognised provider keeps whatever valid held
        // before.
        strict = false;
        adSize = "";
        adUnitId = "";
        publisherId = "";

        // An empty config counts as invalid
        boolean isvalid = false;
        // Each segment between semicolons must split on '=' into an even number of parts. Java's
        // split drops trailing empty strings, so "adunitid=abc;adsize=MEDIUM" gives 2 and 2 and
        // passes, "adunitid=" gives 1 and fails, and "=" gives 0 and passes, leaving the provider
        // parser to reject it.
        for (String subConfig : config.split(";")) {
            if (subConfig.split("=").length % 2 != 0) {
                isvalid = false;
                break;
            }
            isvalid = true;
        }

        if (isvalid) {
            // Provider names match without regard to case; dfpnative reuses the dfp parser and
            // mopubnative the mopub one, and any other provider runs no parser.
            if ("smaato".equalsIgnoreCase(provider)) {
                parseSmaato();
            } else if ("dfp".equalsIgnoreCase(provider)) {
                parseDfp();
            } else if ("mopub".equalsIgnoreCase(provider)) {
                parseMopub();
            } else if ("flurry".equalsIgnoreCase(provider)) {
                parseFlurry();
            } else if ("facebook".equalsIgnoreCase(provider)) {
                parseFacebook();
            } else if ("smartad".equalsIgnoreCase(provider)){
                parseSmartAd();
            } else if ("dfpnative".equalsIgnoreCase(provider)){
                parseDfp();
            } else if ("mopubnative".equalsIgnoreCase(provider)){
                parseMopub();
            }
        } else {
            Logger2.warn(logTag, "No valid config to parse for " + provider +
                    " with the ID:" + name);
        }
    }

    /**
     * Reads adspaceid into adUnitId, applicationid into publisherId, plus strict and adsize; only
     * the part after the first '=' is taken as the value. A segment with fewer than two parts sets
     * valid false and returns before the defaults below are applied.
     */
    private void parseSmaato() {
        String str_strict = null;
        String[] confArr = config.split(";");
        for (String conf : confArr) {
            String[] params = conf.split("=");
            if (params.length <= 1) {
                valid = false;
                return;
            }
            String name = params[0];
            String value = params[1];
            if (name.equalsIgnoreCase("adspaceid")) {
                adUnitId = value;

            } else if (name.equalsIgnoreCase("applicationid")) {
                publisherId = value;

            } else if (name.equalsIgnoreCase("strict")) {
                str_strict = value;

            } else if (name.equalsIgnoreCase("adsize")) {
                adSize = value;
            }
        }

        // valid becomes true only when both ids are non-empty and pass IdValidator; otherwise it
        // is left as it was.
        if (!adUnitId.isEmpty() && !publisherId.isEmpty()) {
            if (IdValidator.isValid(publisherId) && IdValidator.isValid(adUnitId)) {
                valid = true;
            }
        }

        // strict is true unless the config says false in any letter case, so a missing strict key
        // gives true.
        if (str_strict != null && str_strict.equalsIgnoreCase("false")) {
            strict = false;
        } else {
            strict = true;
        }
        // With no adsize key the size falls back to BANNER.
        if (adSize.isEmpty()) {
            adSize = "BANNER";
        }

    }

    /**
     * Reads adunitid and adsize; valid turns true once an adUnitId is found, and a missing size
     * falls back to VIDEO rather than the BANNER default used by the other parsers.
     */
    private void parseDfp() {
        String[] confArr = config.split(";");
        for (String conf : confArr) {
            String[] params = conf.split("=");
            if (params.length <= 1) {
                valid = false;
                return;
            }
            String name = params[0];
            String value = params[1];
            if (name.equalsIgnoreCase("adunitid")) {
                adUnitId = value;
            } else if (name.equalsIgnoreCase("adsize")) {
                adSize = value;
            }
        }

        if (!adUnitId.isEmpty()) {
            valid = true;
        }

        if (adSize.isEmpty()) {
            adSize = "VIDEO";
        }
    }

    /**
     * Splits the whole config on '=' instead of ';', so only the first key is looked at and its
     * value is the text up to the next '='. With adunitid=abc, adUnitId becomes abc, valid turns
     * true and adSize falls back to BANNER.
     */
    private void parseMopub() {
        String[] confArr = config.split("=");
        Logger2.debug("ServerConfig Mopub", "ServerConfig: " + config);
        String name = confArr[0];
        String value = confArr[1];
        if (name.equalsIgnoreCase("adunitid")) {
            adUnitId = value;
        } else if (name.equalsIgnoreCase("adsize")) {
            adSize = value;
        }

        if (!adUnitId.isEmpty()) {
            valid = true;
        }

        if (adSize.isEmpty()) {
            adSize = "BANNER";
        }
    }

    /**
     * Same keys and rules as parseDfp, but the size defaults to BANNER.
     */
    private void parseFacebook() {
        String[] confArr = config.split(";");
        for (String conf : confArr) {
            String[] params = conf.split("=");
            if (params.length <= 1) {
                valid = false;
                return;
            }
            String name = params[0];
            String value = params[1];
            if (name.equalsIgnoreCase("adunitid")) {
                adUnitId = value;
            } else if (name.equalsIgnoreCase("adsize")) {
                adSize = value;
            }
        }

        if (!adUnitId.isEmpty()) {
            valid = true;
        }

        if (adSize.isEmpty()) {
            adSize = "BANNER";
        }
    }

    /**
     * Reads api_key and adunit_id; unlike the other parsers it sets valid explicitly both ways,
     * and TextUtils.isEmpty treats a null apiKey as empty. adSize is not touched, so it stays as
     * setupProfileValues2 cleared it.
     */
    private void parseFlurry() {
        String[] confArr = config.split(";");
        for (String conf : confArr) {
            String[] params = conf.split("=");
            if (params.length <= 1) {
                valid = false;
                return;
            }
            String name = params[0];
            String value = params[1];
            if (name.equalsIgnoreCase("api_key")) {
                apiKey = value;
            } else if (name.equalsIgnoreCase("adunit_id")) {
                adUnitId = value;
            }
        }

        if (!TextUtils.isEmpty(apiKey) && !TextUtils.isEmpty(adUnitId)) {
            valid = true;
        } else {
            valid = false;
        }
    }
    /**
     * Reads siteid, pageid, formatid and height as integers; a non-numeric value throws
     * NumberFormatException out through setupProfileValues2. After the loop valid is set true
     * whichever keys were present.
     */
    private void parseSmartAd(){
        String[] confArr = config.split(";");
        for (String conf : confArr) {
            String[] params = conf.split("=");
            if (params.length <= 1) {
                valid = false;
                return;
            }
            String name = params[0];
            String value = params[1];
            if (name.equalsIgnoreCase("siteid")) {
                siteId = Integer.parseInt(value);
            } else if (name.equalsIgnoreCase("pageid")) {
                pageId = Integer.parseInt(value);
            } else if(name.equalsIgnoreCase("formatid")) {
                formatId = Integer.parseInt(value);
            } else if(name.equalsIgnoreCase("height")) {
                height = Integer.parseInt(value);
            }
        }

        valid = true;
    }


    public final String getName() {
        return this.name;
    }

    public final String getProvider() {
        return this.provider;
    }

    public final String getConfig() {
        return this.config;
    }

    public final boolean isValid() {
        return this.valid;
    }

    public final String getAdSize() {
        return this.adSize;
    }

    public final String getPublisherId() {
        return this.publisherId;
    }

    public final String getApiKey() {
        return this.apiKey;
    }

    public final String getAdUnitId() {
        return this.adUnitId;
    }

    public final void setDidSendRequest(boolean didSendRequest) {
        this.didSendRequest = didSendRequest;
    }

    /**
     * A null status is replaced by the text of AdFetchState.NOT_REQUESTED on first read, so after
     * resetProfiles or clearProfiles nulls it the next read reports not requested.
     */
    public final String getRequestStatus() {
        if (requestStatus == null) {
            requestStatus = String.valueOf(AdFetchState.NOT_REQUESTED);
        }
        return requestStatus;
    }

    public final void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    /**
     * The debug timeout from the client config is returned only when a context is given, debug
     * mode is on, the debug value is non-zero and the trigger is TIMER. With debug mode on and a
     * debug value of 5000, a TIMER trigger gets 5000, while any other or a null trigger gets the
     * stored adTimeout.
     */
    public final long getAdTimeout(Context context, AdResultSet.LoadTrigger loadTrigger) {
        ClientConfig conf = null;
        if (context != null) {
            conf = CalldoradoApplication.getInstance(context).getClientConfig();
        }
        if (context != null && conf.isDebugMode() && conf.getDebugAdTimeout() != 0 && loadTrigger != null ) {
            if (loadTrigger == AdResultSet.LoadTrigger.TIMER ) {
                Logger2.debug(logTag, "getDebugAdTimeout=" + conf.getDebugAdTimeout());
                return (conf.getDebugAdTimeout());
            }
        }
        return adTimeout;
    }

    public final boolean isFill() {
        return this.fill;
    }

    public final void setFill(boolean fill) {
        this.fill = fill;
    }

    public final boolean isUseTestAdunit() {
        return useTestAdunit;
    }

    public final void setUseTestAdunit(boolean useTestAdunit) {
        this.useTestAdunit = useTestAdunit;
    }

    public final void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public final void setValid(boolean valid) {
        this.valid = valid;
    }

    public final void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public final void setAdSize(String adSize) {
        this.adSize = adSize;
    }

    /**
     * Zero means not started and gives a dash; otherwise the timestamp is shown as hours, minutes,
     * seconds and milliseconds in the default time zone, such as 14:03:07:250.
     */
    public final String getRequestStartedFormatted() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS");
        if (requestStarted == 0) {
            return "-";
        }
        return sdf.format(requestStarted);
    }

    public final void setRequestStarted(long requestStarted) {
        this.requestStarted = requestStarted;
    }

    /**
     * Same pattern and zero rule as getRequestStartedFormatted.
     */
    public final String getRequestEndedFormatted() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS");
        if (requestEnded == 0) {
            return "-";
        }
        return sdf.format(requestEnded);
    }

    public final void setRequestEnded(long requestEnded) {
        this.requestEnded = requestEnded;
    }

    /**
     * Returns the difference as text, so start 1000 and end 1350 give "350"; a dash is returned
     * while either time is zero.
     */
    public final String getRequestDuration() {
        if (requestStarted == 0 || requestEnded == 0) {
            return "-";
        }
        return String.valueOf(requestEnded - requestStarted);
    }

    public final void setNetworkState(String networkState) {
        this.networkState = networkState;
    }

    public final void setNetworkStateDetailed(String networkStateDetailed) {
        this.networkStateDetailed = networkStateDetailed;
    }

    public final String getNetworkAllDetails() {
        return networkAllDetails;
    }

    public final void setNetworkAllDetails(String networkAllDetails) {
        this.networkAllDetails = networkAllDetails;
    }

    public final int getKbpsOnStart() {
        return kbpsOnStart;
    }

    public final void setKbpsOnStart(int kbpsOnStart) {
        this.kbpsOnStart = kbpsOnStart;
    }

    public final AdResultSet.LoadTrigger getLoadedFrom() {
        return loadedFrom;
    }

    public final void setLoadedFrom(AdResultSet.LoadTrigger loadedFrom) {
        this.loadedFrom = loadedFrom;
    }

    public final boolean isTestNetwork() {
        return testNetwork;
    }

    public final void setTestNetwork(boolean testNetwork) {
        this.testNetwork = testNetwork;
    }

    /**
     * Lists every field, with the name printed under the label id.
     */
    @Override
    public String toString() {
        return "AdProfileModel{" +
                "siteId=" + siteId +
                ", pageId=" + pageId +
                ", formatId=" + formatId +
                ", height=" + height +
                ", id='" + name + '\'' +
                ", provider='" + provider + '\'' +
                ", config='" + config + '\'' +
                ", valid=" + valid +
                ", adsize='" + adSize + '\'' +
                ", strict=" + strict +
                ", publisherID='" + publisherId + '\'' +
                ", adunitID='" + adUnitId + '\'' +
                ", apiKey='" + apiKey + '\'' +
                ", clickZone=" + clickZone +
                ", adTimeout=" + adTimeout +
                ", didSendRequest=" + didSendRequest +
                ", requestStatus='" + requestStatus + '\'' +
                ", requestStarted=" + requestStarted +
                ", requestEnded=" + requestEnded +
                ", useTestAdunit=" + useTestAdunit +
                ", fill=" + fill +
                ", networkState='" + networkState + '\'' +
                ", networkStateDetailed='" + networkStateDetailed + '\'' +
                ", networkAllDetails='" + networkAllDetails + '\'' +
                ", kbpsOnStart=" + kbpsOnStart +
                ", loadedFrom=" + loadedFrom +
                ", testNetwork=" + testNetwork +
                '}';
    }
}
