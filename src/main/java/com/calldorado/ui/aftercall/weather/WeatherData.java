/*
 * Holds weather values for one point in time as strings copied from the weather JSON, and
 * WeatherParser fills a different subset of fields for current, hourly and daily entries. Numbers
 * stay as their JSON text, so callers must parse them when they need arithmetic. pop holds a
 * rounded percentage rather than the fraction found in the JSON.
 */
package com.calldorado.ui.aftercall.weather;

import java.util.ArrayList;
import java.util.Map;

public class WeatherData {
    /**
     * Set only for current weather, to the part of the timezone name after the first slash.
     */
    private String location;
    /**
     * Raw dt value from the JSON, stored without conversion.
     */
    private String time;
    private String sunrise;
    private String sunset;
    private String temp;
    private String feelsLike;
    private String pressure;
    private String humidity;
    private String dewPoint;
    private String uvi;
    private String clouds;
    private String windSpeed;
    private String windDeg;
    /**
     * Condition taken from the first element of the weather array, keyed by id, main, description
     * and icon.
     */
    private Map<String, String> weather;
    /**
     * Precipitation probability as a whole-number percent string, so 0.35 becomes 35; for current
     * weather it is the highest value over the sampled hourly entries.
     */
    private String pop;
    /**
     * Filled only for daily entries: index 0 holds the day's maximum temperature and index 1 holds
     * the minimum.
     */
    private ArrayList<String> temps;

    public String getPop() {
        return pop;
    }

    public void setPop(String pop) {
        this.pop = pop;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String dt) {
        this.time = dt;
    }

    public String getSunrise() {
        return sunrise;
    }

    public void setSunrise(String sunRice) {
        this.sunrise = sunRice;
    }

    public String getSunset() {
        return sunset;
    }

    public void setSunset(String sunSet) {
        this.sunset = sunSet;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getFeelsLike() {
        return feelsLike;
    }

    public void setFeelsLike(String feels_like) {
        this.feelsLike = feels_like;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setDewPoint(String dew_point) {
        this.dewPoint = dew_point;
    }

    public void setUvi(String uvi) {
        this.uvi = uvi;
    }

    public void setClouds(String clouds) {
        this.clouds = clouds;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(String wind_speed) {
        this.windSpeed = wind_speed;
    }

    public String getWindDeg() {
        return windDeg;
    }

    public void setWindDeg(String wind_deg) {
        this.windDeg = wind_deg;
    }

    public Map<String, String> getWeather() {
        return weather;
    }

    public void setWeather(Map<String, String> weather) {
        this.weather = weather;
    }

    public ArrayList<String> getTemps() {
        return temps;
    }

    public void setTemps(ArrayList<String> tempList) {
        this.temps = tempList;
    }
    public void setLocation(String location) {
        this.location = location;
    }
}
