/*
 * A snapshot of app packages under an id and a creation string, converted to and from JSON through
 * the "pkid", "created" and "package" keys. fromJson parses each key in its own try, so a missing
 * key is logged and the rest still load. toJson writes the same three keys, converting each
 * package with AppPackage. findPackage looks up an entry by clid, and getCreatedDate parses the
 * creation string.
 */
package unnamed;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageSnapshot implements Serializable
{
    String packageId;
    /**
     * Stays "0" when the JSON has no "created" key; getCreatedDate cannot parse that and returns
     * null.
     */
    private String created = "0";

    ArrayList packages;

    public static PackageSnapshot fromJson(JSONObject json)
    {
        PackageSnapshot packageSnapshot = new PackageSnapshot();

        try {
            packageSnapshot.setPackageId(json.getString("pkid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            packageSnapshot.created = json.getString("created");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // AppPackage.fromJson throws on a missing field, which ends the loop: packages before the
        // bad entry are kept and the rest are dropped.
        try
        {
            JSONArray packages = json.getJSONArray("package");
            for(int i=0; i<packages.length(); i++)
            {
                packageSnapshot.getPackages().add(AppPackage.fromJson(packages.getJSONObject(i)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return packageSnapshot;
    }

    public static JSONObject toJson(PackageSnapshot packageSnapshot)
    {
        if(packageSnapshot == null)
        {
            return null;
        }

        JSONObject json = new JSONObject();

        try {
            json.put("pkid", packageSnapshot.getPackageId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("created", packageSnapshot.getCreated());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray packages = new JSONArray();
        for(AppPackage pkg:(ArrayList<AppPackage>) packageSnapshot.getPackages()){
            packages.put(AppPackage.toJson(pkg));
        }

        try {
            json.put("package",packages);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;

    }




    public String getPackageId() {
        return packageId;
    }

    /**
     * Created on first access so callers never get null. findPackage reads the field directly and
     * returns null while it is still unset.
     */
    public ArrayList getPackages()
    {
        if(packages == null)
        {
            packages = new ArrayList<>();
        }

        return packages;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    /**
     * Returns the first package whose clid equals the given one, or null if there is none.
     */
    public AppPackage findPackage(String clid)
    {
        if(packages != null) {
            for (AppPackage pkg : (ArrayList<AppPackage>) packages) {
                if (pkg.getClid().equals(clid)) {
                    return pkg;
                }
            }
        }
        return null;
    }

    public String getCreated() {
        return created;
    }
    public Date getCreatedDate() {
        Date date = null;
        try {
            // Expects colon-separated year, month, day, hour, minute and second in the default
            // time zone; a ParseException is logged and null is returned.
            date = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss").parse(created);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
