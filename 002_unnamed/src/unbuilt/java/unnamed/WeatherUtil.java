/*
 * Turns weather data strings into display text. It maps a condition code to a localized label,
 * formats a temperature as a whole number in one of two units, and converts a wind speed value.
 */
package unnamed;

import android.content.Context;

public abstract class WeatherUtil {

    public static String getWeatherLabel(Context context, String weather) {

        // The checks run in this order and match anywhere in the string, so the first listed code
        // found wins. "10d" gives weatherRain, and text with no listed code gives "".
        if (weather.contains("01")) {
            return LocalizedStrings.getInstance(context).weatherClearSky;
        } else if (weather.contains("02")) {
            return LocalizedStrings.getInstance(context).weatherFewClouds;
        } else if (weather.contains("03")) {
            return LocalizedStrings.getInstance(context).weatherScatteredClouds;
        } else if (weather.contains("04")) {
            return LocalizedStrings.getInstance(context).weatherBrokenClouds;
        } else if (weather.contains("09")) {
            return LocalizedStrings.getInstance(context).weatherShowerRain;
        } else if (weather.contains("10")) {
            return LocalizedStrings.getInstance(context).weatherRain;
        } else if (weather.contains("11")) {
            return LocalizedStrings.getInstance(context).weatherThunderstorm;
        } else if (weather.contains("13")) {
            return LocalizedStrings.getInstance(context).weatherSnow;
        } else if (weather.contains("50")) {
            return LocalizedStrings.getInstance(context).weatherMist;
        } else {
            return "";
        }
    }

    public static String formatTemperature(final int temperatureUnit, final String temp) {

        if (temperatureUnit == 1) {
            // The cast applies before the multiply, so the input is truncated first. "21.7"
            // becomes 21, then 69.8, and the result is "69". Any unit other than 1 returns the
            // truncated input.
            float degree = ((int) Float.parseFloat(temp) * 1.8f) + 32.0f;
            return (int) Float.parseFloat(degree + "") + "";
        } else {

            return (int) Float.parseFloat(temp) + "";
        }

    }

    public static String convertWindSpeed(final int tempUnit, final String value) {
        if (tempUnit == 0) return value;
        // Any unit other than 0 truncates first and then multiplies without rounding. "4.7" gives
        // "8.92".
        return (int) Float.parseFloat(value) * 2.23f + "";
    }
}
