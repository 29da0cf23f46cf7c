/*
 * Holds text strings persisted as a JSON array under a named key of the "cdo_pager" preferences
 * file. The array is loaded in the constructor and rewritten in full after each set, add or
 * remove. The one-argument add inserts at the front, so the newest string comes first, and
 * firstItems exposes the leading part of the list.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.sms_message_page;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SmsPageList extends ArrayList<String> {

    private Context context;
    private String prefName;
    private SharedPreferences prefs;

    public SmsPageList(Context context, String prefName) {
        this.context = context;
        this.prefName = prefName;
        prefs = context.getSharedPreferences("cdo_pager", Context.MODE_PRIVATE);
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
        // The array is built from this collection in iteration order, so the saved strings keep
        // their list positions.
        JSONArray jsonArray = new JSONArray(this);
        return jsonArray.toString();
    }

    private void loadFromJson(String jsonString) {
        // Because the list is cleared first, text that fails to parse leaves it empty. Each loaded
        // string also goes through add and so triggers a save.
        clear();

        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                add(size(), (String) jsonArray.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<String> firstItems(int numbers) {
        // Returns a view backed by this list, not a copy. A count past the end is cut to the size,
        // so asking for 5 of 3 strings gives all 3, and a negative count gives null.
        if (numbers < 0) {
            return null;
        }

        if (numbers >= size()) {
            numbers = size();
        }

        return subList(0, numbers);
    }

    public void saveToPrefs() {
        String str = toJson();
        prefs.edit().putString(prefName, str).apply();
    }

    public String set(int index, String element) {
        String previous = super.set(index, element);
        saveToPrefs();
        return previous;
    }

    public boolean remove(Object o) {
        boolean result = super.remove(o);
        saveToPrefs();
        return result;
    }

    public String remove(int index) {
        String removed = super.remove(index);
        saveToPrefs();
        return removed;
    }

    public void add(int index, String element) {
        super.add(index, element);
        saveToPrefs();
    }

    public boolean add(String s) {
        add(0, s);
        return true;
    }
}
