/*
 * Builds a serializable product record from JSON. It reads "suid" and the "sku" array. A missing
 * or mistyped key leaves the default null or empty list instead of failing.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfo implements Serializable {

  private String suid = null;

  private List<String> skus = new ArrayList<String>();

  public static ProductInfo fromJson(JSONObject o) {
    ProductInfo info = new ProductInfo();

    try {
      info.suid = o.getString("suid");
    } catch (JSONException ignored) {
    }

    try {
      JSONArray array = o.getJSONArray("sku");
      // The loop stops at the first null element or at the end of the array, because isNull
      // reports true for an index past the end.
      for (int i = 0; !array.isNull(i); i++) {
        info.skus.add(array.getString(i));
      }
    } catch (JSONException ignored) {
    }

    return info;
  }

  public String getSuid() {
    return suid;
  }

  /**
   * Returns the internal list itself, so callers' changes affect this object.
   */
  public List<String> getSkus() {
    return skus;
  }
}
