/*
 * Holds a serializable list of AdProfileModel objects and moves it between JSON and memory. Both
 * parse methods build each profile with AdProfileModel.fromJson and call parseConfig on it before
 * adding it, so each returned profile already has its config string split into fields. toJsonArray
 * goes the other way through AdProfileModel.toJson. clearProfiles and resetProfiles wipe
 * per-request state on every profile in place, so the same list can serve a new round of requests.
 */
package com.calldorado.ad.data_models;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.DebugLogger;

public class AdProfileList extends ArrayList<AdProfileModel> implements Serializable {
    private static final String TAG = "AdProfileList";
    private static final long serialVersionUID = -6728160497193085652L;
    private final transient Object lock = new Object();

    /**
     * Parses a jsonarray containing adprofiles
     * @param profileArray a JSONArray of ad profiles to parse
     * @return A list of of ad profiles.
     */
    public static AdProfileList parseProfiles(JSONArray profileArray) {
        AdProfileList adProfileList = new AdProfileList();
        // A null array gives an empty list.
        if (profileArray == null)
            return adProfileList;
        // fromJson catches its own JSONExceptions, so one here comes only from getJSONObject when
        // element i is not an object. It ends the loop, and profiles 0..i-1 stay in the result. A
        // NumberFormatException from a smartad config is not caught and leaves this method.
        try {
            for (int i = 0; i < profileArray.length(); i++) {
                AdProfileModel adProfileModel = AdProfileModel.fromJson(profileArray.getJSONObject
                        (i));
                adProfileModel.parseConfig();
                adProfileList.add(adProfileModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return adProfileList;
    }

    /**
     * adProfileModelList must be non-null; the array keeps the list's order.
     */
    public static JSONArray toJsonArray(Context context, AdProfileList adProfileModelList) {
        JSONArray jsonArray = new JSONArray();
        for (AdProfileModel model : adProfileModelList) {
            jsonArray.put(AdProfileModel.toJson(context, model));
        }
        return jsonArray;
    }

    /**
     * Same steps as parseProfiles but with no null guard, so profileArray must be non-null.
     */
    public static AdProfileList parseProfileArray(JSONArray profileArray) {
        AdProfileList parsedProfileList = new AdProfileList();

        try {
            for (int i = 0; i < profileArray.length(); i++) {
                AdProfileModel adProfileModel = AdProfileModel.fromJson(profileArray.getJSONObject
                        (i));
                adProfileModel.parseConfig();
                parsedProfileList.add(adProfileModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parsedProfileList;
    }

    /**
     * Resets only the sent flag and status, so timing and network details survive. A null status
     * reads back as NOT_REQUESTED through getRequestStatus.
     */
    public void clearProfiles() {
        for (AdProfileModel adProfileModel : this) {
            DebugLogger.debug(TAG, "Clearing " + adProfileModel.getProvider());
            adProfileModel.setDidSendRequest(false);
            adProfileModel.setRequestStatus(null);
        }
    }

    /**
     * Returns every profile to its never-requested state; with both timestamps at 0, the time
     * texts and getRequestDuration read "-".
     */
    public void resetProfiles() {
        for (AdProfileModel adProfileModel : this) {
            adProfileModel.setNetworkAllDetails(null);
            adProfileModel.setNetworkStateDetailed(null);
            adProfileModel.setNetworkState(null);
            adProfileModel.setRequestEnded(0);
            adProfileModel.setRequestStarted(0);
            adProfileModel.setLoadedFrom(null);
            adProfileModel.setKbpsOnStart(0);

            adProfileModel.setRequestStatus(null);
            adProfileModel.setDidSendRequest(false);
        }
    }

}
