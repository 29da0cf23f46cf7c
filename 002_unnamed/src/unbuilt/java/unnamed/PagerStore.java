/*
 * Keeps a list of TitleEntry items stored as one JSON array under a single key in the "cdo_pager"
 * preferences file. The constructor loads any saved array. Each overridden mutator (set, both
 * removes, both adds) writes the whole list back through save(). add(object) inserts at the front
 * instead of appending, so index 0 is always the newest entry. clear() is not overridden, so
 * clearing alone does not persist anything.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagerStore extends ArrayList<TitleEntry> {
    private static final String TAG = "q_T";
    private String prefsKey;
    private SharedPreferences prefs;
    private Context context;

    // Constructor
    public PagerStore(Context context, String prefsKey) {
        super();
        this.context = context;
        this.prefsKey = prefsKey;
        // This must be assigned before loadFromPrefs. Restoring entries goes through the
        // overridden add, which calls save and reads this field.
        prefs = context.getSharedPreferences("cdo_pager", Context.MODE_PRIVATE);
        loadFromPrefs();
    }

    private void loadFromPrefs() {
        SharedPreferences prefs = context.getSharedPreferences("cdo_pager",
                Context.MODE_PRIVATE);

        String json = prefs.getString(prefsKey, null);
        if (json == null) return;

        fromJson(json);
    }

    private String toJson() {
        JSONArray all = new JSONArray();

        for (TitleEntry tt : (Iterable<TitleEntry>) this) {
            JSONObject j = new JSONObject();
            try {
                j.put("color", tt.getColor());
                j.put("title", tt.getTitle());
                j.put("date", tt.getDate());
                j.put("id", tt.getIndex());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            all.put(j);
        }
        DebugLog.log(TAG, "toJsonString: " + all.toString());

        return all.toString();
    }

    private void fromJson(String json) {
        // Clearing first makes a reload replace the list instead of extending it.
        clear();
        JSONArray all;
        try {
            all = new JSONArray(json);
        } catch (JSONException e) {
            // Unparseable text leaves the list empty and leaves the stored value untouched.
            return;
        }

        for (int i = 0; i < all.length(); i++) {
            try {
                JSONObject o = all.getJSONObject(i);
                // This uses the overridden add, so each restored entry rewrites the stored array.
                // An entry with a missing key or a wrong type is skipped by the empty catch. The
                // last constructor argument is always false for restored entries.
                add(size(), new TitleEntry(o.getString("title"),
                        o.getLong("date"),
                        o.getInt("color"), o.getInt("id"),
                        false));
            } catch (JSONException e) {
            }
        }
    }

    public void save() {
        prefs.edit().putString(prefsKey, toJson()).apply();
    }

    @Override
    public TitleEntry set(int location, TitleEntry object) {
        TitleEntry old = (TitleEntry) super.set(location, object);

        save();

        return old;

    }

    @Override
    public boolean remove(Object object) {
        boolean b = super.remove(object);
        save();
        return b;
    }

    @Override
    public TitleEntry remove(int location) {
        // An index at or past the end returns null instead of throwing. A negative index still
        // reaches super.remove and throws there.
        if (location >= size()) return null;
        TitleEntry item = (TitleEntry) super.remove(location);
        save();
        return item;
    }

    @Override
    public void add(int location, TitleEntry object) {
        super.add(location, object);
        save();
    }

    @Override
    public boolean add(TitleEntry object) {
        // Prepending puts the newest entry at index 0, and it is also first in the saved JSON.
        add(0, object);
        return true;
    }

}
