/*
 * Fetches confirmed-case data over HTTP through a Volley queue. For each location whose country
 * matches the given name, it reports the latest count and the most recent history date. Parsing
 * happens in the response callback. JSON errors are printed and network errors are ignored, so the
 * listener may never be called.
 */
package com.calldorado.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.calldorado.util.workmanagers.RequestQueueFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoronavirusUtil
{
    //The endpoint returns confirmed cases for all locations; entries are matched by country name.
     public interface OnCoronaVirusRequestListener{
        void onRequestDone(String latest, String date);
    }
    public static void getLatestCoronaNewsByCountry(Context context, String locale, final OnCoronaVirusRequestListener onCoronaVirusRequestListener){
        final Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");
        String dateTime = df.format(calendar.getTime());
        RequestQueue requestQueue;

        String url = "https://coronavirus-tracker-api.herokuapp.com/all";

        requestQueue = RequestQueueFactory.INSTANCE.create(context);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONObject("confirmed").getJSONArray("locations");

                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject locationEntry = jsonArray.getJSONObject(i);
                    // The country must equal locale exactly, ignoring case. A country listed in
                    // several location entries calls the listener once per entry.
                    if(locationEntry.get("country").toString().toLowerCase().equals(locale.toLowerCase())) {
                        String latest = locationEntry.getString("latest");
                        JSONObject timeline = locationEntry.getJSONObject("history");
                        JSONArray names = timeline.names();
                        // Uses the last key in names() order as the date, so keys "a", "b", "c"
                        // give "c". An empty history object makes names() null and would throw
                        // here.
                        String date = names.getString(names.length() - 1);


                        onCoronaVirusRequestListener.onRequestDone(latest, date);
                    }
                    locationEntry.get("country").toString().toLowerCase().equals(locale.toLowerCase());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        },
                error -> {

        });

        // The request runs asynchronously, so this method returns before the listener is called.
        requestQueue.add(stringRequest);
    }
}
