/*
 * Keeps a list of reminders mirrored in one entry of the "cdo_pager" shared-preferences file,
 * keyed by the name given to the constructor. The constructor reads that entry as a JSON array and
 * rebuilds the list. After that, every set, add or remove made through this class rewrites the
 * whole array with saveToPrefs. The one-argument add inserts at index 0, so the newest reminder
 * sits at the front.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calldorado.log.ClogLogger;

public class ReminderPageList extends ArrayList<Reminder> {

    private static final String TAG = "ReminderPageList";
    private Context context;
    private String prefName;
    private SharedPreferences prefs;

    public ReminderPageList(Context context, String prefname) {
        this.context = context;
        prefName = prefname;
        prefs = context.getSharedPreferences("cdo_pager", Context.MODE_PRIVATE);
        // Loading runs through the overridden add, so every restored entry is appended at the end
        // and triggers a save.
        loadFromPrefs();
    }

    private void loadFromPrefs() {
        SharedPreferences pref = context.getSharedPreferences("cdo_pager", Context.MODE_PRIVATE);
        String savedData = pref.getString(prefName, null);

        if (savedData == null) {
            return;
        }

        loadFromJson(savedData);
    }

    private String toJson() {
        JSONArray jsonArray = new JSONArray();

        for (Reminder reminder : this) {
            JSONObject jsonObj = new JSONObject();
            // If a put fails, the object is still appended to the array with whatever fields were
            // set before the failure.
            try {
                jsonObj.put("color", reminder.getColor());
                jsonObj.put("title", reminder.getTitle());
                jsonObj.put("date", reminder.getDate());
                jsonObj.put("id", reminder.getReminderId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObj);
        }
        ClogLogger.logDebug(TAG, "toJsonString: " + jsonArray.toString());

        return jsonArray.toString();
    }

    private void loadFromJson(String jsonString) {
        // Because the list is cleared first, text that does not parse leaves it empty. An entry
        // that lacks one of the four keys toJson writes, or holds a wrong type, is skipped while
        // the rest still load.
        clear();

        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(jsonString);
        } catch (JSONException e) {
            return;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonReminder = jsonArray.getJSONObject(i);
                add(size(), new Reminder(jsonReminder.getString("title"),
                        jsonReminder.getLong("date"),
                        jsonReminder.getInt("color"),
                        jsonReminder.getInt("id"),
                        false));
            } catch (JSONException ignored) {
            }
        }
    }

    public void saveToPrefs() {
        String str = toJson();
        // apply() updates the in-memory preferences at once and writes the file in the background,
        // so a read made right after this sees the new array.
        prefs.edit().putString(prefName, str).apply();
    }

    public Reminder set(int index, Reminder element) {
        Reminder previous = super.set(index, element);
        saveToPrefs();
        return previous;
    }

    public boolean remove(Object o) {
        boolean result = super.remove(o);
        saveToPrefs();
        return result;
    }

    public Reminder remove(int index) {
        // An index past the end returns null and saves nothing, while a negative index still
        // reaches ArrayList and throws.
        if (index >= size()) {
            return null;
        }

        Reminder removed = super.remove(index);
        saveToPrefs();
        return removed;
    }

    public void add(int index, Reminder element) {
        super.add(index, element);
        saveToPrefs();
    }

    public boolean add(Reminder s) {
        // Inserting at 0 puts the latest entry first: adding A and then B gives [B, A].
        add(0, s);
        return true;
    }
}
