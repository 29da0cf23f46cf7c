/*
 * Keeps the JSON as a String field, so Java serialization stores just that text; toJson parses it
 * again on each call and gives an empty object if it does not parse. A new instance holds "{}".
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account part of the server reply (kept by ClientConfig as "ViewPagerLists"), stored as sent.
 */
public class AccountInfo implements Serializable {
    private String json = "{}";

    public static AccountInfo fromJson(JSONObject data) {
        AccountInfo info = new AccountInfo();
        info.json = data.toString();
        return info;
    }

    public static JSONObject toJson(AccountInfo info) {
        try {
            return new JSONObject(info.json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
