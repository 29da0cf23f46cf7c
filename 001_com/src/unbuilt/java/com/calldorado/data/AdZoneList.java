/*
 * An ArrayList of AdZone that can be built from JSON, written back to JSON and searched by zone
 * id. parseZones reads a combined object holding zones and profiles arrays and hands each zone the
 * whole profile array, while parseZoneArray builds each zone from its own JSON alone. findZone,
 * hasZone and removeZone compare ids with equals and treat a null or empty id as matching nothing.
 */
package com.calldorado.data;

import android.content.Context;
import android.text.TextUtils;

import com.calldorado.android.Logger2;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdZoneList extends ArrayList<AdZone> implements Serializable {

    private static final String logTag = AdZoneList.class.getSimpleName();

    public static AdZoneList parseZones(JSONObject json) {

        AdZoneList zoneList = new AdZoneList();

        // getJSONArray throws if either key is missing or not an array, so an object lacking
        // profiles yields an empty list even when zones are present; a failure while reading an
        // entry keeps the zones added so far.
        try {
            JSONArray jZonesArray = json.getJSONArray("zones");
            JSONArray jProfileArray = json.getJSONArray("profiles");

            if (jZonesArray != null) {
                Logger2.debug(logTag, "Parsing " + jZonesArray.length() + " ad zones");
                for (int i = 0; i < jZonesArray.length(); i++) {
                    AdZone adZone = AdZone.parseWithProfiles(jZonesArray.getJSONObject(i), jProfileArray);
                    zoneList.add(adZone);
                }
            } else {
                Logger2.warn(logTag, "No zonearray to parse here");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return zoneList;
    }

    public static AdZoneList parseZoneArray(final JSONArray zoneArray) {
        AdZoneList zoneList = new AdZoneList();
        // JSON errors and null pointer errors are both caught, so a null array produces an empty
        // list.
        try {
            Logger2.debug(logTag, "Parsing " + zoneArray.length() + " ad zones");
            for (int i = 0; i < zoneArray.length(); i++) {
                AdZone adZone = AdZone.fromJson(zoneArray.getJSONObject(i));

                zoneList.add(adZone);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return zoneList;
    }

    public static JSONArray toJson(Context context, AdZoneList zoneList) {

        // A null list yields null rather than an empty array.
        if (zoneList == null) {
            return null;
        }

        JSONArray zoneArray = new JSONArray();
        for (AdZone zone : zoneList) {
            JSONObject jSite = AdZone.toJson(context, zone);
            zoneArray.put(jSite);
        }
        return zoneArray;
    }

    public final AdZone findZone(String zoneId) {
        AdZone z = null;
        if (zoneId == null || TextUtils.isEmpty(zoneId)) {
            return null;
        }

        // The scan does not stop at a match, so with duplicate ids the last matching zone is
        // returned.
        for (AdZone sz : this) {

            if (zoneId.equals(sz.getId())) {
                z = sz;
            }
        }
        return z;
    }

    public final void removeZone(String zoneId) {
        AdZoneList zoneArray = new AdZoneList();
        if (zoneId == null || TextUtils.isEmpty(zoneId)) {
            return;
        }

        // Matches are gathered first and removed afterwards with removeAll, since removing from
        // this list inside the for-each loop would throw ConcurrentModificationException; every
        // zone carrying the id is gathered.
        for (AdZone sz : this) {

            if (zoneId.equals(sz.getId())) {
                zoneArray.add(sz);
            }
        }
        removeAll(zoneArray);
    }

    public final boolean hasZone(String zoneId) {
        if (zoneId == null || TextUtils.isEmpty(zoneId)) {
            return false;
        }

        boolean has = false;

        // Like findZone, the loop runs over the whole list even after a match is found.
        for (AdZone sz : this) {

            if (zoneId.equals(sz.getId())) {
                has = true;
            }
        }

        return has;
    }

}
