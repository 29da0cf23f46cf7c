// Stands in for the SDK's servers (traffic server "/client"; other areas register their own
// handlers in start()) and the GameZop games page ("/games"). A local HTTP server on a loopback
// port that answers from the small data files in data/ and records what it receives.
package com.calldorado.localserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalServer {

    private HttpServer server;
    private final Map<String, List<JSONObject>> records = new HashMap<>();

    /** Starts on the given loopback port (0 picks a free one) and returns this server. */
    public LocalServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/client", new TrafficHandler(this));
        server.createContext(StatsHandler.PATH, new StatsHandler(this));
        server.createContext("/data/2.5/onecall", new WeatherHandler(this));
        // The games page the GameZop card opens (the config's gamezop-card-url points here).
        server.createContext("/games", exchange -> {
            byte[] page = "<html><body><h1>Games</h1></body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address the SDK's host setting is pointed at, e.g. "http://127.0.0.1:40123". */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** Keeps what a request brought, under a kind such as "spam-add" or "review". */
    public synchronized void record(String kind, JSONObject what) {
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(what);
    }

    public synchronized List<JSONObject> records(String kind) {
        return new ArrayList<>(records.getOrDefault(kind, new ArrayList<>()));
    }

    /** Reads a data file from data/ beside this class: from the source tree, else the class path. */
    public static JSONObject data(String name) throws IOException {
        try {
            File file = new File("stubs/com/calldorado/localserver/data", name);
            if (file.exists()) {
                return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
            try (InputStream in = LocalServer.class.getResourceAsStream("data/" + name)) {
                if (in == null) {
                    throw new IOException("no data file " + name);
                }
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (org.json.JSONException e) {
            throw new IOException(name + ": " + e.getMessage());
        }
    }

    public static void main(String[] args) throws IOException {
        LocalServer server = new LocalServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Local server at " + server.url());
    }
}
