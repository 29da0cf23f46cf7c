/*
 * An ArrayList of AdProfileModel that builds itself from a JSON array of profiles, writes itself
 * back to JSON, and clears per-request state on the profiles it holds. Both parsers run fromJson
 * and then setupProfileValues2 on each entry, so every profile added has had its config split into
 * ids before use. toJson writes each profile through AdProfileModel.toJson.
 */
package com.calldorado.data;

import android.content.Context;

import com.calldorado.android.Logger2;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List containing ad-profiles
 */
public class AdProfileList extends ArrayList<AdProfileModel> implements Serializable {

    private final Object lock = new Object();
    private static final String logTag = AdProfileList.class.getSimpleName();
    private static final long serialVersionUID = -6728160497193085652L;

    /**
     * Expects a non-null array; if a JSONException is thrown partway, the loop stops and the
     * profiles parsed up to that point are returned.
     */
    public static AdProfileList parseProfileArray(final JSONArray array) {

        AdProfileList profileList = new AdProfileList();

        try {
            for (int i = 0; i < array.length(); i++) {
                AdProfileModel adProfile = AdProfileModel.fromJson(array.getJSONObject(i));
                adProfile.setupProfileValues2();
                profileList.add(adProfile);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return profileList;
    }

    /**
     * Same per-entry steps as parseProfileArray, but a null array returns an empty list instead of
     * being read.
     */
    public static AdProfileList parseProfiles(JSONArray jsonProfileArray) {

        AdProfileList profileList = new AdProfileList();
        try {

            if (jsonProfileArray != null)
                for (int i = 0; i < jsonProfileArray.length(); i++) {
                    AdProfileModel adProfile = AdProfileModel.fromJson(jsonProfileArray.getJSONObject(i));
                    adProfile.setupProfileValues2();
                    profileList.add(adProfile);
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return profileList;
    }

    /**
     * Used for dumping all profiles back into json
     */
    public static JSONArray toJson(Context context, AdProfileList profiles) {

        JSONArray jsProfiles = new JSONArray();
        for (AdProfileModel pm : profiles) {
            JSONObject jsProfile = AdProfileModel.toJson(context, pm);
            jsProfiles.put(jsProfile);
        }
        return jsProfiles;

    }

    /**
     * Returns every profile to its unsent state by nulling network details, status and load
     * trigger and zeroing timestamps and speed, so getRequestStatus reports NOT_REQUESTED again
     * and the formatted times show a dash.
     */
    public final void resetProfiles() {
        for (AdProfileModel profile : this) {
            profile.setNetworkAllDetails(null);
            profile.setNetworkStateDetailed(null);
            profile.setNetworkState(null);
            profile.setRequestEnded(0);
            profile.setRequestStarted(0);
            profile.setLoadedFrom(null);
            profile.setKbpsOnStart(0);
            profile.setRequestStatus(null);
            profile.setDidSendRequest(false);
        }
    }

    /**
     * Lighter than resetProfiles: only the sent flag and request status are cleared, while timings
     * and network details stay on each profile.
     */
    public final void clearProfiles() {
        for (AdProfileModel profile : this) {
            Logger2.debug(logTag, "Clearing " + profile.getProvider());
            profile.setDidSendRequest(false);
            profile.setRequestStatus(null);
        }
    }
}
