/*
 * Holds one app entry (name, clid, apid, a pacemaker flag and a timestamp) and converts it to and
 * from JSON. fromJson requires all four keys and throws JSONException if one is missing or of the
 * wrong type, so callers decide what a bad entry means. toJson writes the four fields plus the
 * timestamp, guarding each put separately.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPackage implements Serializable
{
    String name;
    String clid;
    String apid;
    boolean pacemaker;

    public static AppPackage fromJson(JSONObject json) throws JSONException
    {
        AppPackage app = new AppPackage();

        app.setName(json.getString("name"));

        app.setClid(json.getString("clid"));

        app.setApid(json.getString("apid"));

        app.setPacemaker(json.getBoolean("pacemaker"));

        // The timestamp is not read from JSON but set to the parse time, so a round trip through
        // toJson and fromJson replaces the stored value with the current time.
        app.setTimestamp(System.currentTimeMillis());

        return app;
    }

    /**
     * Returns null for a null app rather than an empty object.
     */
    public static JSONObject toJson(AppPackage app)
    {
        if(app == null)
        {
            return null;
        }

        JSONObject json = new JSONObject();

        try {
            json.put("name", app.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("clid", app.getClid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("apid", app.getApid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("pacemaker", app.isPacemaker());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("timestamp", app.getTimestamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClid() {
        return clid;
    }

    public void setClid(String clid) {
        this.clid = clid;
    }

    public String getApid() {
        return apid;
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    public boolean isPacemaker() {
        return pacemaker;
    }

    public void setPacemaker(boolean pacemaker) {
        this.pacemaker = pacemaker;
    }


    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Milliseconds since the epoch when set by fromJson; for an instance built any other way it is
     * 0 until setTimestamp is called.
     */
    long timestamp = 0;
}
