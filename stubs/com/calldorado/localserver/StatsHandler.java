// Part of the local server program that stands in for the SDK's servers: the stats server
// (/r/Report.ashx). It records the body of each batch the SDK posts and answers 200.
package com.calldorado.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StatsHandler implements HttpHandler {

    public static final String PATH = "/r/Report.ashx";

    private final List<String> batches = new ArrayList<>();

    /** The batches received so far, oldest first: a header, then "event=…;time=…;" per row. */
    public synchronized List<String> getBatches() {
        return new ArrayList<>(batches);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            batches.add(body);
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }
}
