package unnamed;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one "type" string. Its JSON form is {"type": value}.
 */
public class SettingType implements Serializable {

    private final String type;

    public SettingType(String type) {
        this.type = type;
    }

    /**
     * Returns null when "type" is missing, so callers must check the result for null.
     */
    public static SettingType fromJson(JSONObject jsonObject) {
        String type = null;

        try {
            type = jsonObject.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SettingType settingType = null;
        if (type != null) {
            settingType = new SettingType(type);
        }

        return settingType;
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

    /**
     * With a null type, put removes the key, so passing this output to fromJson returns null.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
