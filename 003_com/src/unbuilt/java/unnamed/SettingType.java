/*
 * Wraps one type string as a serializable value and converts it to and from a JSON object under
 * the "type" key, so toJson followed by fromJson rebuilds an equal type.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingType implements Serializable
{
    private final String type;

    public SettingType(String type)
    {
        this.type = type;
    }

    /**
     * Returns null instead of throwing when "type" is missing or unreadable, because the
     * JSONException is caught and leaves type null.
     */
    public static SettingType fromJson(JSONObject oj)
    {
        String type = null;
        try
        {
			type = oj.getString("type");
		}
        catch (JSONException e)
        {
			e.printStackTrace();
		}
        return type != null ? new SettingType(type) : null;
    }

    public String getType()
    {
        return type;
    }

    @Override
    public String toString()
    {
        return "SettingType{" +
                "type='" + type + '\'' +
                '}';
    }

    public JSONObject toJson()
    {
        JSONObject oj = new JSONObject();
        try
        {
            oj.put("type", type);
		}
        catch (JSONException e)
        {
			e.printStackTrace();
		}

        return oj;
    }
}
