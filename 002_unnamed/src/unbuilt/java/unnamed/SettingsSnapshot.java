package unnamed;

import com.calldorado.ui.settings.data_models.Setting;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON keys are clid, cstid, active and screen. Defaults are settingId 0, active true and clientId
 * "".
 */
public class SettingsSnapshot implements Serializable {

    int settingId = 0;
    Setting screen;
    boolean active = true;
    String clientId = "";

    public SettingsSnapshot() {
    }

    /**
     * Returns null for null input. Each key is put in its own try block, so one failure does not
     * drop the others.
     */
    public static JSONObject toJson(SettingsSnapshot settingsSnapshot) {
        if (settingsSnapshot == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("clid", settingsSnapshot.clientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put("cstid", settingsSnapshot.settingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put("active", settingsSnapshot.active);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // If Setting.toJson returns null, the "screen" key is left out.
            jsonObject.put("screen", Setting.toJson(settingsSnapshot.screen));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public void setScreen(Setting screen) {
        this.screen = screen;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setSettingId(int settingId) {
        this.settingId = settingId;
    }
}
