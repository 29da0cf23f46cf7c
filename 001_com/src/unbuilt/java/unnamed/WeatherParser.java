/*
 * Turns a weather JSON response with current, hourly and daily sections into WeatherData objects,
 * copying most fields as strings. Each method walks one section, and any missing key or malformed
 * value aborts it: the exception is printed and the method returns null, dropping any entries
 * already built. Precipitation chance is stored as a whole-number percent string. Every entry
 * keeps only the first element of its weather array, as a map with id, main, description and icon.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WeatherParser {
    public static WeatherData parseCurrent(JSONObject jSONObject) {
        WeatherData weatherData = new WeatherData();
        try {
            // The city is the timezone text after its first slash: Europe/Paris gives Paris,
            // America/Argentina/Buenos_Aires gives Argentina/Buenos_Aires, and a value with no
            // slash is kept whole because indexOf returns -1.
            weatherData.setCity(jSONObject.getString("timezone").substring(jSONObject.getString("timezone").indexOf("/") + 1));
            weatherData.setTimestamp(jSONObject.getJSONObject("current").getString("dt"));
            weatherData.setSunrise(jSONObject.getJSONObject("current").getString("sunrise"));
            weatherData.setSunset(jSONObject.getJSONObject("current").getString("sunset"));
            weatherData.setTemp(jSONObject.getJSONObject("current").getString("temp"));
            weatherData.setFeelsLike(jSONObject.getJSONObject("current").getString("feels_like"));
            weatherData.setPressure(jSONObject.getJSONObject("current").getString("pressure"));
            weatherData.setHumidity(jSONObject.getJSONObject("current").getString("humidity"));
            weatherData.setDewPoint(jSONObject.getJSONObject("current").getString("dew_point"));
            weatherData.setUvi(jSONObject.getJSONObject("current").getString("uvi"));
            weatherData.setClouds(jSONObject.getJSONObject("current").getString("clouds"));
            weatherData.setVisibility(jSONObject.getJSONObject("current").getString("visibility"));
            weatherData.setWindSpeed(jSONObject.getJSONObject("current").getString("wind_speed"));
            weatherData.setWindDeg(jSONObject.getJSONObject("current").getString("wind_deg"));
            JSONArray jSONArray = jSONObject.getJSONArray("hourly");
            // highest precipitation chance over every second hourly entry
            float f = 0.0f;
            // Only indexes 0, 2, 4 and so on are read; an empty hourly array leaves the maximum at
            // 0 and yields "0", and a non-numeric pop throws and nulls the whole result.
            for (int i = 0; i < jSONArray.length(); i += 2) {
                float floatValue = Float.valueOf(jSONArray.getJSONObject(i).getString("pop")).floatValue();
                if (f < floatValue) {
                    f = floatValue;
                }
            }
            // %.0f rounds the percent, e.g. a pop of 0.375 becomes 37.5 and prints as 38;
            // formatting uses the default locale.
            weatherData.setPrecipitationChance(String.format("%.0f", Float.valueOf(f * 100.0f)) + "");
            JSONArray jSONArray2 = jSONObject.getJSONObject("current").getJSONArray("weather");
            HashMap hashMap = new HashMap();
            // Only the first condition object is kept; an empty weather array throws and the whole
            // result becomes null.
            hashMap.put("id", jSONArray2.getJSONObject(0).getString("id"));
            hashMap.put("main", jSONArray2.getJSONObject(0).getString("main"));
            hashMap.put("description", jSONArray2.getJSONObject(0).getString("description"));
            hashMap.put("icon", jSONArray2.getJSONObject(0).getString("icon"));
            weatherData.setWeather(hashMap);
            return weatherData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one entry per hourly element in order; city, sunrise, sunset and uvi are not set on
     * these entries.
     */
    public static ArrayList parseHourly(JSONObject jSONObject) {
        ArrayList arrayList = new ArrayList();
        try {
            JSONArray jSONArray = jSONObject.getJSONArray("hourly");
            for (int i = 0; i < jSONArray.length(); i++) {
                WeatherData weatherData = new WeatherData();
                weatherData.setTimestamp(jSONArray.getJSONObject(i).getString("dt"));
                weatherData.setTemp(jSONArray.getJSONObject(i).getString("temp"));
                weatherData.setFeelsLike(jSONArray.getJSONObject(i).getString("feels_like"));
                weatherData.setPressure(jSONArray.getJSONObject(i).getString("pressure"));
                weatherData.setHumidity(jSONArray.getJSONObject(i).getString("humidity"));
                weatherData.setDewPoint(jSONArray.getJSONObject(i).getString("dew_point"));
                weatherData.setClouds(jSONArray.getJSONObject(i).getString("clouds"));
                weatherData.setVisibility(jSONArray.getJSONObject(i).getString("visibility"));
                weatherData.setWindSpeed(jSONArray.getJSONObject(i).getString("wind_speed"));
                weatherData.setWindDeg(jSONArray.getJSONObject(i).getString("wind_deg"));
                // Each entry's own pop becomes its percent, e.g. 0.2 gives 20, unlike
                // parseCurrent, which takes a maximum.
                weatherData.setPrecipitationChance(String.format("%.0f", Float.valueOf(Float.valueOf(jSONArray.getJSONObject(i).getString("pop")).floatValue() * 100.0f)) + "");
                JSONArray jSONArray2 = jSONArray.getJSONObject(i).getJSONArray("weather");
                HashMap hashMap = new HashMap();
                hashMap.put("id", jSONArray2.getJSONObject(0).getString("id"));
                hashMap.put("main", jSONArray2.getJSONObject(0).getString("main"));
                hashMap.put("description", jSONArray2.getJSONObject(0).getString("description"));
                hashMap.put("icon", jSONArray2.getJSONObject(0).getString("icon"));
                weatherData.setWeather(hashMap);
                arrayList.add(weatherData);
            }
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * In the daily section temp is an object, so max and min are read from it into tempRange, with
     * max at index 0 and min at index 1.
     */
    public static ArrayList parseDaily(JSONObject jSONObject) {
        ArrayList arrayList = new ArrayList();
        try {
            JSONArray jSONArray = jSONObject.getJSONArray("daily");
            for (int i = 0; i < jSONArray.length(); i++) {
                Log.d("TESTINGT", "getDailyWeather: " + i);
                WeatherData weatherData = new WeatherData();
                weatherData.setTimestamp(jSONArray.getJSONObject(i).getString("dt"));
                weatherData.setTemp(jSONArray.getJSONObject(i).getString("temp"));
                ArrayList arrayList2 = new ArrayList();
                arrayList2.add(jSONArray.getJSONObject(i).getJSONObject("temp").getString("max"));
                arrayList2.add(jSONArray.getJSONObject(i).getJSONObject("temp").getString("min"));
                weatherData.setTempRange(arrayList2);
                JSONArray jSONArray2 = jSONArray.getJSONObject(i).getJSONArray("weather");
                HashMap hashMap = new HashMap();
                hashMap.put("id", jSONArray2.getJSONObject(0).getString("id"));
                hashMap.put("main", jSONArray2.getJSONObject(0).getString("main"));
                hashMap.put("description", jSONArray2.getJSONObject(0).getString("description"));
                hashMap.put("icon", jSONArray2.getJSONObject(0).getString("icon"));
                weatherData.setWeather(hashMap);
                arrayList.add(weatherData);
            }
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
