/*
 * Models a named ad zone holding a list of ad profiles, and converts it from and to JSON.
 * parseFromJson copies a profiles array straight through AdProfileList. parseWithMatchingProfiles
 * instead picks, from a separate array of profiles, those whose kqB() value appears in the zone's
 * profile id list. Each JSON read or write catches JSONException on its own, so a missing key
 * leaves that field at its default and the remaining steps still run.
 */
package unnamed;

import android.content.Context;

import com.calldorado.ad.data_models.AdProfileList;
import com.calldorado.ad.data_models.AdProfileModel;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdZone implements Serializable {

    private String name = null;

    /**
     * Starts as an empty list, so a zone with no matched profiles still returns a list from
     * getAdProfiles.
     */
    private AdProfileList adProfiles = new AdProfileList();

    public AdZone() {
    }

    public AdZone(String name) {
        this.name = name;
    }

    /**
     * Matches in the zone's id order: for ids [a, b], every parsed profile is checked against a,
     * then against b. Results therefore follow the id list, and an id listed twice adds its
     * profile twice. Each match is given the zone name through i8P before it is added.
     */
    public static AdZone parseWithMatchingProfiles(JSONObject zoneJson, JSONArray profilesJson) {
        AdZone adZone = new AdZone();

        try {
            adZone.setName(zoneJson.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<String> profileIds = new ArrayList<>();

        try {
            JSONArray ja = zoneJson.getJSONArray("profiles");

            for (int i = 0; i < ja.length(); i++) {
                profileIds.add(ja.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AbstractCollection<AdProfileModel> profiles = AdProfileList.BHj(profilesJson);

        // With no ids, or no profiles parsed from profilesJson, the zone keeps its empty list.
        if (!profileIds.isEmpty() && profiles != null && !profiles.isEmpty()) {
            for (String profileId: profileIds) {
                for (AdProfileModel profile: profiles) {
                    if (profileId.equals(profile.kqB())) {
                        profile.i8P(adZone.getName());
                        adZone.adProfiles.add(profile);
                    }
                }
            }
        }

        return adZone;
    }

    public static AdZone parseFromJson(JSONObject json) {
        AdZone adZone = new AdZone();

        try {
            adZone.name = json.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            adZone.adProfiles = AdProfileList.obX(json.getJSONArray("profiles"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return adZone;
    }

    public static JSONObject toJson(Context context, AdZone adZone) {
        // A null zone gives null rather than an empty object.
        if (adZone == null) {
            return null;
        }

        JSONObject zoneJson = new JSONObject();

        try {
            zoneJson.put("name", adZone.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            zoneJson.put("profiles", AdProfileList.obX(context, adZone.getAdProfiles()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return zoneJson;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AdProfileList getAdProfiles() {
        return adProfiles;
    }

    public void setAdProfiles(AdProfileList adProfiles) {
        this.adProfiles = adProfiles;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AdZone{");
        sb.append("name='").append(name).append('\'');
        sb.append(", adProfileList=").append(adProfiles.toString());
        sb.append('}');
        return sb.toString();
    }
}
