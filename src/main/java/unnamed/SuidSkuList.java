/*
 * Parses a JSON object into a suid string and a list of sku strings, tolerating missing fields.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuidSkuList implements Serializable {
    private String suid = null;
    private List skus = new ArrayList();

    public String getSuid() {
        return suid;
    }

    public List getSkus() {
        return skus;
    }

    public static SuidSkuList fromJson(JSONObject json) {
        SuidSkuList retval = new SuidSkuList();
        try {
            retval.suid = json.getString("suid");
        } catch (JSONException ignored) {
        }
        try {
            JSONArray jArray = json.getJSONArray("sku");

            // isNull is also true past the end, so reading stops at the array end or at the first
            // null entry. A missing "sku" array leaves the list empty, and a missing "suid" leaves
            // null.
            for (int i = 0; !jArray.isNull(i); i++) {
                retval.skus.add(jArray.getString(i));
            }

        } catch (JSONException ignored) {
        }

        return retval;
    }
}
