/*
 * Part of the backend replacement (not the real backend): the in-memory state. load() reads the
 * seed (seed.json beside this class) and forgets every change made since.
 */
package com.ul.truckman.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Db {
    JsonObject seed;
    /** Devices reported by devicesData, newest last. */
    final List<JsonObject> devices = new ArrayList<>();
    /** Accounts by phone (loginName). */
    final Map<String, JsonObject> users = new LinkedHashMap<>();

    Db() {
        load();
    }

    void load() {
        try (InputStream in = Db.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseString(new String(BackendServer.readBytes(in), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed.json unreadable", e);
        }
        devices.clear();
        users.clear();
    }

    /** A new account with a fresh token; identity "0" personal, "1" enterprise. */
    JsonObject addUser(String phone, String password, String identity) {
        JsonObject user = new JsonObject();
        user.addProperty("phone", phone);
        user.addProperty("password", password);
        user.addProperty("identity", identity);
        user.addProperty("token", UUID.randomUUID().toString());
        users.put(phone, user);
        return user;
    }

    /** The signed-in account of a request: loginName and a current token; null if either is wrong. */
    JsonObject session(JsonObject param) {
        JsonObject user = users.get(text(param, "loginName"));
        return user != null && user.get("token").getAsString().equals(text(param, "token")) ? user : null;
    }

    /** A copy of one seed list, so that replies never change the seed. */
    JsonArray seedList(String name) {
        return seed.getAsJsonArray(name).deepCopy();
    }

    static String text(JsonObject param, String key) {
        return param == null || !param.has(key) || param.get(key).isJsonNull() ? "" : param.get(key).getAsString();
    }
}
