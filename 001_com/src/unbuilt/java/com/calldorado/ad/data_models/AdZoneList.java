/*
 * Holds a serializable list of AdZone objects that can be parsed from JSON, written back, and
 * searched by name. parseZonesWithProfiles reads a zones array and a profiles array from one
 * object and lets AdZone link each zone to its profiles, while parseZoneArray parses zones on
 * their own. toJsonArray writes each zone back through AdZone.toJson. findZone, containsZone and
 * removeZone compare names exactly and case-sensitively, and a null or empty name matches nothing.
 */
package com.calldorado.ad.data_models;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdZone;
import unnamed.DebugLogger;

public class AdZoneList extends ArrayList<AdZone> implements Serializable {
    private final static String TAG = "AdZoneList";

    /**
     * Both "zones" and "profiles" must exist, because getJSONArray throws for a missing key and
     * that yields an empty list. A failure at zone i keeps zones 0..i-1. A null jsonObject is not
     * caught here.
     */
    public static AdZoneList parseZonesWithProfiles(JSONObject jsonObject) {
        AdZoneList parsedZoneList = new AdZoneList();
        try {
            JSONArray zoneArray = jsonObject.getJSONArray("zones");
            JSONArray profilesJSONArray = jsonObject.getJSONArray("profiles");

            if (zoneArray != null) {
                DebugLogger.debug(TAG, "Parsing " + zoneArray.length() + " ad zones");
                for (int i = 0; i < zoneArray.length(); i++) {

                    AdZone adZone = AdZone.parseWithMatchingProfiles(zoneArray.getJSONObject(i),
                            profilesJSONArray);

                    parsedZoneList.add(adZone);
                }
            } else {
                DebugLogger.error(TAG, "No zonearray to parse here");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parsedZoneList;
    }

    /**
     * A null array raises NullPointerException, which is caught, so null gives an empty list. A
     * bad element stops parsing and keeps the zones before it.
     */
    public static AdZoneList parseZoneArray(JSONArray jsonArray) {
        AdZoneList parsedZoneList = new AdZoneList();
        try {
            DebugLogger.debug(TAG, "Parsing " + jsonArray.length() + " ad zones");
            for (int i = 0; i < jsonArray.length(); i++) {
                AdZone adZone = AdZone.parseFromJson(jsonArray.getJSONObject(i));
                parsedZoneList.add(adZone);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return parsedZoneList;
    }

    /**
     * Null gives null rather than an empty array.
     */
    public static JSONArray toJsonArray(Context context, AdZoneList adZoneList) {
        if (adZoneList == null) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (AdZone adZone : adZoneList) {
            jsonArray.put(AdZone.toJson(context, adZone));
        }
        return jsonArray;
    }

    /**
     * The loop does not stop at a match, so with duplicate names the last matching zone is
     * returned.
     */
    public AdZone findZone(String zoneName) {
        AdZone zone = null;

        if (zoneName == null || TextUtils.isEmpty(zoneName)) {
            return null;
        }
        for (AdZone adZone : this) {
            String currZoneName = adZone.getName();
            if (zoneName.equals(currZoneName)) {
                //found zone
                zone = adZone;
            }
        }

        return zone;
    }

    /**
     * Matches are collected first and removed afterwards, because removing inside the for-each
     * would throw ConcurrentModificationException. Every zone with the name is removed.
     */
    public void removeZone(String removeZone) {
        AdZoneList adZonesToRemove = new AdZoneList();
        if (removeZone == null || TextUtils.isEmpty(removeZone)) {
            return;
        }
        for (AdZone adZone : this) {
            String currZoneName = adZone.getName();
            if (removeZone.equals(currZoneName)) {
                adZonesToRemove.add(adZone);
            }
        }
        this.removeAll(adZonesToRemove);
    }

    /**
     * Returns at the first match.
     */
    public boolean containsZone(String newZone) {
        if (newZone == null || TextUtils.isEmpty(newZone)) {
            return false;
        }
        for (AdZone adZone : this) {
            String currZoneName = adZone.getName();
            if (newZone.equals(currZoneName)) {
                return true;
            }
        }
        return false;
    }
}
