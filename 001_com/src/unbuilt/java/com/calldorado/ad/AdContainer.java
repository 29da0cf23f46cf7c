package com.calldorado.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.ad.data_models.AdZoneList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClogLogger;

public class AdContainer {
    private static final String logTag = "AdContainer";

    private Context context;

    // Local copy of the current bpid
    private String bpid = null;
    private final Object bpidLock = new Object();
    // Lock the AdZoneList until one thread is done reading from or writing to it
    private final Object zoneLock = new Object();
    // Local copy of current ad zones
    private AdZoneList adZoneList = null;

    public AdContainer(Context context) {
        this.context = context;
    }

    /**
     * The bpid is read through getBpid, so a stored bpid is loaded first ("0" when none is stored).
     * "ret" is always 0. If a stored string fails to parse, the exception is swallowed and the
     * object built so far is returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        SharedPreferences sp = context.getSharedPreferences("calldorado.banners", 0);
        try {
            jsonObject.put("ret", 0);
            jsonObject.put("bpid", getBpid());
            String adProfilesString = "";
            String adProfiles = sp.getString("adProfiles", adProfilesString);
            if (!adProfiles.isEmpty()) {
                JSONArray adProfilesJson = new JSONArray(adProfiles);
                jsonObject.put("profiles", adProfilesJson);
            }

            String adZonesString = "";
            String adZones = sp.getString("adZones", adZonesString);
            if (adZones == null || adZones.isEmpty()) {
                ClogLogger.error(logTag, "");
            } else {
                JSONArray adZoneJson = new JSONArray(adZones);
                jsonObject.put("zones", adZoneJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Sets the local ad zone list copy to the one given, then writes that to sharedprefs.
     *
     * @param newZoneList the new ad zone list to save
     */
    public void setAdZoneList(AdZoneList newZoneList) {
        // The previous list is cleared in place, so any holder of the old instance sees it empty.
        // Passing the current instance back in would empty it before it is saved.
        synchronized (zoneLock) {
            // Clear the current List
            if (adZoneList != null) {
                adZoneList.clear();
            }
            adZoneList = newZoneList; // Set the local copy.

            SharedPreferences.Editor editor = context.getSharedPreferences("calldorado.banners", 0).edit();
            if (newZoneList != null) {
                ClogLogger.debug(logTag, "Ad zone list size = " + newZoneList.size());
                editor.putString("adZones", String.valueOf(AdZoneList.toJsonArray(context, newZoneList)));
            } else {
                ClogLogger.error(logTag, "New adZoneList is null");
                // Storing null removes the key, so getAdZoneList finds no stored zones and returns
                // null.
                editor.putString("adZones", null);
            }
            // The write is asynchronous, but the in-memory copy is already replaced, so readers
            // under zoneLock see the new list at once.
            editor.apply();
        }
    }

    /**
     * Returns the local ad zone list, null if not stored yet.
     *
     * @return AdZoneList
     */
    public AdZoneList getAdZoneList() {
        // The list is loaded lazily from prefs. A missing key or a parse failure leaves it null,
        // so the next call tries again.
        synchronized (zoneLock) {
            // Try to get it from shared prefs
            if (adZoneList == null) {
                SharedPreferences sp = context.getSharedPreferences("calldorado.banners", 0);
                try {
                    String zones = sp.getString("adZones", null);
                    if (zones != null) {
                        adZoneList = AdZoneList.parseZoneArray(new JSONArray(zones));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    adZoneList = null;
                }
            }
            if (adZoneList == null) {
                ClogLogger.error(logTag, "Zonelist is null");
            }
        }
        return adZoneList;
    }

    public void setBpidFromJson(JSONObject response) {
        String tmpBpid = null;
        try {
            tmpBpid = response.getString("bpid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the response has no "bpid" key, null is passed on and stored as an empty string.
        setBpid(tmpBpid);
        ClogLogger.debug(logTag, "bpid = " +  tmpBpid);
    }

    public void setBpid(String newBpid) {
        synchronized (bpidLock) {
            bpid = newBpid;

            SharedPreferences.Editor editor = context.getSharedPreferences("calldorado.banners", 0).edit();
            if (newBpid != null) {
                editor.putString("bpid", newBpid);
            } else {
                // An empty string stands for "no bpid". getBpid turns it into "0".
                editor.putString("bpid", "");
            }
            // This is a synchronous write, unlike the ad zone save, so the bpid is on disk before
            // the call returns.
            editor.commit();
        }
    }

    public String getBpid() {
        synchronized (bpidLock) {
            // This never returns null. When nothing is stored, or an empty string is stored, it
            // returns "0".
            if (bpid == null) {
                bpid = context.getSharedPreferences("calldorado.banners", 0)
                        .getString("bpid", "");
                if (bpid.isEmpty()) {
                    bpid = "0";
                }
            }
        }
        return bpid;
    }

    /**
     * De-serialise ad zone list into local copy.
     */
    public void reloadAdZoneList() {
        String zoneString = context.getSharedPreferences("calldorado.banners", 0)
                .getString("adZones", null);

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(zoneString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the stored string is missing or malformed, jsonArray stays null and parseZoneArray
        // receives null.
        adZoneList = AdZoneList.parseZoneArray(jsonArray);
        ClogLogger.info(logTag, "reloadAdZoneList ");
        System.gc();
    }

}
