package com.calldorado.ui.aftercall.weather;

import android.content.Context;

import unnamed.LocalizedStrings;

public abstract class WeatherUtils {
    /**
     * Matches by substring, and the first code in this order wins. An unmatched type returns an
     * empty string, and a null type throws.
     */
    public static String getWeatherDescription(Context context, String weathertype) {
        String description = "";

        if (weathertype.contains("01")) {
            description = LocalizedStrings.getInstance(context).weatherClearSky;
        } else if (weathertype.contains("02")) {
            description = LocalizedStrings.getInstance(context).weatherFewClouds;
        } else if (weathertype.contains("03")) {
            description = LocalizedStrings.getInstance(context).weatherScatteredClouds;
        } else if (weathertype.contains("04")) {
            description = LocalizedStrings.getInstance(context).weatherBrokenClouds;
        } else if (weathertype.contains("09")) {
            description = LocalizedStrings.getInstance(context).weatherShowerRain;
        } else if (weathertype.contains("10")) {
            description = LocalizedStrings.getInstance(context).weatherRain;
        } else if (weathertype.contains("11")) {
            description = LocalizedStrings.getInstance(context).weatherThunderstorm;
        } else if (weathertype.contains("13")) {
            description = LocalizedStrings.getInstance(context).weatherSnow;
        } else if (weathertype.contains("50")) {
            description = LocalizedStrings.getInstance(context).weatherMist;
        }
        return description;
    }

    /**
     * Formats the temperature to the according value
     * depends on what you set as the temperatureUnit
     *
     * @param temperatureUnit 1 for Fahrenheit, else Celcius
     * @param apiTemperature  temperature string from the api
     * @return formatted temperature
     */
    public static String formatTemperature(int temperatureUnit, String apiTemperature) {
        // Converted first, then truncated: "21.7" gives 21.7 × 1.8 + 32 = 71.06, shown as "71". A
        // non-numeric string throws NumberFormatException.
        if (temperatureUnit == 1) {

            return ((int) (Float.parseFloat(apiTemperature) * 1.8f + 32) + "") + "";
        }
        // Truncates rather than rounds, so "21.7" gives "21" and "-0.5" gives "0".
        return ((int) Float.parseFloat(apiTemperature) + "") + "";
    }

    public static String formatSpeed(int speedUnit, String apiSpeed) {
        // Unit 0 returns the API string untouched. Any other unit is converted.
        if (speedUnit == 0) {
            return apiSpeed;
        } else {
            // m/s to mph, truncated after the multiply: "5.9" gives 5.9 × 2.23 = 13.16, shown as "13".
            return ((int) (Float.parseFloat(apiSpeed) * 2.23f) + "") + "";
        }
    }

    /**
     * The compass point (of 16) the wind blows from, for the wind_deg value: "200" gives "SSW".
     */
    public static String getWindDirection(String windDeg) {
        String[] points = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        return points[Math.round(Float.parseFloat(windDeg) / 22.5f) % 16];
    }
}
