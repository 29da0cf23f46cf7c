// Part of the local server program that stands in for the SDK's servers: the weather server's
// one-call endpoint (GET /data/2.5/onecall?lon=&lat=&units=metric&appid=). It answers for the
// location in data/weather.json nearest to the request, with the times of the forecast made from
// the current time, and records each request under "weather".
package com.calldorado.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

class WeatherHandler implements HttpHandler {

    private final LocalServer server;

    WeatherHandler(LocalServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] answer;
        try {
            JSONObject query = new JSONObject();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            server.record("weather", query);
            answer = oneCall(query.getDouble("lat"), query.getDouble("lon")).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 400;
            answer = ("{\"cod\":400,\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The reply for the nearest location: current weather, 48 hours (the data's hours repeated), 8 days. */
    static JSONObject oneCall(double lat, double lon) throws Exception {
        JSONArray locations = LocalServer.data("weather.json").getJSONArray("locations");
        JSONObject place = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < locations.length(); i++) {
            JSONObject l = locations.getJSONObject(i);
            double d = Math.pow(l.getDouble("lat") - lat, 2) + Math.pow(l.getDouble("lon") - lon, 2);
            if (d < best) {
                best = d;
                place = l;
            }
        }
        long now = System.currentTimeMillis() / 1000;
        long today = now - now % 86400;
        JSONObject current = new JSONObject(place.getJSONObject("current").toString())
                .put("dt", now)
                .put("sunrise", today + place.getLong("sunrise"))
                .put("sunset", today + place.getLong("sunset"));
        JSONArray hours = place.getJSONArray("hourly"), hourly = new JSONArray();
        for (int i = 0; i < 48; i++) {
            hourly.put(new JSONObject(hours.getJSONObject(i % hours.length()).toString()).put("dt", now - now % 3600 + i * 3600L));
        }
        JSONArray days = place.getJSONArray("daily"), daily = new JSONArray();
        for (int i = 0; i < days.length(); i++) {
            daily.put(new JSONObject(days.getJSONObject(i).toString()).put("dt", today + 43200 + i * 86400L));
        }
        return new JSONObject()
                .put("lat", place.getDouble("lat")).put("lon", place.getDouble("lon"))
                .put("timezone", place.getString("timezone")).put("timezone_offset", place.getInt("timezone_offset"))
                .put("current", current).put("hourly", hourly).put("daily", daily);
    }
}
