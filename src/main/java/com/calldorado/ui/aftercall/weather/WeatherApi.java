package com.calldorado.ui.aftercall.weather;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calldorado.CalldoradoApplication;

import org.json.JSONObject;

public abstract class WeatherApi {
    static String apiKey = "YOUR_OPENWEATHERMAP_API_KEY";
    static String currentWeatherUrl = "https://api.openweathermap.org/data/2.5/weather?q=%1$s&appid="+apiKey;
    static String hourlyForecastUrl = "https://pro.openweathermap.org/data/2.5/forecast/hourly?q=%1$s&appid="+apiKey;
    static String dailyForecastUrl = "https://api.openweathermap.org/data/2.5/forecast/daily?q=%1$s&cnt=5&appid="+apiKey;
    /**
     * Longitude is %1$s and latitude is %2$s, matching the argument order in fetchOneCallWeather.
     * units=metric gives Celsius and m/s. The path goes after weatherHost.
     */
    static String oneCallUrl = "/data/2.5/onecall?lon=%1$s&lat=%2$s&exclude=minutely,alerts&units=metric&appid=";

    /** The weather server's address (tests point it at the local server). */
    public static String weatherHost = "https://api.openweathermap.org";

    public static void fetchOneCallWeather(Context c,String lon,String lat, Response.Listener listener) {
        // the app id for the one-call endpoint comes from the configuration
        String requestUrl = weatherHost + oneCallUrl + CalldoradoApplication.getInstance(c).getConfigs().getAftercallConfig().getWeatherAPIKey();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                        (Request.Method.GET, String.format(requestUrl,lon,lat), null, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                               listener.onResponse(response);
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Failures also go to onResponse, so the listener gets either a
                                // JSONObject or a VolleyError and must check which.
                                listener.onResponse(error);
                            }
                        });

        // The request runs asynchronously on the shared queue; the listener fires later on the
        // queue's delivery thread.
        VolleyRequestManager.getInstance(c).addToRequestQueue(jsonObjectRequest);
    }
}
