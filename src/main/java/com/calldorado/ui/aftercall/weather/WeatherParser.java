/*
 * Turns a one-call weather JSON response into WeatherData objects: a single snapshot from the
 * current block, one entry per hourly element, or one entry per daily element. Each method reads
 * fixed keys with getString, uses only the first element of each weather array, and converts
 * precipitation probability from a fraction to a percent string. A missing key, an empty array or
 * an unparsable number is caught and printed as a stack trace, and the method then returns null
 * instead of a partial object or list.
 */
package com.calldorado.ui.aftercall.weather;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WeatherParser {

    public static WeatherData parseCurrentWeather(JSONObject weatherObj){
        WeatherData w = new WeatherData();
        try{
            String timezone = weatherObj.getString("timezone");
            // Keeps the text after the first slash: Europe/Paris gives Paris,
            // America/Argentina/Salta gives Argentina/Salta, and a name without a slash stays
            // whole because indexOf returns -1.
            w.setLocation(timezone.substring(timezone.indexOf("/")+1));

            w.setTime(weatherObj.getJSONObject("current").getString("dt"));
            w.setSunrise(weatherObj.getJSONObject("current").getString("sunrise"));
            w.setSunset(weatherObj.getJSONObject("current").getString("sunset"));
            w.setTemp(weatherObj.getJSONObject("current").getString("temp"));
            w.setFeelsLike(weatherObj.getJSONObject("current").getString("feels_like"));
            w.setPressure(weatherObj.getJSONObject("current").getString("pressure"));
            w.setHumidity(weatherObj.getJSONObject("current").getString("humidity"));
            w.setDewPoint(weatherObj.getJSONObject("current").getString("dew_point"));
            w.setUvi(weatherObj.getJSONObject("current").getString("uvi"));
            w.setClouds(weatherObj.getJSONObject("current").getString("clouds"));
            w.setWindSpeed(weatherObj.getJSONObject("current").getString("wind_speed"));
            w.setWindDeg(weatherObj.getJSONObject("current").getString("wind_deg"));

            // highest precipitation probability over every second hourly entry
            JSONArray ja = weatherObj.getJSONArray("hourly");
            // Starts at 0, so an empty hourly array yields a pop of 0.
            float pop = 0f;
            // Only even indexes are read: with pops 0.1, 0.9 and 0.3, the entries at 0 and 2 give
            // a maximum of 0.3.
            for(int j=0 ; j < ja.length(); j+=2){
                float pp = Float.parseFloat(ja.getJSONObject(j).getString("pop"));
                if(pop<pp){
                    pop = pp;
                }
            }
            // Scales the fraction to a percent and rounds it to no decimals in the default locale,
            // so 0.456 becomes 46.
            w.setPop(String.format("%.0f",pop*100)+"");

            JSONArray weatherArray = weatherObj.getJSONObject("current").getJSONArray("weather");
            // Raw map; every value put into it is a string, which matches the Map<String, String>
            // the setter expects.
            Map m = new HashMap();
            m.put("id",weatherArray.getJSONObject(0).getString("id"));
            m.put("main",weatherArray.getJSONObject(0).getString("main"));
            m.put("description",weatherArray.getJSONObject(0).getString("description"));
            m.put("icon",weatherArray.getJSONObject(0).getString("icon"));
            w.setWeather(m);
            return w;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only after an exception, so callers must handle null.
        return null;
    }

    public static ArrayList parseHourlyWeather(JSONObject weatherObj){
        ArrayList list = new ArrayList();
        try{
            JSONArray ja = weatherObj.getJSONArray("hourly");

            // Unlike the current snapshot, every hourly entry is kept and gets its own pop.
            for(int i=0 ; i < ja.length();i++){
                WeatherData w = new WeatherData();
                w.setTime(ja.getJSONObject(i).getString("dt"));
                w.setTemp(ja.getJSONObject(i).getString("temp"));
                w.setFeelsLike(ja.getJSONObject(i).getString("feels_like"));
                w.setPressure(ja.getJSONObject(i).getString("pressure"));
                w.setHumidity(ja.getJSONObject(i).getString("humidity"));
                w.setDewPoint(ja.getJSONObject(i).getString("dew_point"));
                w.setClouds(ja.getJSONObject(i).getString("clouds"));
                w.setWindSpeed(ja.getJSONObject(i).getString("wind_speed"));
                w.setWindDeg(ja.getJSONObject(i).getString("wind_deg"));
                float p = Float.parseFloat( ja.getJSONObject(i).getString("pop"));
                w.setPop(String.format("%.0f",p*100)+"");
                JSONArray weatherArray = ja.getJSONObject(i).getJSONArray("weather");
                Map m = new HashMap();
                m.put("id",weatherArray.getJSONObject(0).getString("id"));
                m.put("main",weatherArray.getJSONObject(0).getString("main"));
                m.put("description",weatherArray.getJSONObject(0).getString("description"));
                m.put("icon",weatherArray.getJSONObject(0).getString("icon"));
                w.setWeather(m);
                list.add(w);
            }
            return list;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returns null on any failure, even when some entries were already parsed.
        return null;
    }

    public static ArrayList parseDailyWeather(JSONObject weatherObj){
        ArrayList list = new ArrayList();
        try{
            JSONArray ja = weatherObj.getJSONArray("daily");

            for(int i=0 ; i < ja.length();i++){
                // Logs each daily index under the TESTINGT tag for debugging.
                Log.d("TESTINGT","getDailyWeather: "+i);
                WeatherData w = new WeatherData();
                w.setTime(ja.getJSONObject(i).getString("dt"));

                // Reads the temp key with getString here, and its max and min again below, so the
                // same JSON key feeds both temp and temps.
                w.setTemp(ja.getJSONObject(i).getString("temp"));

                //{max:temp.max , min : temp.min}
                ArrayList t = new ArrayList();
                t.add(ja.getJSONObject(i).getJSONObject("temp").getString("max"));
                t.add(ja.getJSONObject(i).getJSONObject("temp").getString("min"));
                // The list holds max first, then min.
                w.setTemps(t);

                JSONArray weatherArray = ja.getJSONObject(i).getJSONArray("weather");
                Map m = new HashMap();
                m.put("id",weatherArray.getJSONObject(0).getString("id"));
                m.put("main",weatherArray.getJSONObject(0).getString("main"));
                m.put("description",weatherArray.getJSONObject(0).getString("description"));
                m.put("icon",weatherArray.getJSONObject(0).getString("icon"));
                w.setWeather(m);
                list.add(w);
            }
            return list;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
