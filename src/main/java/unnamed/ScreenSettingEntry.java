/*
 * Serializable holder for one screen setting: a Setting, a cstid, a clid and an active flag, with
 * a static converter to JSON. Fields start as cstid 0, empty clid and active true until the
 * setters change them.
 */
package unnamed;

import com.calldorado.ui.settings.data_models.Setting;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenSettingEntry implements Serializable {

    Setting screen;

    int cstid = 0;
    String clid = "";
    boolean active = true;

    /**
     * A null entry gives null, not an empty object. Each put has its own try, so a JSONException
     * on one key is printed and the remaining keys are still written.
     */
    public static JSONObject toJson(ScreenSettingEntry aScreenSettings) {
        if (aScreenSettings == null) {
            return null;
        }
        JSONObject object = new JSONObject();

        try {
            object.put("clid", aScreenSettings.clid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            object.put("cstid", aScreenSettings.cstid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            object.put("active", aScreenSettings.active);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The nested setting is stored as the JSON produced by Setting.toJson.
            object.put("screen", Setting.toJson(aScreenSettings.screen));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public void setScreen(Setting aScreen) {
        screen = aScreen;
    }

    public void setActive(boolean aActive) {
        active = aActive;
    }

    public void setClid(String aClid) {
        clid = aClid;
    }

    public void setCstid(int aCstid) {
        cstid = aCstid;
    }
}
