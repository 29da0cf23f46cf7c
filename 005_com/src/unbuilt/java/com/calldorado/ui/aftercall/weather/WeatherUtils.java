package com.calldorado.ui.aftercall.weather;

import android.content.Context;

import com.calldorado.translations.Translations;

public abstract class WeatherUtils {
    /**
     * Matches by substring, and the first code in this order wins. An unmatched type returns an
     * empty string, and a null type throws.
     */
    public static String getWeatherDescription(Context context, String weathertype) {
        String temperature = "";

        if (weathertype.contains("01")) {
            temperature = Translations.getInstance(context).weatherClearSky;
        } else if (weathertype.contains("02")) {
            temperature = Translations.getInstance(context).weatherFewClouds;
        } else if (weathertype.contains("03")) {
            temperature = Translations.getInstance(context).weatherScatteredClouds;
        } else if (weathertype.contains("04")) {
            temperature = Translations.getInstance(context).weatherBrokenClouds;
        } else if (weathertype.contains("09")) {
            temperature = Translations.getInstance(context).weatherShowerRain;
        } else if (weathertype.contains("10")) {
            temperature = Translations.getInstance(context).weatherRain;
        } else if (weathertype.contains("11")) {
            temperature = Translations.getInstance(context).weatherThunderstorm;
        } else if (weathertype.contains("13")) {
            temperature = Translations.getInstance(context).weatherSnow;
        } else if (weathertype.contains("50")) {
            temperature = Translations.getInstance(context).weatherMist;
        }
        return temperature;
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
        // The reading is truncated to an int before conversion. For example "21.7" becomes 21,
        // then 21 × 1.8 + 32 = 69.8, shown as "69". A non-numeric string throws
        // NumberFormatException.
        if (temperatureUnit == 1) {

            return ((int) ((float) ((int) Float.parseFloat(apiTemperature)) * 1.8f + 32) + "") + "";
        }
        // Truncates rather than rounds, so "21.7" gives "21" and "-0.5" gives "0".
        return ((int) Float.parseFloat(apiTemperature) + "") + "";
    }

    public static String formatSpeed(int speedUnit, String apiSpeed) {
        // Unit 0 returns the API string untouched. Any other unit is converted.
        if (speedUnit == 0) {
            return apiSpeed;
        } else {
            // The int cast binds before the multiply, so "5.9" becomes 5 × 2.23 = 11.15 and is
            // returned as "11.15".
            return ((int) Float.parseFloat(apiSpeed) * 2.23f + "") + "";
        }
    }
}
