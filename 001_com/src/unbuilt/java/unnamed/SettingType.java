/*
 * An immutable holder for a single "type" string, read from and written to JSON under that key.
 * fromJson returns null instead of an object when the key is missing, so callers must check for
 * null.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingType implements Serializable {

    private final String type;

    public SettingType(String type) {
        this.type = type;
    }

    public static SettingType fromJson(JSONObject response){

        String type = null;

        try {
            type = response.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(type != null) {
            return new SettingType(type);
        }

        return null;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "SettingType{" +
                "type='" + type + '\'' +
                '}';
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // A SettingType built through fromJson never has a null type; a null passed to the
            // constructor would leave the key out.
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
