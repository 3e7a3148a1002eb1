/*
 * Part of the backend replacement (not the real backend): the crash collector at /cpi/crash that
 * the crash SDK (com.testin.agent) posts to. Its requests are not the app's form posts: the query
 * names the action and the body is JSON text. "submore" posts an array of reports, each
 * {"action": "submit"|"exception", "data": {...}}; "sdkcatch" posts {"et": stack trace} about an
 * error of the SDK itself, which is taken and not kept. The reply is {"en": 0} when the request
 * was taken, else {"en": 1, "em": why} (the SDK then keeps its reports for a later upload).
 */
package com.ul.truckman.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class CrashApi {
    /** Reports taken, oldest first: {"action", "data"}. */
    private static final List<JsonObject> reports = new ArrayList<>();

    private CrashApi() {
    }

    static void register() {
        BackendServer.onRaw("/cpi/crash", CrashApi::crash);
        BackendServer.onReset(reports::clear);
    }

    /** TEST API: the reports the collector has taken, oldest first. */
    public static List<JsonObject> reports() {
        synchronized (BackendServer.class) {
            List<JsonObject> copy = new ArrayList<>();
            for (JsonObject report : reports) {
                copy.add(report.deepCopy());
            }
            return copy;
        }
    }

    private static String crash(String query, String body) {
        String action = "";
        for (String pair : query.split("&")) {
            if (pair.startsWith("action=")) {
                action = URLDecoder.decode(pair.substring("action=".length()), StandardCharsets.UTF_8);
            }
        }
        JsonElement json;
        try {
            json = JsonParser.parseString(body);
        } catch (RuntimeException e) {
            return refused("请求体不是JSON");
        }
        if (action.equals("submore") && json.isJsonArray()) {
            List<JsonObject> taken = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                if (!element.isJsonObject() || !isReport(element.getAsJsonObject())) {
                    return refused("报告格式不正确");
                }
                taken.add(element.getAsJsonObject());
            }
            reports.addAll(taken);
            return taken();
        }
        if (action.equals("sdkcatch") && json.isJsonObject() && json.getAsJsonObject().has("et")) {
            return taken();
        }
        return refused("未知的请求: " + action);
    }

    private static boolean isReport(JsonObject report) {
        String action = Db.text(report, "action");
        return (action.equals("submit") || action.equals("exception")) && report.has("data")
                && report.get("data").isJsonObject();
    }

    private static String taken() {
        JsonObject reply = new JsonObject();
        reply.addProperty("en", 0);
        return reply.toString();
    }

    private static String refused(String why) {
        JsonObject reply = new JsonObject();
        reply.addProperty("en", 1);
        reply.addProperty("em", why);
        return reply.toString();
    }
}
