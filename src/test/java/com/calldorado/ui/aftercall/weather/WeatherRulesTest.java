/*
 * Robolectric tests for the pure weather rules: how WeatherParser reads the current block of a
 * forecast reply, and how WeatherUtils converts units and names wind directions. Both run on JSON
 * and strings alone, with no screen.
 */
package com.calldorado.ui.aftercall.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {
    /**
     * A current-weather block that holds every field the parser reads; the first test removes one
     * field to check the rejection path.
     */
    private static final String CURRENT = "{\"dt\":1,\"sunrise\":2,\"sunset\":3,\"temp\":21.5,\"feels_like\":20,"
            + "\"pressure\":1013,\"humidity\":40,\"dew_point\":5,\"uvi\":1,\"clouds\":0,\"wind_speed\":3,\"wind_deg\":90,"
            + "\"weather\":[{\"id\":800,\"main\":\"Clear\",\"description\":\"clear sky\",\"icon\":\"01d\"}]}";

    @Test
    public void parsesCurrentWeatherAndRejectsAMissingField() throws Exception {
        JSONObject reply = new JSONObject("{\"timezone\":\"Europe/Berlin\",\"current\":" + CURRENT
                + ",\"hourly\":[{\"pop\":0.2},{\"pop\":0.9},{\"pop\":0.345}]}");
        WeatherData w = WeatherParser.parseCurrentWeather(reply);
        assertEquals("21.5", w.getTemp());
        // The expected 35 matches the 0.345 entry × 100 with the fraction cut. It matches neither
        // the first entry (20) nor the largest (90).
        assertEquals("35", w.getPop());

        reply.getJSONObject("current").remove("temp");
        // Removing one required field makes the parser return null rather than a partly filled
        // WeatherData.
        assertNull(WeatherParser.parseCurrentWeather(reply));
    }

    @Test
    public void unitsAreConvertedBeforeTheyAreCut() {
        // menu options: 0 = °C, m/s; 1 = °F, mph; 2 = °C, mph
        assertEquals("21", WeatherUtils.formatTemperature(0, "21.7"));
        // 21.7 °C converts to 71.06 °F and is then cut to 71. Cutting first would give 21 → 69.8,
        // so the order matters.
        assertEquals("71", WeatherUtils.formatTemperature(1, "21.7"));
        assertEquals("21", WeatherUtils.formatTemperature(2, "21.7"));
        assertEquals("5.9", WeatherUtils.formatSpeed(0, "5.9"));
        // 5.9 m/s × 2.237 gives about 13.2 mph, which is cut to 13.
        assertEquals("13", WeatherUtils.formatSpeed(1, "5.9"));
        assertEquals("SSW", WeatherUtils.getWindDirection("200"));
        // 200° falls in the SSW sector. 355° lies within the north sector, which wraps past 360,
        // so it maps to N and not NNW.
        assertEquals("N", WeatherUtils.getWindDirection("355"));
    }
}
