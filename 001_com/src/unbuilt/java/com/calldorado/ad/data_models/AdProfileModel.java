/*
 * Holds one ad profile: fields read from a JSON profile, provider settings split out of its config
 * string, and per-request timing and network details. fromJson fills the JSON fields, and
 * parseConfig must follow to fill adUnitId, adSize, the SmartAd ids and valid. toJson writes only
 * the JSON fields back, so a round trip needs parseConfig again. getAdTimeout and isUseTestAdunit
 * can substitute values from the app's Configs when given a Context. Callers set the request
 * fields during a request, and AdProfileList's clear and reset methods wipe them.
 */
package com.calldorado.ad.data_models;

import android.content.Context;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdResultSet.LoadedFrom;
import com.calldorado.configs.Configs;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdStatus;
import unnamed.DebugLogger;

public class AdProfileModel implements Serializable {
    private static final String TAG = "AdProfileModel";
    /**
     * Public, and also overwritten by the smartad config's height key.
     */
    public int height = 0;
    public int clickZoneId = 0;
    private String profileId = null;
    private String provider = null;
    private String config = null;
    private boolean valid = false;
    private String adSize = "";
    private Boolean strict = false;
    private String publisherId = "";
    private String adUnitId = "";
    private String apiKey;
    private int clickZone = 1;
    /**
     * Kept when the JSON has no ad-timeout; getAdTimeout returns it unless the debug override
     * applies.
     */
    private long adTimeout = 3600000L;
    private boolean didSendRequest = false;
    /**
     * Null means not set; getRequestStatus turns null into the NOT_REQUESTED status.
     */
    private String requestStatus;
    /**
     * 0 means unset for both requestStarted and requestEnded; the text and duration getters show
     * "-" then.
     */
    private long requestStarted = 0;
    private long requestEnded = 0;
    private boolean useTestAdunit = false;
    private boolean fill = true;

    private String networkState;
    private String networkStateDetailed;
    private String networkAllDetails;
    private int kbpsOnStart = 0;
    private LoadedFrom loadedFrom;
    private boolean testNetwork = false;
    private String zone;
    /**
     * siteId, pageId and formatId are filled only by the smartad config parser.
     */
    private int siteId = 0;
    private int pageId = 0;
    private int formatId = 0;

    public AdProfileModel() {

    }

    /**
     * Sets a fixed profileId; config stays null, so parseConfig returns early and valid stays
     * false.
     */
    public AdProfileModel(String provider) {
        this.profileId = "xxx-xxx-xxx-xx-xxx";
        this.provider = provider;
    }

    /**
     * Each key is read in its own try block, so a missing or mistyped key leaves only that field
     * at its default and never stops the rest. No exception leaves this method. adSize, adUnitId
     * and valid are not read here; parseConfig sets them.
     */
    protected static AdProfileModel fromJson(JSONObject jsonObject) {
        AdProfileModel adProfileModel = new AdProfileModel();
        try {
            adProfileModel.profileId = jsonObject.getString("name");
        } catch (JSONException e) {
        }
        try {
            adProfileModel.provider = jsonObject.getString("sdk-provider");
        } catch (JSONException e) {
        }
        try {
            adProfileModel.adTimeout = jsonObject.getInt("ad-timeout");
        } catch (JSONException e) {
        }
        try {
            adProfileModel.config = jsonObject.getString("config");
        } catch (JSONException e) {
        }
        try {
            adProfileModel.fill = jsonObject.getBoolean("fill");
        } catch (JSONException e) {
        }
        try {
            adProfileModel.useTestAdunit = jsonObject.getBoolean("useTestAdunit");
        } catch (JSONException e) {
        }
        try {
            adProfileModel.testNetwork = jsonObject.getBoolean("network-test");
        } catch (JSONException e) {
        }
        try {
            adProfileModel.zone = jsonObject.getString("zone");
        } catch (JSONException e) {
        }
        return adProfileModel;
    }

    /**
     * Null in gives null out. Each put has its own try, so one failure drops just that key. A null
     * field such as zone is left out, because JSONObject.put with null removes the key. ad-timeout
     * is read with a null loadedFrom, so the stored adTimeout is written. useTestAdunit goes
     * through isUseTestAdunit, so a stored false is written as true when the client config enables
     * test ad units.
     */
    public static JSONObject toJson(Context context, AdProfileModel adProfileModel) {
        if (adProfileModel == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", adProfileModel.getProfileId());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            jsonObject.put("sdk-provider", adProfileModel.getProvider());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("config", adProfileModel.getConfig());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("ad-timeout", adProfileModel.getAdTimeout(context, null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("useTestAdunit", adProfileModel.isUseTestAdunit(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("fill", adProfileModel.isFill());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("network-test", adProfileModel.isTestNetwork());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("zone", adProfileModel.getZone());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Keys match case-insensitively, unknown keys are skipped and a repeated key keeps its last
     * value. Only the first two parts of a pair are used, so "adunitid=a=b=c" gives "a". valid
     * turns true only when adUnitId ends non-empty; otherwise it keeps its previous value.
     */
    private void parseAdUnitConfig() {
        String config = this.getConfig();
        String[] params = config.split(";");

        for (String param : params) {
            String[] keyvalue = param.split("=");

            // A param with no value sets valid false and stops, leaving fields set by earlier
            // params in place.
            if (keyvalue.length <= 1) {
                this.valid = false;
                return;
            }

            String key = keyvalue[0];

            String value = keyvalue[1];

            if (key.equalsIgnoreCase("adunitid")) {
                adUnitId = value;
            } else if (key.equalsIgnoreCase("adsize")) {
                adSize = value;
            }
        }

        if (!adUnitId.isEmpty()) {
            valid = true;
        }
    }

    /**
     * Same key handling as parseAdUnitConfig, then falls back to adSize VIDEO when no adsize key
     * supplied one.
     */
    private void parseVideoConfig() {
        String config = this.getConfig();
        String[] params = config.split(";");

        for (String param : params) {
            String[] keyvalue = param.split("=");

            if (keyvalue.length <= 1) {
                this.valid = false;
                return;
            }

            String key = keyvalue[0];

            String value = keyvalue[1];

            if (key.equalsIgnoreCase("adunitid")) {
                adUnitId = value;
            } else if (key.equalsIgnoreCase("adsize")) {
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
     * Same key handling as parseAdUnitConfig, with BANNER as the fallback adSize.
     */
    private void parseFacebookConfig() {
        String config = this.getConfig();
        String[] params = config.split(";");

        for (String param : params) {
            String[] keyvalue = param.split("=");
            if (keyvalue.length <= 1) {
                valid = false;
                return;
            }

            String key = keyvalue[0];

            String value = keyvalue[1];

            if (key.equalsIgnoreCase("adunitid")) {
                adUnitId = value;
            } else if (key.equalsIgnoreCase("adsize")) {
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
     * Values must be decimal integers: Integer.parseInt throws NumberFormatException otherwise.
     * A complete config sets valid.
     */
    private void parseSmartAdConfig() {
        String config = this.getConfig();
        String[] params = config.split(";");

        for (String param : params) {
            String[] keyvalue = param.split("=");
            if (keyvalue.length <= 1) {
                valid = false;
                return;
            }

            String key = keyvalue[0];

            String value = keyvalue[1];

            // Keys match case-insensitively, other keys are ignored and a repeated key keeps its
            // last value.
            if (key.equalsIgnoreCase("siteid")) {
                siteId = Integer.parseInt(value);
            } else if (key.equalsIgnoreCase("pageid")) {
                pageId = Integer.parseInt(value);
            } else if (key.equalsIgnoreCase("formatid")) {
                formatId = Integer.parseInt(value);
            } else if (key.equalsIgnoreCase("height")) {
                height = Integer.parseInt(value);
            }
        }

        // Reached whenever every param had a value, even if none of the four keys appeared, so
        // "foo=bar" leaves all ids at 0 and still marks the profile valid. A NumberFormatException
        // skips this line and escapes parseConfig.
        valid = true;
    }

    public int getClickZone() {
        return this.clickZone;
    }

    /**
     * A null config returns at once and keeps all previously parsed fields. Otherwise it clears
     * adSize, adUnitId, publisherId and strict, checks that the config is well formed, and hands
     * it to the parser for the provider, matched case-insensitively.
     */
    public void parseConfig() {
        String config = this.getConfig();
        if (config == null) {
            DebugLogger.debug(TAG, "config is null, returning");
            return;
        }
        String[] params = config.split(";");

        strict = false;
        adSize = "";
        adUnitId = "";
        publisherId = "";

        // goOn stays false when the split yields no params, as for ";", whose empty pieces are all
        // dropped. An empty config fails too: "" becomes one empty param with 1 part.
        boolean goOn = false;

        for (String aParam : params) {
            String[] keyvalue = aParam.split("=");

            // Each ';'-separated param must split on '=' into an even number of parts.
            // String.split drops trailing empty strings, so "adunitid=x;adsize=BANNER" passes with
            // 2 parts each. "adunitid=" gives 1 part and "a=b=c" gives 3, and either one fails the
            // whole config.
            if ((keyvalue.length % 2) == 0) {
                goOn = true;
            } else {
                goOn = false;
                break;
            }
        }

        if (!goOn) {
            DebugLogger.error(TAG,
                    "No valid config to parse for " + provider + " with the ID:" + this.profileId);
            return;
        }

        // dfp and dfpnative share the video parser, and both open bidding providers use
        // parseAdUnitConfig. Any other provider keeps the cleared fields and an unchanged valid.
        if ("dfp".equalsIgnoreCase(provider)) {
            parseVideoConfig();
        } else if ("facebook".equalsIgnoreCase(provider)) {
            parseFacebookConfig();
        } else if ("smartad".equalsIgnoreCase(provider)) {
            parseSmartAdConfig();
        } else if ("dfpnative".equalsIgnoreCase(provider)) {
            parseVideoConfig();
        } else if ("dfp_open_bidding".equalsIgnoreCase(provider)) {
            parseAdUnitConfig();
        } else if ("applovin_open_bidding".equalsIgnoreCase(provider)) {
            parseAdUnitConfig();
        }
    }

    public String getProfileId() {
        return profileId;
    }

    public String getProvider() {
        return provider;
    }

    public String getConfig() {
        return config;
    }

    public boolean isValid() {
        return valid;
    }

    public String getAdSize() {
        return adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setClickZoneId(int width) {
        this.clickZoneId = width;
    }

    public int getClickZoneId() {
        return clickZoneId;
    }

    public void setDidSendRequest(boolean didSendRequest) {
        this.didSendRequest = didSendRequest;
    }

    public String getRequestStatus() {
        // Fills in NOT_REQUESTED lazily and stores it, so callers never get null and a later
        // toString shows it.
        if (requestStatus == null) {
            requestStatus = String.valueOf(AdStatus.NOT_REQUESTED);
        }
        return requestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    /**
     * Get the ad timeout value, or the debug ad timeout when enabled and loaded from the timer
     */
    public long getAdTimeout(Context context, LoadedFrom loadedFrom) {
        Configs configs;
        if (context != null) {
            configs = CalldoradoApplication.getInstance(context).getConfigs();

            // The override needs a non-null context, the debug flag on, a non-zero debug value and
            // loadedFrom TIMER. For example, a debug value of 5000 with TIMER returns 5000, but
            // with a null loadedFrom it returns adTimeout.
            if (configs.getDebugConfig().isDebugAdTimeoutEnabled() && configs.getDebugConfig().getDebugAdTimeout() != 0) {
                if (loadedFrom != null && loadedFrom == LoadedFrom.TIMER) {
                    DebugLogger.debug(TAG, "getDebugAdTimeout=" + configs.getDebugConfig().getDebugAdTimeout());
                    return configs.getDebugConfig().getDebugAdTimeout();
                }
            }
        }

        return adTimeout;
    }

    public boolean isFill() {
        return fill;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    /**
     * A stored true always wins. A stored false defers to the client config's test ad unit flag
     * when a context is given, and stays false without one.
     */
    public boolean isUseTestAdunit(Context context) {
        if (context != null) {
            if (!useTestAdunit) {
                Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
                return configs.getClientConfig().isTestAdunitsEnabled();
            }
        }
        return useTestAdunit;
    }

    public void setUseTestAdunit(boolean useTestAdunit) {
        this.useTestAdunit = useTestAdunit;
    }

    public void setAdUnitId(String adunitID) {
        this.adUnitId = adunitID;
    }

    public void setAdSize(String adsize) {
        this.adSize = adsize;
    }

    /**
     * Formats requestStarted as milliseconds since the epoch in the default time zone, building a
     * new formatter on each call.
     */
    public String getRequestStartedText() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss:SSS");
        return (requestStarted == 0 ? "-" : simpleDateFormat.format(requestStarted));
    }

    public void setRequestStarted(long requestStarted) {
        this.requestStarted = requestStarted;
    }

    public String getRequestEndedText() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss:SSS");
        return (requestEnded == 0 ? "-" : simpleDateFormat.format(requestEnded));
    }

    public void setRequestEnded(long requestEnded) {
        this.requestEnded = requestEnded;
    }

    /**
     * Both stamps must be set: started 1000 and ended 1350 give "350".
     */
    public String getRequestDuration() {
        if (requestStarted == 0 || requestEnded == 0) {
            return "-";
        }
        return String.valueOf(requestEnded - requestStarted);
    }

    public void setNetworkState(String networkState) {
        this.networkState = networkState;
    }

    public void setNetworkStateDetailed(String networkStateDetailed) {
        this.networkStateDetailed = networkStateDetailed;
    }

    public String getNetworkAllDetails() {
        return networkAllDetails;
    }

    public void setNetworkAllDetails(String networkAllDetails) {
        this.networkAllDetails = networkAllDetails;
    }

    public int getKbpsOnStart() {
        return kbpsOnStart;
    }

    public void setKbpsOnStart(int kbpsOnStart) {
        this.kbpsOnStart = kbpsOnStart;
    }

    public LoadedFrom getLoadedFrom() {
        return loadedFrom;
    }

    public void setLoadedFrom(LoadedFrom loadedFrom) {
        this.loadedFrom = loadedFrom;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public boolean isTestNetwork() {
        return testNetwork;
    }

    public void setTestNetwork(boolean testNetwork) {
        this.testNetwork = testNetwork;
    }

    @Override
    public String toString() {
        return "AdProfileModel{" +
                "siteId=" + siteId +
                ", pageId=" + pageId +
                ", formatId=" + formatId +
                ", height=" + height +
                ", id='" + profileId + '\'' +
                ", provider='" + provider + '\'' +
                ", config='" + config + '\'' +
                ", valid=" + valid +
                ", adsize='" + adSize + '\'' +
                ", strict=" + strict +
                ", publisherID='" + publisherId + '\'' +
                ", zone='" + zone + '\'' +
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
