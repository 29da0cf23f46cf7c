/*
 * Converts a filter between an object and JSON of the form {"cclid": n, "package": [{"packet":
 * "..."}, ...]}. The filter holds a list of packet strings plus an int cclid. fromJson starts from
 * defaults and fills in whatever parses, and toJson writes both keys back in the same shape.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageFilter implements Serializable{

    ArrayList<String> packets = new ArrayList<>();
    int cclid = 0;


    public static PackageFilter fromJson(JSONObject jsonObject)
    {
        PackageFilter packageFilter = new PackageFilter();

        try {
            // A missing or non-integer "cclid" leaves the default of 0.
            packageFilter.setCclid(jsonObject.getInt("cclid"));
        }
        catch (JSONException e) {
            //No value for cclid
        }

        try
        {
            // A missing "package" array keeps the list empty. A bad element stops the loop but
            // keeps the packets already added. Example: [{"packet":"a"},{},{"packet":"c"}] yields
            // just ["a"].
            JSONArray jsonArray = jsonObject.getJSONArray("package");
            for(int i = 0; i < jsonArray.length(); i++)
            {
                packageFilter.getPackets().add(jsonArray.getJSONObject(i).getString("packet"));
            }
        }
        catch (JSONException e) {

        }

        return packageFilter;
    }
    public static JSONObject toJson(PackageFilter packageFilter){

        // Null in gives null out rather than an empty object.
        if(packageFilter == null){
            return null;
        }
        JSONObject jsonPackageFilter = new JSONObject();

        //Cclid
        try {
            jsonPackageFilter.put("cclid", packageFilter.getCclid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONArray jsonArrayPackageList = new JSONArray();
            // Each element is read as a String and wrapped in its own {"packet": ...} object,
            // mirroring what fromJson expects.
            for (String packet : (ArrayList<String>) packageFilter.getPackets()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("packet", packet);
                jsonArrayPackageList.put(jsonObject);
            }
            jsonPackageFilter.put("package", jsonArrayPackageList);
        } catch (JSONException e) {
            e.printStackTrace();

        }

        return jsonPackageFilter;
    }

    public ArrayList getPackets() {
        return packets;
    }
    public void setPackets(ArrayList packets) {
        this.packets = packets;
    }



    public int getCclid() {
        return cclid;
    }
    public void setCclid(int cclid) {
        this.cclid = cclid;
    }

}
