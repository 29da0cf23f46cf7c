// Stands in for the traffic server's live-news answers in a "/client" reply: the topic list and the
// trimming limits (for a config that carries "ln-topic-list-id"), the headlines of the asked topics
// (livenews-headline-list) and article bodies (livenews-article-list), from data/news.json.
package com.calldorado.localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

final class NewsParts {

    static void register(Map<String, TrafficHandler.Part> parts) {
        parts.put("config", NewsParts::topics);
        parts.put("livenews-headline-list", NewsParts::headlines);
        parts.put("livenews-article-list", NewsParts::articles);
    }

    private static void topics(TrafficHandler traffic, JSONObject request, JSONObject reply) throws IOException, JSONException {
        if (!request.getJSONObject("config").has("ln-topic-list-id")) {
            return;
        }
        JSONObject news = LocalServer.data("news.json");
        reply.put("livenews-topic-list", new JSONObject().put("ret", 0).put("livenews-topic", news.getJSONArray("topics")));
        reply.put("livenews-article-removal", new JSONObject().put("ret", 0).put("article-settings", news.getJSONArray("article-settings")));
    }

    /** Up to "count" headlines of each asked topic. */
    private static void headlines(TrafficHandler traffic, JSONObject request, JSONObject reply) throws IOException, JSONException {
        JSONObject stored = LocalServer.data("news.json").getJSONObject("headlines");
        JSONArray asked = request.getJSONObject("livenews-headline-list").optJSONArray("topic");
        JSONArray answer = new JSONArray();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            String topic = asked.getJSONObject(i).optString("topic-id");
            JSONArray all = stored.optJSONArray(topic);
            JSONArray some = new JSONArray();
            for (int h = 0; all != null && h < all.length() && h < asked.getJSONObject(i).optInt("count", all.length()); h++) {
                some.put(all.getJSONObject(h));
            }
            answer.put(new JSONObject().put("topic-id", topic).put("headline", some));
        }
        traffic.server.record("livenews-headline-list", request.getJSONObject("livenews-headline-list"));
        reply.put("livenews-headline-list", new JSONObject().put("ret", 0).put("livenews-headline", answer));
    }

    private static void articles(TrafficHandler traffic, JSONObject request, JSONObject reply) throws IOException, JSONException {
        JSONObject bodies = LocalServer.data("news.json").getJSONObject("articles");
        JSONArray ids = request.getJSONObject("livenews-article-list").optJSONArray("headline-id");
        JSONArray answer = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (bodies.has(ids.getString(i))) {
                answer.put(new JSONObject().put("headline-id", ids.getString(i)).put("content", bodies.getString(ids.getString(i))));
            }
        }
        reply.put("livenews-article-list", new JSONObject().put("ret", 0).put("article", answer));
    }
}
