/*
 * Turns weather data into display text. It maps icon codes to localized descriptions and converts
 * temperature and speed strings into the selected unit.
 */
package unnamed;

import android.content.Context;

public abstract class WeatherFormatter {

    /**
     * The checks run in order and the first substring match wins; for example "10d" returns the
     * rain text. An icon matching none of the codes returns an empty string.
     */
    public static String getWeatherDescription(Context context, String icon) {
        if (icon.contains("01")) {
            return LocalizedStrings.getInstance(context).clearSky;
        } else if (icon.contains("02")) {
            return LocalizedStrings.getInstance(context).fewClouds;
        } else if (icon.contains("03")) {
            return LocalizedStrings.getInstance(context).scatteredClouds;
        } else if (icon.contains("04")) {
            return LocalizedStrings.getInstance(context).brokenClouds;
        } else if (icon.contains("09")) {
            return LocalizedStrings.getInstance(context).showerRain;
        } else if (icon.contains("10")) {
            return LocalizedStrings.getInstance(context).rain;
        } else if (icon.contains("11")) {
            return LocalizedStrings.getInstance(context).thunderstorm;
        } else if (icon.contains("13")) {
            return LocalizedStrings.getInstance(context).snow;
        } else if (icon.contains("50")) {
            return LocalizedStrings.getInstance(context).mist;
        }
        return "";
    }

    public static String formatTemperature(int unitOfMeasurement, String temperature) {
        if (unitOfMeasurement == 1) {
            // The input is cut to a whole number before F = value × 1.8 + 32 is applied, and the
            // result is cut again. For "21.7": 21 × 1.8 + 32 = 69.8, returned as "69".
            float fahrenheit = (int) Float.parseFloat(temperature) * (float) 1.8 + 32;
            return ((int) Float.parseFloat(fahrenheit + "")) + "";
        } else {
            return ((int) Float.parseFloat(temperature)) + "";
        }
    }

    /**
     * Unit 0 returns the text unchanged. Any other unit cuts the value to a whole number,
     * multiplies it by 2.23 and returns the float as text; for example "5.9" becomes 5 × 2.23 =
     * "11.15".
     */
    public static String formatSpeed(int unitOfMeasurement, String speed) {
        if (unitOfMeasurement == 0) {
            return speed;
        } else {
            return (int) Float.parseFloat(speed) * 2.23f + "";
        }
    }
}
