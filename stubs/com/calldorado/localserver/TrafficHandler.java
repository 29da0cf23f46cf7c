// Stands in for the traffic server's "/client" endpoint: decrypts the SDK's form request, answers
// each part of it from data/settings.json and data/directory.json, records what it is sent, and
// replies encrypted between <body> and </body> as the SDK expects.
package com.calldorado.localserver;

import com.calldorado.util.EncryptionUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class TrafficHandler implements HttpHandler {

    /** Answers one part of a request: {@code request} is the decrypted "command" object. */
    interface Part {
        void answer(TrafficHandler traffic, JSONObject request, JSONObject reply) throws Exception;
    }

    /** Request parts (a key of "command", or the name in config.command) and who answers them. */
    static final Map<String, Part> PARTS = new LinkedHashMap<>();

    static {
        PARTS.put("event", TrafficHandler::events);
        PARTS.put("search", TrafficHandler::search);
        PARTS.put("contact-manual", TrafficHandler::contactManual);
        PARTS.put("dynamic-config-put", TrafficHandler::dynamicConfigPut);
        NewsParts.register(PARTS);
    }

    final LocalServer server;
    private final Map<String, JSONObject> hostAppData = new HashMap<>();
    private int clients;

    TrafficHandler(LocalServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        try {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String json = EncryptionUtil.decrypt(Base64.getDecoder().decode(form.get("req")), Base64.getDecoder().decode(form.get("iv")));
            JSONObject request = new JSONObject(json).getJSONObject("command");
            JSONObject reply = new JSONObject();
            synchronized (this) {
                if (config(request, reply) == 0) {
                    JSONObject config = request.getJSONObject("config");
                    for (Map.Entry<String, Part> part : PARTS.entrySet()) {
                        if (request.has(part.getKey()) || config.has(part.getKey()) || part.getKey().equals(config.optString("command"))) {
                            part.getValue().answer(this, request, reply);
                        }
                    }
                }
            }
            byte[] iv = EncryptionUtil.generateIv();
            byte[] cipher = EncryptionUtil.encrypt(new JSONObject().put("command", reply).toString().getBytes(StandardCharsets.UTF_8), iv);
            byte[] ivAndCipher = new byte[iv.length + cipher.length];
            System.arraycopy(iv, 0, ivAndCipher, 0, iv.length);
            System.arraycopy(cipher, 0, ivAndCipher, iv.length, cipher.length);
            answer = ("<html><body>" + Base64.getEncoder().encodeToString(ivAndCipher) + "</body></html>").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 400;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** A part of the request: beside "config" or, as the SDK sends some, inside it. */
    static JSONObject part(JSONObject request, String key) throws JSONException {
        JSONObject part = request.optJSONObject(key);
        return part != null ? part : request.getJSONObject("config").optJSONObject(key);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * Every request carries "config" and gets one back: a client without a server id is checked
     * against the known accounts and given one (ret 14 for an unknown account) with the screen priority.
     * The id-versioned parts
     * (server-address, xml, follow-up, banner-priority, sku) are sent when the client's id differs.
     */
    private int config(JSONObject request, JSONObject reply) throws IOException, JSONException {
        JSONObject settings = LocalServer.data("settings.json");
        JSONObject asked = request.getJSONObject("config");
        server.record("config", asked);
        JSONObject config = new JSONObject(settings.getJSONObject("config").toString().replace("{self}", server.url()));
        String clid = asked.optString("clid", "0");
        if (clid.equals("0") || clid.startsWith("bx-")) {
            if (!contains(settings.getJSONArray("accounts"), asked.optString("acid"))) {
                reply.put("config", new JSONObject().put("ret", 14));
                return 14;
            }
            clid = "client-" + (++clients);
            // A client that registers is told the apps on its device that share the call screens.
            if (settings.has("screen-priority")) {
                reply.put("screen-priority", settings.getJSONObject("screen-priority"));
            }
        }
        reply.put("config", config.put("ret", 0).put("clid", clid));
        sendIfChanged(settings, "server-address", "said", asked, reply);
        sendIfChanged(settings, "xml", "xlid", asked, reply);
        sendIfChanged(settings, "follow-up", "fuid", asked, reply);
        sendIfChanged(settings, "banner-priority", "bpid", asked, reply);
        sendIfChanged(settings, "sku", "suid", asked, reply);
        JSONObject data = hostAppData.get(clid);
        if (data != null) {
            reply.put("dynamic-config-get", new JSONObject(data.toString()).put("ret", 0));
        }
        return 0;
    }

    private void sendIfChanged(JSONObject settings, String part, String id, JSONObject asked, JSONObject reply) throws JSONException {
        JSONObject current = settings.optJSONObject(part);
        if (current != null && !current.optString(id).equals(asked.optString(id))) {
            reply.put(part, new JSONObject(current.toString().replace("{self}", server.url())).put("ret", 0));
        }
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Events are "key=value;..." strings (the review URL-encoded); spam and review actions are kept as spam-add / review. */
    private static void events(TrafficHandler traffic, JSONObject request, JSONObject reply) throws JSONException {
        JSONArray events = request.getJSONArray("event");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = new JSONObject().put("time", events.getJSONObject(i).optString("time"));
            for (String pair : events.getJSONObject(i).optString("info").split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String value = pair.substring(eq + 1);
                    event.put(pair.substring(0, eq), pair.startsWith("review=") ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
                }
            }
            String action = event.optString("action");
            traffic.server.record(action.equals("spam") ? "spam-add" : action, event);
        }
    }

    /** Looks the number up in data/directory.json: ret 0 with the entry, or ret 100 (unknown). */
    private static void search(TrafficHandler traffic, JSONObject request, JSONObject reply) throws IOException, JSONException {
        String phone = part(request, "search").optString("phone");
        JSONArray entries = LocalServer.data("directory.json").getJSONArray("items");
        for (int i = 0; i < entries.length(); i++) {
            JSONArray phones = entries.getJSONObject(i).optJSONArray("phones");
            for (int p = 0; phones != null && p < phones.length(); p++) {
                if (digits(phones.getJSONObject(p).optString("number")).equals(digits(phone))) {
                    reply.put("search", new JSONObject().put("ret", 0).put("items", new JSONArray().put(entries.getJSONObject(i))));
                    return;
                }
            }
        }
        reply.put("search", new JSONObject().put("ret", 100).put("phone", phone));
    }

    private static String digits(String phone) {
        return phone.replaceAll("[^0-9]", "");
    }

    private static void contactManual(TrafficHandler traffic, JSONObject request, JSONObject reply) throws JSONException {
        JSONObject contact = part(request, "contact-manual");
        traffic.server.record("contact-manual", contact != null ? contact : new JSONObject());
    }

    /** Merges the host app's values into what is kept for this client, by module. */
    private static void dynamicConfigPut(TrafficHandler traffic, JSONObject request, JSONObject reply) throws JSONException {
        String clid = reply.getJSONObject("config").getString("clid");
        JSONObject kept = traffic.hostAppData.computeIfAbsent(clid, k -> new JSONObject());
        JSONArray list = kept.optJSONArray("dynamic-configs");
        if (list == null) {
            kept.put("dynamic-configs", list = new JSONArray());
        }
        JSONObject put = part(request, "dynamic-config-put");
        JSONArray sent = put.optJSONArray("dynamic-configs");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject item = sent.getJSONObject(i);
            int at = list.length();
            for (int k = 0; k < list.length(); k++) {
                if (list.getJSONObject(k).optString("module").equals(item.optString("module"))) {
                    at = k;
                }
            }
            list.put(at, item);
        }
        traffic.server.record("dynamic-config-put", put);
        reply.remove("dynamic-config-get"); // the SDK applies "get" first, then merges its "put"
        reply.put("dynamic-config-get", new JSONObject(kept.toString()).put("ret", 0));
        reply.put("dynamic-config-put", new JSONObject().put("ret", 0));
    }
}
