// Part of the local server program that stands in for the SDK's servers: the stats server
// (/r/Report.ashx). It records the body of each batch the SDK posts (kind "stats", key "batch":
// a header, then "event=…;time=…;" per row) and answers 200.
package com.calldorado.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class StatsHandler implements HttpHandler {

    public static final String PATH = "/r/Report.ashx";

    private final LocalServer server;

    public StatsHandler(LocalServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            server.record("stats", new JSONObject().put("batch", body));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }
}
