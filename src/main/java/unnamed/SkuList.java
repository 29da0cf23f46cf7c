/*
 * Reads a "suid" id and a "sku" array of strings from JSON. Parse errors are swallowed, leaving
 * suid null or the list short.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuList implements Serializable {
    private String suid = null;

    public String getSuid() {
        return suid;
    }

    public List getSkus() {
        return skus;
    }

    private List skus = new ArrayList();

    public static SkuList fromJson(JSONObject json) {
        SkuList skuList = new SkuList();
        try {
            skuList.suid = json.getString("suid");
        } catch (JSONException e) {
        }

        try {
            JSONArray skus = json.getJSONArray("sku");
            // isNull is true both past the end and at a JSON null, so the loop stops at the first
            // null entry and keeps only the strings before it.
            for(int i = 0; !skus.isNull(i); i++){
                skuList.skus.add(skus.getString(i));
            }
        } catch (JSONException e) {
        }

        return skuList;
    }
}
